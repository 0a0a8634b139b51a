/*
 * Defers showing a text message through Hud until run, carrying the context, the text and a
 * long-duration flag. Kind 0 uses Hud.show with any Context; other kinds use Hud.showFallback.
 */
package com.fenraro.player;

import android.app.Activity;
import android.content.Context;

public final class HudMessageRunnable implements Runnable {
    public final int kind;
    public final Context context;
    public final CharSequence message;
    public final boolean longDuration;

    public HudMessageRunnable(Context context, CharSequence message, boolean longDuration, int kind) {
        this.kind = kind;
        this.context = context;
        this.message = message;
        this.longDuration = longDuration;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Hud.show(this.context, this.message, this.longDuration);
                return;
            default:
                // This branch casts context to Activity, so a context that is not an Activity
                // throws ClassCastException here.
                Hud.showFallback((Activity) this.context, this.message, this.longDuration);
        }
    }
}
