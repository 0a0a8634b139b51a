package com.fenraro.player;

import kotlin.jvm.functions.Function1;

import java.util.Map;

import kotlin.text.MatchResult;

public final class MapStreamFunction implements Function1 {
    public final Object map;
    public final long fallback;

    public MapStreamFunction(Map map, long fallback) {
        this.map = map;
        this.fallback = fallback;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        // The map is held as Object and cast back on each call. An argument that is not a
        // MatchResult throws ClassCastException.
        MatchResult item = (MatchResult) obj;
        return Streams.fillMatch((Map) this.map, this.fallback, item);
    }
}
