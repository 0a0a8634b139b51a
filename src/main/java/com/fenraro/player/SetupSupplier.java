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
                return SetupActivity.restartIntro(this.activity);
            case 1:
                return SetupActivity.recreateActivity(this.activity);
            case 2:
                return SetupActivity.finishOrGoMain(this.activity);
            case 3:
                return SetupActivity.finishActivity(this.activity);
            case 4:
                return SetupActivity.openSettings(this.activity);
            case 5:
                return SetupActivity.shareLinkAction(this.activity);
            case 6:
                return SetupActivity.openSession(this.activity);
            // Any kind outside 0 to 6 lands here instead of failing.
            default:
                return SetupActivity.goMainAction(this.activity);
        }
    }
}
