/*
 * Starts an update download as a deferred Kotlin function: kind 0 takes the automatic-check path
 * and any other kind the offer path.
 */
package com.fenraro.player;

import android.app.Activity;

import kotlin.jvm.functions.Function0;

public final class UpdateSupplier implements Function0 {
    public final int kind;
    public final Activity activity;
    public final androidx.lifecycle.LifecycleCoroutineScope scope;
    public final UpdateInfo info;

    /**
     * Both paths receive the same activity, lifecycle coroutine scope and UpdateInfo, stored as
     * given; invoke returns kotlin.Unit after the call.
     */
    public UpdateSupplier(Activity activity, androidx.lifecycle.LifecycleCoroutineScope scope, UpdateInfo updateInfo, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.scope = scope;
        this.info = updateInfo;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Updater.startDownloadFromAutoCheck(this.activity, this.scope, this.info); return kotlin.Unit.INSTANCE;
            default:
                Updater.startDownloadFromOffer(this.activity, this.scope, this.info); return kotlin.Unit.INSTANCE;
        }
    }
}
