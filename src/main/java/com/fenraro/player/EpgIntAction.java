/*
 * Forwards a single argument to one of four EpgActivity handlers selected by kind, returning Unit.
 * Kinds 0, 2 and the default expect an Integer, while kind 1 expects a Channel.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function1;

public final class EpgIntAction implements Function1 {
    public final int kind;
    public final EpgActivity activity;

    public EpgIntAction(EpgActivity epgActivity, int kind) {
        this.kind = kind;
        this.activity = epgActivity;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                EpgActivity.selectGroupLater(this.activity, (Integer) obj); return kotlin.Unit.INSTANCE;
            case 1:
                // A non-Channel argument throws ClassCastException here before the handler runs.
                EpgActivity.onChannelSelected(this.activity, (Channel) obj); return kotlin.Unit.INSTANCE;
            case 2:
                EpgActivity.onChannelClicked(this.activity, (Integer) obj); return kotlin.Unit.INSTANCE;
            default:
                EpgActivity.openChannelAt(this.activity, (Integer) obj); return kotlin.Unit.INSTANCE;
        }
    }
}
