package com.fenraro.player;

/**
 * Kind 0 finishes after a profile switch; any other kind opens the kids name dialog.
 */
public final class ProfileDataSupplier implements functions.Action {
    public final int kind;
    public final ProfileActivity activity;

    public ProfileDataSupplier(ProfileActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object get() {
        switch (kind) {
            case 0: return ProfileActivity.finishAfterSwitch(activity);
        }
        return ProfileActivity.openKidsNameDialog(activity);
    }
}
