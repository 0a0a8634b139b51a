/*
 * Wraps one of eleven SettingsActivity actions as a Function0 returning Unit, each taking only the
 * activity and chosen by kind. They cover leaving the screen, opening sections, PIN and profile
 * prompts, the paywall and refreshes.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

public final class SettingsValueAction implements Function0 {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsValueAction(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                SettingsActivity.finishActivity(this.activity); return kotlin.Unit.INSTANCE;
            case 1:
                SettingsActivity.openSortSection(this.activity); return kotlin.Unit.INSTANCE;
            case 2:
                SettingsActivity.promptNewProfile(this.activity); return kotlin.Unit.INSTANCE;
            case 3:
                // Kinds 3 and 4 both concern the PIN: kind 3 changes it and kind 4 prompts for the
                // current one.
                SettingsActivity.changePinAction(this.activity); return kotlin.Unit.INSTANCE;
            case 4:
                SettingsActivity.promptCurrentPin(this.activity); return kotlin.Unit.INSTANCE;
            case 5:
                SettingsActivity.openLookSection(this.activity); return kotlin.Unit.INSTANCE;
            case 6:
                SettingsActivity.openPaywall(this.activity); return kotlin.Unit.INSTANCE;
            case 7:
                // Kind 7 refreshes the license and kind 9 refreshes the sections; both are
                // separate from kind 6, which opens the paywall.
                SettingsActivity.refreshLicense(this.activity); return kotlin.Unit.INSTANCE;
            case 8:
                SettingsActivity.openDisplaySettings(this.activity); return kotlin.Unit.INSTANCE;
            case 9:
                SettingsActivity.refreshSections(this.activity); return kotlin.Unit.INSTANCE;
            default:
                // Kind 10 and any value outside 0 to 9 open the profiles section, so an unknown
                // kind ends up on that screen instead of throwing.
                SettingsActivity.openProfilesSection(this.activity); return kotlin.Unit.INSTANCE;
        }
    }
}
