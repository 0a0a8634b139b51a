/*
 * Runs one of two MediaActivity steps later: kind 0 runs the pending group, any other value runs
 * the search.
 */
package com.fenraro.player;

public final class MediaRunnable implements Runnable {
    public final int kind;
    public final MediaActivity activity;

    /**
     * The activity is stored as given and used again only when run fires.
     */
    public MediaRunnable(MediaActivity mediaActivity, int kind) {
        this.kind = kind;
        this.activity = mediaActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                MediaActivity.runPendingGroup(this.activity);
                return;
            default:
                MediaActivity.runSearch(this.activity);
                return;
        }
    }
}
