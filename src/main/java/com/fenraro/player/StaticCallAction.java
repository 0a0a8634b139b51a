package com.fenraro.player;

import kotlin.jvm.functions.Function0;

/**
 * Holds no state, so kind alone picks the static call. Callers rely on these exact numbers.
 */
public final class StaticCallAction implements Function0 {
    public final int kind;

    public StaticCallAction(int i) {
        this.kind = i;
    }

    @Override // Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return SettingsActivity.doNothingHidden();
            case 1:
                return SettingsActivity.noOpDelete();
            case 2:
                return SettingsActivity.noOpExpander();
            case 3:
                // Kinds 3 and 5-8 read settings flags. 14 and every higher value reach
                // VodPlayerActivity.unitValue.
                return SettingsActivity.isAutoUpdateEnabled();
            case 4:
                return SettingsActivity.ignoreChoice();
            case 5:
                return SettingsActivity.isAskProfileEnabled();
            case 6:
                return SettingsActivity.isSoundTickEnabled();
            case 7:
                return SettingsActivity.isSoundSwooshEnabled();
            case 8:
                return SettingsActivity.isSoundIntroEnabled();
            case 9:
                return SetupActivity.exportBackupJson();
            case 10:
                return SleepTimer.extendTimer();
            case 11:
                return SleepTimer.doNothing();
            case 12:
                return Updater.onInstallLater();
            case 13:
                return Updater.onOfferLater();
            default:
                return VodPlayerActivity.unitValue();
        }
    }
}
