/*
 * Passes one argument to one of thirteen SettingsActivity handlers chosen by kind, returning Unit.
 * Every kind casts the argument to String except kind 11, which casts it to Integer.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function1;

public final class SettingsStringAction implements Function1 {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsStringAction(SettingsActivity settingsActivity, int kind) {
        this.kind = kind;
        this.activity = settingsActivity;
    }

    @Override // Function1
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                // Kinds 0 and 9 both add a profile from a name: kind 0 a kid profile, kind 9 an
                // adult one.
                SettingsActivity.addKidProfileNamed(this.activity, (String) value); return kotlin.Unit.INSTANCE;
            case 1:
                SettingsActivity.setNewName(this.activity, (String) value); return kotlin.Unit.INSTANCE;
            case 2:
                // Kinds 1 to 8 each store one new value: name, playlist URL, EPG, server, user,
                // password, portal and MAC.
                SettingsActivity.setNewPlaylistUrl(this.activity, (String) value); return kotlin.Unit.INSTANCE;
            case 3:
                SettingsActivity.setNewEpg(this.activity, (String) value); return kotlin.Unit.INSTANCE;
            case 4:
                SettingsActivity.setNewServer(this.activity, (String) value); return kotlin.Unit.INSTANCE;
            case 5:
                SettingsActivity.setNewUser(this.activity, (String) value); return kotlin.Unit.INSTANCE;
            case 6:
                SettingsActivity.setNewPass(this.activity, (String) value); return kotlin.Unit.INSTANCE;
            case 7:
                SettingsActivity.setNewPortal(this.activity, (String) value); return kotlin.Unit.INSTANCE;
            case 8:
                SettingsActivity.setNewMac(this.activity, (String) value); return kotlin.Unit.INSTANCE;
            case 9:
                SettingsActivity.addAdultProfileNamed(this.activity, (String) value); return kotlin.Unit.INSTANCE;
            case 10:
                // Casting null to String succeeds, so in each String branch a null value reaches
                // the handler unchanged.
                SettingsActivity.removePinIfMatches(this.activity, (String) value); return kotlin.Unit.INSTANCE;
            case 11:
                // This is the only Integer branch: passing a String with kind 11 throws
                // ClassCastException.
                SettingsActivity.setUiSizeChoice(this.activity, (Integer) value); return kotlin.Unit.INSTANCE;
            default:
                // Kind 12 and every value outside 0 to 11 reach handleTextInput.
                SettingsActivity.handleTextInput(this.activity, (String) value); return kotlin.Unit.INSTANCE;
        }
    }
}
