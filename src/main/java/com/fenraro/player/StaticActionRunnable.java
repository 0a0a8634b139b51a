/*
 * Runs one of five static actions that need no state, chosen by kind: playing the intro sound,
 * MainActivity's search run, warning or firing the sleep timer, or, for any other kind, building
 * the sound buffers.
 */
package com.fenraro.player;

public final class StaticActionRunnable implements Runnable {
    public final int kind;

    public StaticActionRunnable(int i) {
        this.kind = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                IntroActivity.playIntroSound();
                return;
            case 1:
                MainActivity.noopSearchRun();
                return;
            case 2:
                SleepTimer.warnTimer();
                return;
            case 3:
                SleepTimer.fireTimer();
                return;
            default:
                SoundFx.buildBuffers();
        }
    }
}
