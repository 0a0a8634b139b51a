/*
 * Focus listener for the archive screen's two lists. Kind 0 forwards focus changes of a channel
 * row and any other kind those of a programme row. Each call passes the holder, the activity, the
 * view and the hasFocus flag.
 */
package com.fenraro.player;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ArchiveAdapterFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    /**
     * Stored as the common ViewHolder type and cast per kind, so the holder must match the kind or
     * the cast fails on the first focus change.
     */
    public final RecyclerView.ViewHolder holder;
    public final ArchiveActivity activity;

    public ArchiveAdapterFocusListener(RecyclerView.ViewHolder holder, ArchiveActivity activity, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // hasFocus is true when the view gains focus and false when it loses it.
        switch (kind) {
            case 0: ArchiveActivity.ChAdapter.onChannelFocus((ArchiveActivity.ChAdapter.VH) holder, activity, view, hasFocus); break;
            default: ArchiveActivity.ProgAdapter.onProgFocus((ArchiveActivity.ProgAdapter.VH) holder, activity, view, hasFocus);
        }
    }
}
