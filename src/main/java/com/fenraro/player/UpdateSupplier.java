package com.fenraro.player;

import android.app.Activity;

import functions.Action;

public final class UpdateSupplier implements Action {
    public final int kind;
    public final Activity activity;
    public final androidx.lifecycle.q_2 owner;
    public final UpdateInfo info;

    public UpdateSupplier(Activity activity, androidx.lifecycle.q_2 owner, UpdateInfo updateInfo, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.owner = owner;
        this.info = updateInfo;
    }

    @Override
    public final Object get() {
        // Kind 0 starts the download from the automatic check; every other kind starts it from the
        // offer path.
        switch (this.kind) {
            case 0:
                return Updater$autoCheck$1.startDownloadFromAutoCheck(this.activity, this.owner, this.info);
            default:
                return Updater.startDownloadFromOffer(this.activity, this.owner, this.info);
        }
    }
}
