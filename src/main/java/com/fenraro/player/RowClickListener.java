/*
 * Dispatches clicks on a sort-screen row to one of five RowAdapter handlers by kind, handing each
 * the row's view holder, the SortActivity and the adapter along with the clicked view.
 */
package com.fenraro.player;

import android.view.View;

public final class RowClickListener implements View.OnClickListener {
    public final int kind;
    public final SortActivity.RowAdapter.VH holder;
    public final SortActivity activity;
    public final SortActivity.RowAdapter adapter;

    /**
     * Kind 0 is a plain row click, 1 to 3 move the row up, down or to the top, and any other value
     * toggles hiding through the handler named for long clicks, though here it runs on an ordinary
     * click.
     */
    public RowClickListener(SortActivity.RowAdapter.VH holder, SortActivity sortActivity, SortActivity.RowAdapter rowAdapter, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.activity = sortActivity;
        this.adapter = rowAdapter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SortActivity.RowAdapter.rowClick(this.holder, this.activity, this.adapter, view);
                return;
            case 1:
                SortActivity.RowAdapter.moveRowUpClick(this.holder, this.activity, this.adapter, view);
                return;
            case 2:
                SortActivity.RowAdapter.moveRowDownClick(this.holder, this.activity, this.adapter, view);
                return;
            case 3:
                SortActivity.RowAdapter.moveRowTopClick(this.holder, this.activity, this.adapter, view);
                return;
            default:
                SortActivity.RowAdapter.toggleRowHideLongClick(this.holder, this.activity, this.adapter, view);
                return;
        }
    }
}
