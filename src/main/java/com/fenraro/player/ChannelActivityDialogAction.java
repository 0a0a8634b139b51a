/*
 * Defers hiding a channel or its group until invoked, holding the channel, the host activity and a
 * follow-up callback. Kind 0 hides the channel and every other kind hides the group. Both branches
 * pass the same three values to Dialogs.
 */
package com.fenraro.player;

import android.app.Activity;

import kotlin.jvm.functions.Function0;

public final class ChannelActivityDialogAction implements Function0 {
    public final int kind;
    public final Channel channel;
    public final Activity activity;
    public final Function0 callback;

    public ChannelActivityDialogAction(Channel channel, Activity activity, Function0 action, int kind) {
        this.kind = kind;
        this.channel = channel;
        this.activity = activity;
        this.callback = action;
    }

    @Override // Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Dialogs.hideChannel(this.channel, this.activity, this.callback); return kotlin.Unit.INSTANCE;
            default:
                Dialogs.hideGroup(this.channel, this.activity, this.callback); return kotlin.Unit.INSTANCE;
        }
    }
}
