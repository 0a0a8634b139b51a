/*
 * Click listener for three kinds of item: kind 0 a poster in the media grid, kind 1 an expander
 * row on the settings screen, and any other kind an episode row. It casts view, item and activity
 * to the types that kind needs and passes them with the clicked view.
 */
package com.fenraro.player;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final BaseActivity activity;
    /**
     * Despite its name, view holds a view holder for kinds 0 and 2 and a LinearLayout for kind 1.
     * Item holds the adapter, or a TextView for kind 1.
     */
    public final Object view;
    public final Object item;

    public ItemClickDispatcher(
            int kind, BaseActivity activity, Object view, Object item) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                MediaActivity.PosterAdapter.onPosterClick((MediaActivity.PosterAdapter.VH) view, (MediaActivity.PosterAdapter) item, (MediaActivity) activity, v);
                break;
            case 1:
                SettingsActivity.toggleExpander((LinearLayout) view, (TextView) item, (SettingsActivity) activity, v);
                break;
            default:
                VodDetailActivity.EpAdapter.onEpClick((VodDetailActivity.EpAdapter.VH) view, (VodDetailActivity.EpAdapter) item, (VodDetailActivity) activity, v);
        }
    }
}
