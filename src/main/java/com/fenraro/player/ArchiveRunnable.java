/*
 * Defers one of two ArchiveActivity actions as a Runnable, chosen by kind at construction; run
 * hands the stored activity to that static action.
 */
package com.fenraro.player;

public final class ArchiveRunnable implements Runnable {
    public final int kind;
    public final ArchiveActivity activity;

    public ArchiveRunnable(ArchiveActivity archiveActivity, int kind) {
        this.kind = kind;
        this.activity = archiveActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 selects the pending channel; any other value, negatives included, applies the
        // group run.
        switch (this.kind) {
            case 0:
                ArchiveActivity.selectPendingChannel(this.activity);
                return;
            default:
                ArchiveActivity.applyGroupRun(this.activity);
                return;
        }
    }
}
