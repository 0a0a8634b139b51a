/*
 * Defers one of eight single-target actions as a Runnable, casting the stored object by kind just
 * before the call; a target of the wrong type fails with ClassCastException only when run
 * executes, not at construction.
 */
package com.fenraro.player;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ViewRunnable implements Runnable {
    public final int kind;
    public final Object target;

    /**
     * Target types by kind: 0 a RecyclerView adapter, 1 any Activity, 2 a TextView, 3 an
     * IntroActivity, 4 a FrameLayout, 5 a LinearLayout, 6 a RadioView, and any other value a
     * SetupActivity.
     */
    public ViewRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                AdaptersKt.notifyAllItems((androidx.recyclerview.widget.RecyclerView.Adapter) this.target);
                return;
            case 1:
                CrashLog.shareUnlessFinishing((Activity) this.target);
                return;
            case 2:
                Hud.detach((TextView) this.target);
                return;
            case 3:
                IntroActivity.advance((IntroActivity) this.target);
                return;
            case 4:
                MainActivity.applyPreviewSize((FrameLayout) this.target);
                return;
            case 5:
                PlayerActivity.hideCoverLayout((LinearLayout) this.target);
                return;
            case 6:
                RadioView.runScheduled((RadioView) this.target);
                return;
            default:
                SetupActivity.onRestoredAction((SetupActivity) this.target);
                return;
        }
    }
}
