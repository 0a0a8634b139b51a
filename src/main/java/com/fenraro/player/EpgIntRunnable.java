/*
 * Posts a position-based EpgActivity action as a Runnable. Kind 0 restores the scroll position, 1
 * focuses a channel by position, 2 focuses a programme by position, 3 focuses a programme item and
 * 4 focuses a channel item. Kind 4 is the default, so any value above 3 or below 0 also focuses a
 * channel item.
 */
package com.fenraro.player;

public final class EpgIntRunnable implements Runnable {
    public final int kind;
    public final EpgActivity activity;
    public final int position;

    public EpgIntRunnable(EpgActivity epgActivity, int position, int kind) {
        this.kind = kind;
        this.activity = epgActivity;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                EpgActivity.restoreScroll(this.activity, this.position);
                return;
            case 1:
                EpgActivity.focusChannelPosition(this.activity, this.position);
                return;
            case 2:
                EpgActivity.focusProgPosition(this.activity, this.position);
                return;
            case 3:
                EpgActivity.focusProgItem(this.activity, this.position);
                return;
            default:
                EpgActivity.focusChannelItem(this.activity, this.position);
        }
    }
}
