/*
 * One click listener serves many list rows. The constructor stores a kind code plus two untyped
 * objects. onClick casts those objects to the types that kind expects and forwards them, with the
 * clicked view, to a static handler. Kind and the stored objects must agree, or the cast throws
 * ClassCastException at click time, not at construction.
 */
package com.fenraro.player;

import android.view.View;

public final class AdapterClickListener implements View.OnClickListener {
    public final int kind;
    public final Object holder;
    public final Object context;

    /**
     * Argument order is holder, kind, context, and what holder and context hold changes per kind.
     */
    public AdapterClickListener(Object holder, int kind, Object context) {
        this.kind = kind;
        this.holder = holder;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                ArchiveActivity.ChAdapter.onChannelClick((ArchiveActivity.ChAdapter.VH) holder, (ArchiveActivity) context, view);
                break;
            case 1:
                ArchiveActivity.ProgAdapter.onProgClick((ArchiveActivity.ProgAdapter.VH) holder, (ArchiveActivity) context, view);
                break;
            case 2:
                CategoryAdapter.openItem((CategoryAdapter.VH) holder, (CategoryAdapter) context, view);
                break;
            case 3:
                ChannelListAdapter.handleClick((ChannelListAdapter.VH) holder, (ChannelListAdapter) context, view);
                break;
            case 4:
                // Kind 4 reverses the roles: holder carries the EpgActivity and context carries
                // the view holder.
                EpgActivity.ProgAdapter.openProgOnClick((EpgActivity) holder, (EpgActivity.ProgAdapter.VH) context, view);
                break;
            case 5:
                // Kinds 5, 6, 9 and 10 put an activity in holder and a plain value in context.
                // Kind 8 reverses that, with the string in holder and the settings activity in
                // context.
                LanguageActivity.onRowClick((LanguageActivity) holder, (String) context, view);
                break;
            case 6:
                ProfileActivity.onProfileClick((ProfileActivity) holder, (Profile) context, view);
                break;
            // SortActivity.RowAdapter rows use their own holder type.
            case 7:
                SortActivity.RowAdapter.onRowItemClick((SortActivity.RowAdapter.VH) holder, (SortActivity.RowAdapter) context, view);
                break;
            case 8:
                SettingsActivity.selectLook((String) holder, (SettingsActivity) context, view);
                break;
            case 9:
                SetupActivity.openSessionView((SetupActivity) holder, (FenraroLink.Session) context, view);
                break;
            case 10:
                SetupActivity.openUrlView((SetupActivity) holder, (String) context, view);
                break;
            // Any kind above 10, and any negative kind, reaches the tile adapter handler.
            default:
                TileAdapter.onItemClick((TileAdapter.VH) holder, (TileAdapter) context, view);
        }
    }
}
