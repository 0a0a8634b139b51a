package com.fenraro.player;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Kind 0 needs a GestureDetector in detector. Any other kind needs the player activity there
 * instead.
 */
public final class PlayerTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object detector;

    public PlayerTouchListener(int kind, Object detector) {
        this.kind = kind;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View p0, MotionEvent p1) {
        switch (kind) {
            case 0: return PlayerActivity.onDetectorTouch((GestureDetector) detector, p0, p1);
        }
        return PlayerActivity.onTimelineTouch((PlayerActivity) detector, p0, p1);
    }
}
