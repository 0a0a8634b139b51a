package com.fenraro.player;

import android.view.KeyEvent;
import android.view.View;

/**
 * Target type depends on kind. Returning true consumes the key, so later listeners and the default
 * handling skip it.
 */
public final class KeyListener implements View.OnKeyListener {
    public final int kind;
    public final Object target;

    public KeyListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onKey(View p0, int p1, KeyEvent p2) {
        switch (kind) {
            case 0: return CategoryAdapter.keyRight((CategoryAdapter) target, p0, p1, p2);
            case 1: return ChannelListAdapter.handleLeftKey((ChannelListAdapter) target, p0, p1, p2);
        }
        return EpgActivity.ProgAdapter.handleProgKey((EpgActivity) target, p0, p1, p2);
    }
}
