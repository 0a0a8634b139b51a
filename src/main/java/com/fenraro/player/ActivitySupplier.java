/*
 * Kotlin no-argument callback bound to an Activity that returns Unit. Kind 0 schedules the
 * crash-report offer, and any other kind opens the unknown-sources settings screen.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

import android.app.Activity;

public final class ActivitySupplier implements Function0 {
    public final int kind;
    public final Activity activity;

    public ActivitySupplier(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0: CrashLog.scheduleOfferIfCrashed(activity); return kotlin.Unit.INSTANCE;
        }
        Updater.openUnknownSourcesSettings(activity); return kotlin.Unit.INSTANCE;
    }
}
