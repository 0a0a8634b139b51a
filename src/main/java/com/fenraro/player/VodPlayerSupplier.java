/*
 * Unit-returning callback on the VOD player screen. Kind 0 finishes the activity, and any other
 * kind retries playback.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

public final class VodPlayerSupplier implements Function0 {
    public final int kind;
    public final VodPlayerActivity activity;

    public VodPlayerSupplier(VodPlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0: VodPlayerActivity.finishActivity(activity); return kotlin.Unit.INSTANCE;
        }
        VodPlayerActivity.retryPlayback(activity); return kotlin.Unit.INSTANCE;
    }
}
