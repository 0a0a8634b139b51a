/*
 * Delivers a single result to SetupActivity, chosen by kind. Kind 0 accepts a received LinkResult,
 * kind 1 imports backup JSON from a String, and any other kind applies a received LinkResult.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function1;

public final class SetupResultAction implements Function1 {
    public final int kind;
    public final SetupActivity activity;

    public SetupResultAction(SetupActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // Function1
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                SetupActivity.acceptReceivedLink(this.activity, (LinkResult) value); return kotlin.Unit.INSTANCE;
            case 1:
                // This is the only branch that returns the handler's own result instead of Unit.
                return SetupActivity.importBackupJson(this.activity, (String) value);
            default:
                SetupActivity.applyReceivedLink(this.activity, (LinkResult) value); return kotlin.Unit.INSTANCE;
        }
    }
}
