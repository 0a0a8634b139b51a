package com.fenraro.player;

import kotlin.jvm.functions.Function0;

/**
 * Wraps one SetupActivity action as a Function0 so it can be passed on as a value. The kind picks
 * the action, and get returns whatever that action returns.
 */
public final class SetupSupplier implements Function0 {
    public final int kind;
    public final SetupActivity activity;

    public SetupSupplier(SetupActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                SetupActivity.restartIntro(this.activity); return kotlin.Unit.INSTANCE;
            case 1:
                SetupActivity.recreateActivity(this.activity); return kotlin.Unit.INSTANCE;
            case 2:
                SetupActivity.finishOrGoMain(this.activity); return kotlin.Unit.INSTANCE;
            case 3:
                SetupActivity.finishActivity(this.activity); return kotlin.Unit.INSTANCE;
            case 4:
                SetupActivity.openSettings(this.activity); return kotlin.Unit.INSTANCE;
            case 5:
                SetupActivity.shareLinkAction(this.activity); return kotlin.Unit.INSTANCE;
            case 6:
                SetupActivity.openSession(this.activity); return kotlin.Unit.INSTANCE;
            // Any kind outside 0 to 6 lands here instead of failing.
            default:
                SetupActivity.goMainAction(this.activity); return kotlin.Unit.INSTANCE;
        }
    }
}
