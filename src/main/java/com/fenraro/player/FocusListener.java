/*
 * Forwards focus changes to one of two static row handlers by kind: 0 goes to the sort row
 * handler, any other value to the episode handler.
 */
package com.fenraro.player;

import android.view.View;

public final class FocusListener implements View.OnFocusChangeListener {
    public final int kind;

    /**
     * No target is kept; each handler gets only the view and the focus flag.
     */
    public FocusListener(int kind) {
        this.kind = kind;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        if (this.kind != 0) {
            VodDetailActivity.EpAdapter.onEpisodeFocusChange(view, hasFocus);
        } else {
            SortActivity.RowAdapter.tickOnFocusChange(view, hasFocus);
        }
    }
}
