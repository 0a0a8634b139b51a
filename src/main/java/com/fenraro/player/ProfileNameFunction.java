package com.fenraro.player;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.functions.Function0;

import android.app.Activity;

/**
 * Passes kind straight to checkPin instead of switching on it, so its meaning is set there. pin is
 * the entered text.
 */
public final class ProfileNameFunction implements Function1 {
    public final int kind;
    public final Function0 supplier;
    public final Activity activity;

    public ProfileNameFunction(Activity activity, int kind, Function0 supplier) {
        this.kind = kind;
        this.supplier = supplier;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object pin) {
        Profiles.checkPin(kind, supplier, activity, (String) pin); return kotlin.Unit.INSTANCE;
    }
}
