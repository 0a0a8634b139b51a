/*
 * Runnable on the VOD player screen. Kind 0 hides the title bar and any other kind resumes
 * playback, both through static handlers on the stored activity.
 */
package com.fenraro.player;

public final class VodPlayerRunnable implements Runnable {
    public final int kind;
    public final VodPlayerActivity activity;

    public VodPlayerRunnable(VodPlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: VodPlayerActivity.hideTitleBar(activity); break;
            default: VodPlayerActivity.resumePlayback(activity);
        }
    }
}
