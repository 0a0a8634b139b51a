/*
 * Turns an Integer callback into one of eight MainActivity actions picked by kind, passing the
 * received number on and returning kotlin.Unit; the kinds pair clicks with options for recent
 * items, favourites and grid entries, plus group options and a delayed group selection.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function1;

public final class MainIntFunction implements Function1 {
    public final int kind;
    public final MainActivity activity;

    public MainIntFunction(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        // The argument must be an Integer: another type throws ClassCastException and null throws
        // NullPointerException on unboxing.
        int intValue = (Integer) obj;
        switch (this.kind) {
            case 0:
                MainActivity.onRecentClick(this.activity, intValue); return kotlin.Unit.INSTANCE;
            case 1:
                MainActivity.onRecentOptions(this.activity, intValue); return kotlin.Unit.INSTANCE;
            case 2:
                MainActivity.onFavClick(this.activity, intValue); return kotlin.Unit.INSTANCE;
            case 3:
                MainActivity.onFavOptions(this.activity, intValue); return kotlin.Unit.INSTANCE;
            case 4:
                MainActivity.onGroupOptions(this.activity, intValue); return kotlin.Unit.INSTANCE;
            case 5:
                MainActivity.selectGroupLater(this.activity, intValue); return kotlin.Unit.INSTANCE;
            case 6:
                MainActivity.onGridClick(this.activity, intValue); return kotlin.Unit.INSTANCE;
            // Kind 7 and any other unlisted value, negatives too, open grid options.
            default:
                MainActivity.onGridOptions(this.activity, intValue); return kotlin.Unit.INSTANCE;
        }
    }
}
