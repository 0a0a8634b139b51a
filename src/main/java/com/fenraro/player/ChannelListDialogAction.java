/*
 * Defers reordering a channel within a titled list until invoked. Kind 0 moves it up, kind 1 moves
 * it down and any other kind moves it to the top. Each branch passes the channel, title, items and
 * callback to Dialogs unchanged.
 */
package com.fenraro.player;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class ChannelListDialogAction implements Function0 {
    public final int kind;
    public final Channel channel;
    public final String title;
    public final List items;
    public final Function0 callback;

    public ChannelListDialogAction(Channel channel, String title, List list, Function0 action, int kind) {
        this.kind = kind;
        this.channel = channel;
        this.title = title;
        this.items = list;
        this.callback = action;
    }

    @Override // Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Dialogs.moveUp(this.channel, this.title, this.items, this.callback); return kotlin.Unit.INSTANCE;
            case 1:
                Dialogs.moveDown(this.channel, this.title, this.items, this.callback); return kotlin.Unit.INSTANCE;
            default:
                // Kinds other than 0 and 1, including negative ones, all move the channel to the
                // top.
                Dialogs.moveToTop(this.channel, this.title, this.items, this.callback); return kotlin.Unit.INSTANCE;
        }
    }
}
