/*
 * Defers one of four profile actions in SettingsActivity, chosen by kind: toggling kids mode,
 * confirming deletion, deleting, or, for any other kind, opening the profile editor. Each action
 * receives the profile and the activity.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

public final class ProfileSettingsAction implements Function0 {
    public final int kind;
    public final Profile profile;
    public final SettingsActivity activity;

    public ProfileSettingsAction(Profile profile, SettingsActivity settingsActivity, int kind) {
        this.kind = kind;
        this.profile = profile;
        this.activity = settingsActivity;
    }

    /**
     * Unlike PlaylistEntryAction, both constructors take kind explicitly and set the same fields,
     * so argument order does not change the action.
     */
    public ProfileSettingsAction(SettingsActivity settingsActivity, Profile profile, int kind) {
        this.kind = kind;
        this.activity = settingsActivity;
        this.profile = profile;
    }

    @Override // Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                SettingsActivity.toggleKidsProfile(this.profile, this.activity); return kotlin.Unit.INSTANCE;
            case 1:
                SettingsActivity.confirmDeleteProfile(this.profile, this.activity); return kotlin.Unit.INSTANCE;
            case 2:
                SettingsActivity.deleteProfileAction(this.profile, this.activity); return kotlin.Unit.INSTANCE;
            default:
                SettingsActivity.openProfileEditor(this.profile, this.activity); return kotlin.Unit.INSTANCE;
        }
    }
}
