/*
 * Wraps a static call that needs no state as a Function0, chosen by kind. Most kinds perform an
 * action and return Unit. Kinds 3, 5 to 8 and 9 return the called method's own result, so a caller
 * that uses the returned value must know which kind it built.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

public final class StaticCallAction implements Function0 {
    public final int kind;

    public StaticCallAction(int i) {
        this.kind = i;
    }

    @Override // Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                SettingsActivity.doNothingHidden(); return kotlin.Unit.INSTANCE;
            case 1:
                SettingsActivity.noOpDelete(); return kotlin.Unit.INSTANCE;
            case 2:
                SettingsActivity.noOpExpander(); return kotlin.Unit.INSTANCE;
            case 3:
                // Kinds 3 and 5-8 read settings flags. 14 and every higher value reach
                // VodPlayerActivity.keepWatching.
                return SettingsActivity.isAutoUpdateEnabled();
            case 4:
                SettingsActivity.ignoreChoice(); return kotlin.Unit.INSTANCE;
            case 5:
                return SettingsActivity.isAskProfileEnabled();
            case 6:
                return SettingsActivity.isSoundTickEnabled();
            case 7:
                return SettingsActivity.isSoundSwooshEnabled();
            case 8:
                return SettingsActivity.isSoundIntroEnabled();
            case 9:
                // Kind 9 also returns its result directly: SetupActivity's backup JSON export.
                return SetupActivity.exportBackupJson();
            case 10:
                // Kinds 10 and 11 go to SleepTimer, and kinds 12 and 13 go to Updater.
                SleepTimer.extendTimer(); return kotlin.Unit.INSTANCE;
            case 11:
                SleepTimer.doNothing(); return kotlin.Unit.INSTANCE;
            case 12:
                Updater.onInstallLater(); return kotlin.Unit.INSTANCE;
            case 13:
                Updater.onOfferLater(); return kotlin.Unit.INSTANCE;
            default:
                // Negative kinds also end up here, as do 14 and above.
                VodPlayerActivity.keepWatching(); return kotlin.Unit.INSTANCE;
        }
    }
}
