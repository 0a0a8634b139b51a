package com.fenraro.player;

import kotlin.jvm.functions.Function0;

/**
 * Stateless: kind alone chooses among 30 static calls across many classes. Every caller depends on
 * these exact numbers, so renumbering or reordering a case silently changes what existing callers
 * run.
 */
public final class StaticValueAction implements Function0 {
    public final int kind;

    public StaticValueAction(int i) {
        this.kind = i;
    }

    @Override // Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return SettingsActivity$testPlaylists$1.unit();
            case 1:
                return Updater.onDialogClosed();
            case 2:
                return Updater.onDialogCancelled();
            case 3:
                return Updater.doNothing();
            case 4:
                return ArchiveActivity.returnUnit();
            case 5:
                return CrashLog.noOfferResult();
            case 6:
                return Dialogs.doNothing();
            case 7:
                return Dialogs.noOp();
            case 8:
                // Kind 8 calls License.initialize, so this entry has an effect beyond returning a
                // value.
                return License.initialize();
            case 9:
                return MainActivity.ignoreMenuChoice();
            case 10:
                return MainActivity.ignoreExit();
            case 11:
                return MainActivity.ignoreGroupOption();
            case 12:
                return MainActivity.ignoreMultiToggle();
            case 13:
                return MultiviewActivity.ignorePick();
            case 14:
                return PlayerActivity.noopSleepResult();
            case 15:
                return PlayerActivity.noopPickTimeResult();
            case 16:
                return PlayerActivity.noopMoreResult();
            case 17:
                return PlayerActivity.noopTracksResult();
            case 18:
                return PlayerActivity.noopPickMinuteResult();
            case 19:
                return PlayerActivity.loadCreds();
            case 20:
                return Players.alwaysTrue();
            case 21:
                return ProfileActivity.doNothing();
            case 22:
                return Reminders.ignoreReminder();
            case 23:
                // Kinds 23-28 read individual settings flags. 29 and every higher value reach
                // isShowDateEnabled.
                return SettingsActivity.isResumeLastEnabled();
            case 24:
                return SettingsActivity.isPreviewOnBrowse();
            case 25:
                return SettingsActivity.isGreetOnEnabled();
            case 26:
                return SettingsActivity.isMatchFrameRateEnabled();
            case 27:
                return SettingsActivity.isTunnelingEnabled();
            case 28:
                return SettingsActivity.isShowClockEnabled();
            default:
                return SettingsActivity.isShowDateEnabled();
        }
    }
}
