package com.fenraro.player;

import kotlin.jvm.functions.Function0;

/**
 * Player action picked by kind 0 to 13. The constructor takes the activity first and kind second.
 */
public final class PlayerSupplier implements Function0 {
    public final int kind;
    public final PlayerActivity activity;

    public PlayerSupplier(PlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0: return PlayerActivity.openEpgActivity(activity);
            case 1: return PlayerActivity.pickTimeAction(activity);
            case 2: return PlayerActivity.fromStartAction(activity);
            case 3: return PlayerActivity.cycleAspectAction(activity);
            case 4: return PlayerActivity.favToggleAction(activity);
            case 5: return PlayerActivity.openArchiveAction(activity);
            case 6: return PlayerActivity.goLiveAction(activity);
            case 7: return PlayerActivity.goPreviousAction(activity);
            case 8: return PlayerActivity.reloadStreamAction(activity);
            case 9: return PlayerActivity.stepForwardAction(activity);
            case 10: return PlayerActivity.stepBackwardAction(activity);
            case 11: return PlayerActivity.cancelSleepAction(activity);
            case 12: return PlayerActivity.showSideAction(activity);
            case 13: return PlayerActivity.quickMenuAction(activity);
        }
        return PlayerActivity.openMoreDialogFromSleep(activity);
    }
}
