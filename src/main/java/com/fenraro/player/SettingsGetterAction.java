/*
 * Wraps one of thirty SettingsActivity actions as a Function0; each takes only the activity and
 * returns Unit. A fixed kind number selects the action. The actions cover section openers,
 * playlist setup, profile and PIN prompts, cache and crash-log upkeep, update checks and sorting.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

public final class SettingsGetterAction implements Function0 {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsGetterAction(SettingsActivity settingsActivity, int kind) {
        this.kind = kind;
        this.activity = settingsActivity;
    }

    /**
     * kind is final and set at construction, so a given wrapper performs the same action every
     * time it is invoked.
     */
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Kind 0 runs the playlist test and kind 1 restarts the app; like every other
                // branch, they receive only the activity.
                SettingsActivity.runPlaylistTest(this.activity); return kotlin.Unit.INSTANCE;
            case 1:
                SettingsActivity.restartApp(this.activity); return kotlin.Unit.INSTANCE;
            // In Java the position of default does not matter, because every case is matched
            // first. Only values outside 0-28 reach openAddForm. Every branch returns, so
            // nothing falls through, and a new case needs an unused number.
            default:
                SettingsActivity.openAddForm(this.activity); return kotlin.Unit.INSTANCE;
            case 2:
                SettingsActivity.openLocalSetup(this.activity); return kotlin.Unit.INSTANCE;
            case 3:
                SettingsActivity.openClockSection(this.activity); return kotlin.Unit.INSTANCE;
            case 4:
                // Kind 4 builds the add-playlist form and kind 6 submits it. Because kind is fixed
                // per instance, building and submitting need two separate wrappers.
                SettingsActivity.buildAddPlaylistForm(this.activity); return kotlin.Unit.INSTANCE;
            case 5:
                SettingsActivity.openSoundsSection(this.activity); return kotlin.Unit.INSTANCE;
            case 6:
                SettingsActivity.submitNewPlaylist(this.activity); return kotlin.Unit.INSTANCE;
            case 7:
                SettingsActivity.openUpdatesSection(this.activity); return kotlin.Unit.INSTANCE;
            case 8:
                SettingsActivity.openProSection(this.activity); return kotlin.Unit.INSTANCE;
            case 9:
                SettingsActivity.openSystemSection(this.activity); return kotlin.Unit.INSTANCE;
            case 10:
                SettingsActivity.openLanguageScreen(this.activity); return kotlin.Unit.INSTANCE;
            case 11:
                SettingsActivity.openDateSettings(this.activity); return kotlin.Unit.INSTANCE;
            case 12:
                // Kind 12 unhides everything at once, unlike SettingsStringGetter, which unhides
                // one group or channel identified by a string.
                SettingsActivity.unhideAll(this.activity); return kotlin.Unit.INSTANCE;
            case 13:
                SettingsActivity.promptNewKidProfile(this.activity); return kotlin.Unit.INSTANCE;
            case 14:
                SettingsActivity.promptNewPin(this.activity); return kotlin.Unit.INSTANCE;
            case 15:
                SettingsActivity.restartIntro(this.activity); return kotlin.Unit.INSTANCE;
            case 16:
                SettingsActivity.markReloadOnReturn(this.activity); return kotlin.Unit.INSTANCE;
            case 17:
                // Kinds 17 to 19 handle upkeep: clearing the image cache, then sharing and
                // clearing the crash log.
                SettingsActivity.clearImageCache(this.activity); return kotlin.Unit.INSTANCE;
            case 18:
                SettingsActivity.shareCrashLog(this.activity); return kotlin.Unit.INSTANCE;
            case 19:
                SettingsActivity.clearCrashLog(this.activity); return kotlin.Unit.INSTANCE;
            case 20:
                SettingsActivity.showPlanToast(this.activity); return kotlin.Unit.INSTANCE;
            case 21:
                // Kinds 21 and 22 concern updates: a check run now and a dialog for the update
                // URL. Kind 7 opens the updates section itself.
                SettingsActivity.checkUpdatesNow(this.activity); return kotlin.Unit.INSTANCE;
            case 22:
                SettingsActivity.openUpdateUrlDialog(this.activity); return kotlin.Unit.INSTANCE;
            case 23:
                SettingsActivity.openGeneralSection(this.activity); return kotlin.Unit.INSTANCE;
            case 24:
                SettingsActivity.openLockedGroups(this.activity); return kotlin.Unit.INSTANCE;
            case 25:
                // Kinds 24 to 27 cover locked groups, sorting and hidden items. Kind 25 opens a
                // separate sort activity, while kind 27 resets the order.
                SettingsActivity.openSortActivity(this.activity); return kotlin.Unit.INSTANCE;
            case 26:
                SettingsActivity.openHiddenDialog(this.activity); return kotlin.Unit.INSTANCE;
            case 27:
                SettingsActivity.resetSortOrder(this.activity); return kotlin.Unit.INSTANCE;
            case 28:
                SettingsActivity.buildSeasonPreview(this.activity); return kotlin.Unit.INSTANCE;
        }
    }
}
