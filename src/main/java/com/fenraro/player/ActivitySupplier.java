package com.fenraro.player;

import android.app.Activity;

/**
 * Kind 0 checks for a crash and offers it; any other kind opens the unknown-sources settings.
 */
public final class ActivitySupplier implements functions.Action {
    public final int kind;
    public final Activity activity;

    public ActivitySupplier(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object get() {
        switch (kind) {
            case 0: return CrashLog.scheduleOfferIfCrashed(activity);
        }
        return Updater.openUnknownSourcesSettings(activity);
    }
}
