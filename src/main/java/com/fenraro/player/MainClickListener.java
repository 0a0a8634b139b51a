/*
 * Binds one MainActivity click handler to a view by kind: 0 calls onAvatarClick, 1
 * onStartMultiClick, 2 onClearMultiClick; the clicked view is passed through.
 */
package com.fenraro.player;

import android.view.View;

public final class MainClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    /**
     * A kind outside 0 to 2 is not rejected; it silently becomes a retry click.
     */
    public MainClickListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MainActivity.onAvatarClick(this.activity, view);
                return;
            case 1:
                MainActivity.onStartMultiClick(this.activity, view);
                return;
            case 2:
                MainActivity.onClearMultiClick(this.activity, view);
                return;
            default:
                MainActivity.onRetryClick(this.activity, view);
                return;
        }
    }
}
