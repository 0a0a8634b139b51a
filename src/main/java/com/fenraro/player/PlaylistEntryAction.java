/*
 * Defers deleting or activating a playlist entry in SettingsActivity. Both actions receive the
 * activity, the isActive flag and the entry.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

public final class PlaylistEntryAction implements Function0 {
    public final int kind;
    public final SettingsActivity activity;
    public final boolean isActive;
    public final PlaylistEntry entry;

    /**
     * The boolean isActive is passed through unchanged.
     */
    public PlaylistEntryAction(boolean isActive, PlaylistEntry entry, SettingsActivity activity) {
        this.kind = 1;
        this.isActive = isActive;
        this.entry = entry;
        this.activity = activity;
    }

    /**
     * Putting the activity first gives kind 0, which deletes the entry. The two signatures differ
     * only in parameter order, so passing the arguments in the other order performs the other
     * action.
     */
    public PlaylistEntryAction(SettingsActivity activity, boolean isActive, PlaylistEntry entry) {
        this.kind = 0;
        this.activity = activity;
        this.isActive = isActive;
        this.entry = entry;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                SettingsActivity.deletePlaylistEntry(this.activity, this.isActive, this.entry); return kotlin.Unit.INSTANCE;
            default:
                SettingsActivity.activatePlaylistEntry(this.activity, this.isActive, this.entry); return kotlin.Unit.INSTANCE;
        }
    }
}
