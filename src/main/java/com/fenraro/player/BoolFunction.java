/*
 * Adapts a Boolean callback to one of two activity actions, which get the stored value, the cast
 * activity and the received flag; invoke then returns kotlin.Unit.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function1;

public final class BoolFunction implements Function1 {
    public final int kind;
    public final int value;
    public final BaseActivity activity;

    /**
     * Arguments come as value, kind, activity, unlike the field order; kind 0 needs a MainActivity
     * and any other kind a SettingsActivity, or invoke throws ClassCastException.
     */
    public BoolFunction(int value, int kind, BaseActivity baseActivity) {
        this.kind = kind;
        this.value = value;
        this.activity = baseActivity;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        // A null argument throws NullPointerException here when unboxed.
        boolean booleanValue = ((Boolean) obj).booleanValue();
        switch (this.kind) {
            case 0:
                MainActivity.onTabFocusChanged(this.value, (MainActivity) this.activity, booleanValue); return kotlin.Unit.INSTANCE;
            default:
                SettingsActivity.scheduleSection(this.value, (SettingsActivity) this.activity, booleanValue); return kotlin.Unit.INSTANCE;
        }
    }
}
