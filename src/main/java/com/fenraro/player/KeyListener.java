/*
 * Key listener that forwards each key event, with the view and key code, to a handler picked by
 * kind. The handler's boolean tells the framework whether the event was consumed.
 */
package com.fenraro.player;

import android.view.KeyEvent;
import android.view.View;

public final class KeyListener implements View.OnKeyListener {
    public final int kind;
    public final Object target;

    public KeyListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (kind) {
            case 0: return CategoryAdapter.keyRight((CategoryAdapter) target, view, keyCode, event);
            case 1: return ChannelListAdapter.handleLeftKey((ChannelListAdapter) target, view, keyCode, event);
        }
        // Every kind except 0 and 1 treats target as the EPG screen.
        return EpgActivity.ProgAdapter.handleProgKey((EpgActivity) target, view, keyCode, event);
    }
}
