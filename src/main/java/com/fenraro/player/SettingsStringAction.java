package com.fenraro.player;

import kotlin.jvm.functions.Function1;

/**
 * One class serves as several callbacks. kind, fixed at construction, picks the SettingsActivity
 * handler.
 */
public final class SettingsStringAction implements Function1 {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsStringAction(SettingsActivity settingsActivity, int i) {
        this.kind = i;
        this.activity = settingsActivity;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        // Kinds 0-10 and the default cast the argument to String, so any other type throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                return SettingsActivity.addKidProfileNamed(this.activity, (String) obj);
            case 1:
                return SettingsActivity.setNewName(this.activity, (String) obj);
            case 2:
                return SettingsActivity.setNewPlaylistUrl(this.activity, (String) obj);
            case 3:
                return SettingsActivity.setNewEpg(this.activity, (String) obj);
            case 4:
                return SettingsActivity.setNewServer(this.activity, (String) obj);
            case 5:
                return SettingsActivity.setNewUser(this.activity, (String) obj);
            case 6:
                return SettingsActivity.setNewPass(this.activity, (String) obj);
            case 7:
                return SettingsActivity.setNewUrlText(this.activity, (String) obj);
            case 8:
                return SettingsActivity.setNewMac(this.activity, (String) obj);
            case 9:
                return SettingsActivity.addAdultProfileNamed(this.activity, (String) obj);
            case 10:
                return SettingsActivity.removePinIfMatches(this.activity, (String) obj);
            case 11:
                // Only kind 11 expects an Integer. It is unboxed, so null throws
                // NullPointerException.
                return SettingsActivity.setUiSizeChoice(this.activity, ((Integer) obj).intValue());
            default:
                // Every kind outside 0-11 reaches the generic text handler.
                return SettingsActivity.handleTextInput(this.activity, (String) obj);
        }
    }
}
