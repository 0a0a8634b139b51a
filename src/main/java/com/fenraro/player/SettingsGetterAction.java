package com.fenraro.player;

import kotlin.jvm.functions.Function0;

/**
 * Zero-argument callbacks for SettingsActivity. kind selects one of 29 handlers, and callers pass
 * raw numbers, so renumbering a case redirects existing callers.
 */
public final class SettingsGetterAction implements Function0 {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsGetterAction(SettingsActivity settingsActivity, int i) {
        this.kind = i;
        this.activity = settingsActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return SettingsActivity.runPlaylistTest(this.activity);
            case 1:
                return SettingsActivity.handleSettingsClick(this.activity);
            // In Java the position of default does not matter, because every case is matched
            // first. Only values outside 0-28 reach handleEntryClick. Every branch returns, so
            // nothing falls through, and a new case needs an unused number.
            default:
                return SettingsActivity.handleEntryClick(this.activity);
            case 2:
                return SettingsActivity.openLocalSetup(this.activity);
            case 3:
                return SettingsActivity.openClockSection(this.activity);
            case 4:
                return SettingsActivity.buildAddPlaylistForm(this.activity);
            case 5:
                return SettingsActivity.openSoundsSection(this.activity);
            case 6:
                return SettingsActivity.submitNewPlaylist(this.activity);
            case 7:
                return SettingsActivity.openUpdatesSection(this.activity);
            case 8:
                return SettingsActivity.openProSection(this.activity);
            case 9:
                return SettingsActivity.openSystemSection(this.activity);
            case 10:
                return SettingsActivity.openLanguageScreen(this.activity);
            case 11:
                return SettingsActivity.openDateSettings(this.activity);
            case 12:
                return SettingsActivity.unhideAll(this.activity);
            case 13:
                return SettingsActivity.promptNewKidProfile(this.activity);
            case 14:
                return SettingsActivity.promptNewPin(this.activity);
            case 15:
                return SettingsActivity.restartIntro(this.activity);
            case 16:
                return SettingsActivity.markReloadOnReturn(this.activity);
            case 17:
                return SettingsActivity.clearImageCache(this.activity);
            case 18:
                return SettingsActivity.shareCrashLog(this.activity);
            case 19:
                return SettingsActivity.clearCrashLog(this.activity);
            case 20:
                return SettingsActivity.showPlanToast(this.activity);
            case 21:
                return SettingsActivity.checkUpdatesNow(this.activity);
            case 22:
                return SettingsActivity.openUpdateUrlDialog(this.activity);
            case 23:
                return SettingsActivity.openGeneralSection(this.activity);
            case 24:
                return SettingsActivity.handleOptionClick(this.activity);
            case 25:
                return SettingsActivity.openSortActivity(this.activity);
            case 26:
                return SettingsActivity.openHiddenDialog(this.activity);
            case 27:
                return SettingsActivity.resetSortOrder(this.activity);
            case 28:
                return SettingsActivity.buildSeasonPreview(this.activity);
        }
    }
}
