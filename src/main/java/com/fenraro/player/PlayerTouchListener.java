package com.fenraro.player;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Kind 0 needs a GestureDetector in target. Any other kind needs the player activity there
 * instead.
 */
public final class PlayerTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public PlayerTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 0: return PlayerActivity.onDetectorTouch((GestureDetector) target, view, event);
        }
        return PlayerActivity.onTimelineTouch((PlayerActivity) target, view, event);
    }
}
