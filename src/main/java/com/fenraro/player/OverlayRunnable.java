/*
 * Defers one of three actions that take a float, chosen by kind. Kind 0 fades a TextView, 1 places
 * a knob in a PlayerActivity, and any other kind plays a float array as a SoundFx track.
 */
package com.fenraro.player;

import android.widget.TextView;

public final class OverlayRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final float value;

    public OverlayRunnable(Object target, float value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Hud.fadeOut((TextView) this.target, this.value);
                return;
            case 1:
                PlayerActivity.placeKnobAction((PlayerActivity) this.target, this.value);
                return;
            default:
                // target is typed Object, so each kind depends on the caller passing the matching
                // type; a mismatch throws ClassCastException.
                SoundFx.playTrack((float[]) this.target, this.value);
        }
    }
}
