package com.fenraro.player;

import kotlin.jvm.functions.Function0;

/**
 * Paywall action picked by kind 0 to 4. Any other value finishes the paywall, so an unknown kind
 * closes the screen instead of failing.
 */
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
            case 0: return PaywallActivity.restoreAction(activity);
            case 1: return PaywallActivity.buyLifetime(activity);
            case 2: return PaywallActivity.buyMonthly(activity);
            case 3: return PaywallActivity.openPrivacyPolicy(activity);
            case 4: return PaywallActivity.onRestoreResult(activity);
        }
        return PaywallActivity.finishActivity(activity);
    }
}
