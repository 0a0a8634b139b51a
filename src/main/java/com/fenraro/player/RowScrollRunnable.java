/*
 * Runnable that applies a fill amount to one row. Kind 0 sets the bar fill on a channel list row,
 * and any other kind sets the fill on a sort row. Offset is passed unchanged.
 */
package com.fenraro.player;

public final class RowScrollRunnable implements Runnable {
    public final int kind;
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder holder;
    public final float offset;

    /**
     * The holder must be the view holder type that kind casts to, or run throws
     * ClassCastException.
     */
    public RowScrollRunnable(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, float offset, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.offset = offset;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: ChannelListAdapter.applyBarFill((ChannelListAdapter.VH) holder, offset); break;
            default: SortActivity.RowAdapter.applyRowFill((SortActivity.RowAdapter.VH) holder, offset);
        }
    }
}
