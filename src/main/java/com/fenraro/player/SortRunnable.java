/*
 * Posts one of four SortActivity focus or selection steps as a Runnable: kind 0 applies focus
 * later, 1 selects the current group, 2 focuses the group row, and any other value the channel
 * row.
 */
package com.fenraro.player;

public final class SortRunnable implements Runnable {
    public final int kind;
    public final SortActivity activity;

    /**
     * Kind and activity are final, so each instance repeats the same step every time it runs.
     */
    public SortRunnable(SortActivity sortActivity, int kind) {
        this.kind = kind;
        this.activity = sortActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                SortActivity.applyFocusLater(this.activity);
                return;
            case 1:
                SortActivity.selectCurrentGroup(this.activity);
                return;
            case 2:
                SortActivity.focusGroupRow(this.activity);
                return;
            default:
                SortActivity.focusChannelRow(this.activity);
                return;
        }
    }
}
