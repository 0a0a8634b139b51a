/*
 * Wraps one of thirty static calls that need no state as a Function0, chosen by kind. Kinds 0 to
 * 18, 21 and 22 call a method and return Unit. Kinds 19, 20, 23 and above, and negative kinds,
 * return the called method's own value. A caller that reads the result must therefore pair the
 * right kind with the right expectation.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

public final class StaticValueAction implements Function0 {
    public final int kind;

    public StaticValueAction(int i) {
        this.kind = i;
    }

    @Override // Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Kind 0 calls the same SettingsActivity.ignoreChoice as kind 4 of
                // StaticCallAction; the two classes number the same call differently.
                SettingsActivity.ignoreChoice(); return kotlin.Unit.INSTANCE;
            case 1:
                Updater.onDialogClosed(); return kotlin.Unit.INSTANCE;
            case 2:
                Updater.onDialogCancelled(); return kotlin.Unit.INSTANCE;
            case 3:
                Updater.doNothing(); return kotlin.Unit.INSTANCE;
            case 4:
                ArchiveActivity.cancelTimePick(); return kotlin.Unit.INSTANCE;
            case 5:
                CrashLog.noOfferResult(); return kotlin.Unit.INSTANCE;
            case 6:
                Dialogs.doNothing(); return kotlin.Unit.INSTANCE;
            case 7:
                Dialogs.noOp(); return kotlin.Unit.INSTANCE;
            case 8:
                // Kind 8 calls License.initialize through the same Unit-returning path as the
                // handlers around it.
                License.initialize(); return kotlin.Unit.INSTANCE;
            case 9:
                MainActivity.ignoreMenuChoice(); return kotlin.Unit.INSTANCE;
            case 10:
                MainActivity.ignoreExit(); return kotlin.Unit.INSTANCE;
            case 11:
                MainActivity.ignoreGroupOption(); return kotlin.Unit.INSTANCE;
            case 12:
                MainActivity.ignoreMultiToggle(); return kotlin.Unit.INSTANCE;
            case 13:
                MultiviewActivity.ignorePick(); return kotlin.Unit.INSTANCE;
            case 14:
                PlayerActivity.noopSleepResult(); return kotlin.Unit.INSTANCE;
            case 15:
                PlayerActivity.noopPickTimeResult(); return kotlin.Unit.INSTANCE;
            case 16:
                PlayerActivity.noopMoreResult(); return kotlin.Unit.INSTANCE;
            case 17:
                PlayerActivity.noopTracksResult(); return kotlin.Unit.INSTANCE;
            case 18:
                PlayerActivity.noopPickMinuteResult(); return kotlin.Unit.INSTANCE;
            case 19:
                // Kind 19 returns whatever PlayerActivity.loadCreds returns, not Unit.
                return PlayerActivity.loadCreds();
            case 20:
                // Kind 20 returns the result of Players.alwaysTrue.
                return Players.alwaysTrue();
            case 21:
                ProfileActivity.doNothing(); return kotlin.Unit.INSTANCE;
            case 22:
                Reminders.ignoreReminder(); return kotlin.Unit.INSTANCE;
            case 23:
                // Kinds 23 to 28 return the results of SettingsActivity flag getters.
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
                // Kind 29 and every value outside 0 to 28 read the show-date setting, so an
                // unexpected kind yields that value instead of Unit.
                return SettingsActivity.isShowDateEnabled();
        }
    }
}
