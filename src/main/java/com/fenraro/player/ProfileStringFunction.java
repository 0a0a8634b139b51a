/*
 * One-argument callback that receives an entered name and hands it to the profile screen. Kind 0
 * is for the kids profile and any other kind is for a new profile.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function1;

public final class ProfileStringFunction implements Function1 {
    public final int kind;
    public final ProfileActivity activity;

    public ProfileStringFunction(ProfileActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object name) {
        switch (kind) {
            case 0: ProfileActivity.onKidsNameEntered(activity, (String) name); return kotlin.Unit.INSTANCE;
        }
        ProfileActivity.onNewProfileNamed(activity, (String) name); return kotlin.Unit.INSTANCE;
    }
}
