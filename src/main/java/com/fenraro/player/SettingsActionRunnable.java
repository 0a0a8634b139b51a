/*
 * Posts a SettingsActivity action as a Runnable: kind 0 focuses the first content item, and any
 * other kind runs the pending show step.
 */
package com.fenraro.player;

public final class SettingsActionRunnable implements Runnable {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsActionRunnable(SettingsActivity settingsActivity, int kind) {
        this.kind = kind;
        this.activity = settingsActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SettingsActivity.focusFirstContent(this.activity);
                return;
            default:
                SettingsActivity.runPendingShow(this.activity);
        }
    }
}
