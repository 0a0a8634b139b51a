/*
 * Wraps one of three EpgActivity actions as a Function0 returning Unit. Kind 0 requests focus on
 * the channel list, 1 requests it on the category list, and any other kind finishes the screen.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

public final class EpgGetterAction implements Function0 {
    public final int kind;
    public final EpgActivity activity;

    public EpgGetterAction(EpgActivity epgActivity, int kind) {
        this.kind = kind;
        this.activity = epgActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                EpgActivity.requestChannelFocus(this.activity); return kotlin.Unit.INSTANCE;
            case 1:
                EpgActivity.requestCategoryFocus(this.activity); return kotlin.Unit.INSTANCE;
            default:
                EpgActivity.finishScreen(this.activity); return kotlin.Unit.INSTANCE;
        }
    }
}
