/*
 * Defers unhiding one item in SettingsActivity: kind 0 unhides the group identified by value, and
 * any other kind unhides the channel. The string is fixed at construction.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

public final class SettingsStringGetter implements Function0 {
    public final int kind;
    public final String value;
    public final SettingsActivity activity;

    public SettingsStringGetter(String value, SettingsActivity activity, int kind) {
        this.kind = kind;
        this.value = value;
        this.activity = activity;
    }

    @Override // Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                SettingsActivity.unhideGroup(this.activity, this.value); return kotlin.Unit.INSTANCE;
            default:
                SettingsActivity.unhideChannel(this.activity, this.value); return kotlin.Unit.INSTANCE;
        }
    }
}
