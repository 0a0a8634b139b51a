/*
 * Unit-returning callback on the profile screen. Kind 0 finishes the activity after a profile
 * switch, and any other kind opens the dialog asking for a kids profile name.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

public final class ProfileDataSupplier implements Function0 {
    public final int kind;
    public final ProfileActivity activity;

    public ProfileDataSupplier(ProfileActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0: ProfileActivity.finishAfterSwitch(activity); return kotlin.Unit.INSTANCE;
        }
        ProfileActivity.openKidsNameDialog(activity); return kotlin.Unit.INSTANCE;
    }
}
