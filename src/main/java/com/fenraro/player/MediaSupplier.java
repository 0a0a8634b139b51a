/*
 * Wraps one of two MediaActivity actions as a no-argument function returning kotlin.Unit: kind 0
 * finishes the activity, any other value focuses the grid.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

public final class MediaSupplier implements Function0 {
    public final int kind;
    public final MediaActivity activity;

    public MediaSupplier(MediaActivity mediaActivity, int kind) {
        this.kind = kind;
        this.activity = mediaActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MediaActivity.finishActivity(this.activity); return kotlin.Unit.INSTANCE;
            default:
                MediaActivity.focusGridAction(this.activity); return kotlin.Unit.INSTANCE;
        }
    }
}
