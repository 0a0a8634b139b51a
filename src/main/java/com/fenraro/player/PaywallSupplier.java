/*
 * Unit-returning callback on the paywall screen. Kind 0 restores, 1 and 2 start the lifetime and
 * monthly purchases, 3 opens the privacy policy, and 4 handles the restore result.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

public final class PaywallSupplier implements Function0 {
    public final int kind;
    public final PaywallActivity activity;

    public PaywallSupplier(PaywallActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0: PaywallActivity.restoreAction(activity); return kotlin.Unit.INSTANCE;
            case 1: PaywallActivity.buyLifetime(activity); return kotlin.Unit.INSTANCE;
            case 2: PaywallActivity.buyMonthly(activity); return kotlin.Unit.INSTANCE;
            case 3: PaywallActivity.openPrivacyPolicy(activity); return kotlin.Unit.INSTANCE;
            case 4: PaywallActivity.onRestoreResult(activity); return kotlin.Unit.INSTANCE;
        }
        // Kinds above 4 and below 0 all reach this finish call.
        PaywallActivity.finishActivity(activity); return kotlin.Unit.INSTANCE;
    }
}
