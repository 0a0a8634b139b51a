/*
 * Posts a radius update for a view to one of three activities, chosen by kind. Kind 0 updates
 * LanguageActivity's glow radius, 1 PaywallActivity's gradient radius, and any other kind
 * SetupActivity's gradient radius.
 */
package com.fenraro.player;

import android.view.View;

public final class ViewActionRunnable implements Runnable {
    public final int kind;
    public final View view;

    public ViewActionRunnable(View view, int i) {
        this.kind = i;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                LanguageActivity.updateGlowRadius(this.view);
                return;
            case 1:
                PaywallActivity.applyGradientRadius(this.view);
                return;
            default:
                SetupActivity.updateGradientRadius(this.view);
        }
    }
}
