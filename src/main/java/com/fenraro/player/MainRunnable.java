/*
 * Queues one of three MainActivity steps as a Runnable: kind 0 applies the group run, 1 shows the
 * first tutorial, and any other value starts the preview.
 */
package com.fenraro.player;

public final class MainRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;

    /**
     * Kind is fixed once built, so one instance runs the same step every time.
     */
    public MainRunnable(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity.applyGroupRun(this.activity);
                return;
            case 1:
                MainActivity.showFirstTutorial(this.activity);
                return;
            default:
                MainActivity.runPreviewStart(this.activity);
                return;
        }
    }
}
