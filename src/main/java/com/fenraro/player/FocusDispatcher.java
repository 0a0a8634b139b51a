/*
 * Focus listener that carries a list position. Kind 0 reports archive day focus, kind 1 reports
 * multiview cell focus, and any other kind reports season focus on the detail screen. The activity
 * field is typed as BaseActivity and cast per kind.
 */
package com.fenraro.player;

import android.view.View;

public final class FocusDispatcher implements View.OnFocusChangeListener {
    public final int kind;
    public final BaseActivity activity;
    public final int position;

    /**
     * General constructor. The activity passed must be the subclass that kind expects.
     */
    public FocusDispatcher(int position, int kind, BaseActivity activity) {
        this.kind = kind;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0:
                // The archive handler takes position first, while the other two handlers take the
                // activity first.
                ArchiveActivity.onDayFocusChanged(position, (ArchiveActivity) activity, view, hasFocus);
                break;
            case 1:
                MultiviewActivity.onCellFocusChange((MultiviewActivity) activity, position, view, hasFocus);
                break;
            default:
                VodDetailActivity.onSeasonFocusChanged((VodDetailActivity) activity, position, view, hasFocus);
        }
    }

    // Archive day focus listener (kind 0).
    public FocusDispatcher(ArchiveActivity activity, int position) {
        this.kind = 0;
        this.position = position;
        this.activity = activity;
    }
}
