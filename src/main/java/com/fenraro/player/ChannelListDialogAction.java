package com.fenraro.player;

import java.util.List;

import functions.Action;

/**
 * kind picks the move: 0 up, 1 down, any other value to the top. All three get the same channel,
 * title, list and callback.
 */
public final class ChannelListDialogAction implements Action {
    public final int kind;
    public final Channel channel;
    public final String title;
    public final List items;
    public final Action callback;

    /**
     * kind is the last parameter but the first field set.
     */
    public ChannelListDialogAction(Channel channel, String str, List list, Action action, int i) {
        this.kind = i;
        this.channel = channel;
        this.title = str;
        this.items = list;
        this.callback = action;
    }

    @Override // Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Dialogs.moveUp(this.channel, this.title, this.items, this.callback);
            case 1:
                return Dialogs.moveDown(this.channel, this.title, this.items, this.callback);
            default:
                return Dialogs.moveToTop(this.channel, this.title, this.items, this.callback);
        }
    }
}
