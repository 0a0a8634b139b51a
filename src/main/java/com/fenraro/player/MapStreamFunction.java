package com.fenraro.player;

import kotlin.jvm.functions.Function1;

import java.util.Map;

import kotlin.text.MatchResult;

public final class MapStreamFunction implements Function1 {
    public final Object map;
    public final long cutoff;

    public MapStreamFunction(Map map, long cutoff) {
        this.map = map;
        this.cutoff = cutoff;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        // The map is held as Object and cast back on each call. An argument that is not a
        // MatchResult throws ClassCastException.
        MatchResult item = (MatchResult) obj;
        return Streams.fillMatch((Map) this.map, this.cutoff, item);
    }
}
