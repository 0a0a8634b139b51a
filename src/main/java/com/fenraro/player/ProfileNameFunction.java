package com.fenraro.player;

import android.app.Activity;

/**
 * Passes kind straight to checkPin instead of switching on it, so its meaning is set there. p0 is
 * the entered text.
 */
public final class ProfileNameFunction implements functions.DpSizeFunction {
    public final int kind;
    public final functions.Action supplier;
    public final Activity activity;

    public ProfileNameFunction(Activity activity, int kind, functions.Action supplier) {
        this.kind = kind;
        this.supplier = supplier;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object p0) {
        return Profiles.checkPin(kind, supplier, activity, (String) p0);
    }
}
