package com.fenraro.player;

import android.app.Activity;

import functions.Action;

public final class ChannelActivityDialogAction implements Action {
    public final int kind;
    public final Channel channel;
    public final Activity activity;
    public final Action callback;

    public ChannelActivityDialogAction(Channel channel, Activity activity, Action action, int i) {
        this.kind = i;
        this.channel = channel;
        this.activity = activity;
        this.callback = action;
    }

    @Override // Action
    public final Object invoke() {
        // Only kind 0 calls hideChannel. Every other value calls hideGroup, so an unexpected kind
        // hides by group.
        switch (this.kind) {
            case 0:
                return Dialogs.hideChannel(this.channel, this.activity, this.callback);
            default:
                return Dialogs.hideGroup(this.channel, this.activity, this.callback);
        }
    }
}
