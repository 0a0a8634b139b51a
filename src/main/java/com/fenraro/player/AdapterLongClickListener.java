/*
 * Long-click counterpart of the row click listener. Kind picks a static handler, the two stored
 * objects are cast to its types, and the handler's boolean is returned so the framework knows
 * whether the long press was consumed.
 */
package com.fenraro.player;

import android.view.View;

public final class AdapterLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final Object holder;
    public final Object context;

    public AdapterLongClickListener(Object holder, int kind, Object context) {
        this.kind = kind;
        this.holder = holder;
        this.context = context;
    }

    @Override
    public boolean onLongClick(View view) {
        switch (kind) {
            case 0: return ArchiveActivity.ProgAdapter.onProgLongClick((ArchiveActivity.ProgAdapter.VH) holder, (ArchiveActivity) context, view);
            case 1: return CategoryAdapter.longPressItem((CategoryAdapter.VH) holder, (CategoryAdapter) context, view);
            case 2: return ChannelListAdapter.handleLongClick((ChannelListAdapter.VH) holder, (ChannelListAdapter) context, view);
            // Only kind 3 swaps the roles, with the activity in holder and the profile in context.
            case 3: return ProfileActivity.onProfileLongClick((ProfileActivity) holder, (Profile) context, view);
        }
        // Every kind other than 0 to 3 falls through to the tile adapter.
        return TileAdapter.onItemLongClick((TileAdapter.VH) holder, (TileAdapter) context, view);
    }
}
