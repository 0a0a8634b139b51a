package com.fenraro.player;

import kotlin.jvm.functions.Function1;

/**
 * Adapts MainActivity handlers that take an item position into a one-argument function; kind picks
 * the handler.
 */
public final class MainIntFunction implements Function1 {
    public final int kind;
    public final MainActivity activity;

    public MainIntFunction(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        // Unboxing throws NullPointerException for null and ClassCastException for a non-Integer,
        // before any handler runs.
        int intValue = (Integer) obj;
        switch (this.kind) {
            case 0:
                return MainActivity.onRecentClick(this.activity, intValue);
            case 1:
                return MainActivity.onRecentOptions(this.activity, intValue);
            case 2:
                return MainActivity.onFavClick(this.activity, intValue);
            case 3:
                return MainActivity.onFavOptions(this.activity, intValue);
            case 4:
                return MainActivity.onGroupOptions(this.activity, intValue);
            case 5:
                return MainActivity.selectGroupLater(this.activity, intValue);
            case 6:
                return MainActivity.onGridClick(this.activity, intValue);
            // Kinds 7 and above open grid options.
            default:
                return MainActivity.onGridOptions(this.activity, intValue);
        }
    }
}
