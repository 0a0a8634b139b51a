/*
 * Unary Kotlin function that passes a float, with the stored Activity, to a size helper chosen by
 * kind and returns that helper's result boxed. Kinds above 3 use the top bar helper.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function1;

import android.app.Activity;

public final class FloatFunction implements Function1 {
    public final int kind;
    public final Activity activity;

    public FloatFunction(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object p0) {
        // The argument must be a Float. A null throws NullPointerException on unboxing, and any
        // other type throws ClassCastException.
        float value = (Float) p0;
        switch (kind) {
            case 0: return CrashLog.dp(activity, value);
            case 1: return Dialogs.pinDpToPx(activity, value);
            case 2: return Dialogs.showDpToPx(activity, value);
            case 3: return Dialogs.dpToPx(activity, value);
            default: return TopBar.activityDp(activity, value);
        }
    }
}
