/*
 * Deferred profile deletion step whose kind comes from argument order, not from an explicit
 * parameter.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

public final class ProfileSupplier implements Function0 {
    public final int kind;
    public final Profile profile;
    public final ProfileActivity activity;

    /**
     * Passing the activity first sets kind 1, which deletes the profile and refreshes.
     */
    public ProfileSupplier(ProfileActivity activity, Profile profile) {
        this.kind = 1;
        this.activity = activity;
        this.profile = profile;
    }

    /**
     * Passing the profile first sets kind 0, which asks for confirmation of the delete.
     */
    public ProfileSupplier(Profile profile, ProfileActivity activity) {
        this.kind = 0;
        this.profile = profile;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0: ProfileActivity.confirmDeleteProfile(profile, activity); return kotlin.Unit.INSTANCE;
        }
        ProfileActivity.deleteProfileAndRefresh(profile, activity); return kotlin.Unit.INSTANCE;
    }
}
