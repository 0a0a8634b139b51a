/*
 * Unit-returning callback on the movie detail screen. Kinds 0 to 2 start playback from the start,
 * resume it, or handle the play button, and each static handler receives the activity.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

/**
 * Function0 on the detail screen picked by kind. Kinds outside 0 to 2 all run the back-click handler.
 */
public final class VodDetailSupplier implements Function0 {
    public final int kind;
    public final VodDetailActivity activity;

    /**
     * The activity comes before kind in the argument list.
     */
    public VodDetailSupplier(VodDetailActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0: VodDetailActivity.playMovieFromStart(activity); return kotlin.Unit.INSTANCE;
            case 1: VodDetailActivity.resumeMovie(activity); return kotlin.Unit.INSTANCE;
            case 2: VodDetailActivity.playMovieButton(activity); return kotlin.Unit.INSTANCE;
        }
        VodDetailActivity.onBackClick(activity); return kotlin.Unit.INSTANCE;
    }
}
