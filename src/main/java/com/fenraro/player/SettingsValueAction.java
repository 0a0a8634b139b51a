package com.fenraro.player;

import kotlin.jvm.functions.Function0;

/**
 * kind selects the SettingsActivity call. 0 finishes the activity, and 10 or any unlisted value
 * opens the profiles section.
 */
public final class SettingsValueAction implements Function0 {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsValueAction(SettingsActivity settingsSection, int i) {
        this.kind = i;
        this.activity = settingsSection;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return SettingsActivity.finishActivity(this.activity);
            case 1:
                return SettingsActivity.openSortSection(this.activity);
            case 2:
                return SettingsActivity.promptNewProfile(this.activity);
            case 3:
                return SettingsActivity.changePinAction(this.activity);
            case 4:
                return SettingsActivity.promptCurrentPin(this.activity);
            case 5:
                return SettingsActivity.openLookSection(this.activity);
            case 6:
                return SettingsActivity.openPaywall(this.activity);
            case 7:
                return SettingsActivity.refreshLicense(this.activity);
            case 8:
                return SettingsActivity.openVideoIntent(this.activity);
            case 9:
                return SettingsActivity.refreshSections(this.activity);
            default:
                return SettingsActivity.openProfilesSection(this.activity);
        }
    }
}
