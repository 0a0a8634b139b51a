/*
 * Posts one of three EpgActivity actions as a Runnable, chosen by kind: 0 runs the pending group,
 * 1 focuses the current channel and any other value applies the channel list.
 */
package com.fenraro.player;

public final class EpgActivityRunnable implements Runnable {
    public final int kind;
    public final EpgActivity activity;

    public EpgActivityRunnable(EpgActivity epgActivity, int kind) {
        this.kind = kind;
        this.activity = epgActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                EpgActivity.runPendingGroup(this.activity);
                return;
            case 1:
                EpgActivity.focusCurrentChannel(this.activity);
                return;
            default:
                EpgActivity.applyChannels(this.activity);
        }
    }
}
