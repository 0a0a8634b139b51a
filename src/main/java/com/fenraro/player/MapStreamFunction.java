package com.fenraro.player;

import functions.DpSizeFunction;

import java.util.Map;

import stream.StreamItem;

public final class MapStreamFunction implements DpSizeFunction {
    public final Object map;
    public final long cutoff;

    public MapStreamFunction(Map map, long cutoff) {
        this.map = map;
        this.cutoff = cutoff;
    }

    @Override // functions.DpSizeFunction
    public final Object invoke(Object obj) {
        // The map is held as Object and cast back on each call. An argument that is not a
        // StreamItem throws ClassCastException.
        StreamItem item = (StreamItem) obj;
        return Streams.fillMatch((Map) this.map, this.cutoff, item);
    }
}
