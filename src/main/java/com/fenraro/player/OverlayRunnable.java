package com.fenraro.player;

import android.widget.TextView;

public final class OverlayRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final float value;

    public OverlayRunnable(Object obj, float f, int i) {
        this.kind = i;
        this.target = obj;
        this.value = f;
    }

    @Override
    public final void run() {
        // The type of target depends on kind: TextView for 0, PlayerActivity for 1, float array
        // otherwise. value passes through as the float.
        switch (this.kind) {
            case 0:
                Hud.fadeOut((TextView) this.target, this.value);
                return;
            case 1:
                PlayerActivity.measureFrameAction((PlayerActivity) this.target, this.value);
                return;
            default:
                SoundFx.playTrack((float[]) this.target, this.value);
        }
    }
}
