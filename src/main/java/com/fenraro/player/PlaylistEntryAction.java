package com.fenraro.player;

import kotlin.jvm.functions.Function0;

/**
 * The constructor chosen fixes kind. Activity first gives delete (0), boolean first gives activate
 * (1).
 */
public final class PlaylistEntryAction implements Function0 {
    public final int kind;
    public final SettingsActivity activity;
    public final boolean enabled;
    public final PlaylistEntry entry;

    /**
     * The boolean named profile is stored as enabled and passed through unchanged.
     */
    public PlaylistEntryAction(boolean profile, PlaylistEntry entry, SettingsActivity settingsSection) {
        this.kind = 1;
        this.enabled = profile;
        this.entry = entry;
        this.activity = settingsSection;
    }

    public PlaylistEntryAction(SettingsActivity settingsActivity, boolean profile, PlaylistEntry entry) {
        this.kind = 0;
        this.activity = settingsActivity;
        this.enabled = profile;
        this.entry = entry;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                SettingsActivity.deletePlaylistEntry(this.activity, this.enabled, this.entry); return kotlin.Unit.INSTANCE;
            default:
                SettingsActivity.activatePlaylistEntry(this.activity, this.enabled, this.entry); return kotlin.Unit.INSTANCE;
        }
    }
}
