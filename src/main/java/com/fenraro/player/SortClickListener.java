/*
 * Maps four SortActivity category buttons to handlers by kind: 0 moves the category to the top, 1
 * up, 2 down, and any other value hides it.
 */
package com.fenraro.player;

import android.view.View;

public final class SortClickListener implements View.OnClickListener {
    public final int kind;
    public final SortActivity activity;

    /**
     * Nothing here identifies a category; each handler receives just the activity and the clicked
     * view.
     */
    public SortClickListener(SortActivity sortActivity, int kind) {
        this.kind = kind;
        this.activity = sortActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SortActivity.moveCategoryTopClick(this.activity, view);
                return;
            case 1:
                SortActivity.moveCategoryUpClick(this.activity, view);
                return;
            case 2:
                SortActivity.moveCategoryDownClick(this.activity, view);
                return;
            default:
                SortActivity.hideCategoryClick(this.activity, view);
                return;
        }
    }
}
