/*
 * Callback returning Unit for the live player screen. Kind selects one of fifteen actions on the
 * stored activity, and each action is a static handler that receives the activity.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

public final class PlayerSupplier implements Function0 {
    public final int kind;
    public final PlayerActivity activity;

    /**
     * Argument order is activity, then kind. Kinds 0 to 13 have their own action, and every other
     * value opens the more dialog from the sleep path.
     */
    public PlayerSupplier(PlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            // Kinds 0 to 5 open the EPG, pick a time, restart from the start, cycle the aspect,
            // toggle the favourite and open the archive.
            case 0: PlayerActivity.openEpgActivity(activity); return kotlin.Unit.INSTANCE;
            case 1: PlayerActivity.pickTimeAction(activity); return kotlin.Unit.INSTANCE;
            case 2: PlayerActivity.fromStartAction(activity); return kotlin.Unit.INSTANCE;
            case 3: PlayerActivity.cycleAspectAction(activity); return kotlin.Unit.INSTANCE;
            case 4: PlayerActivity.favToggleAction(activity); return kotlin.Unit.INSTANCE;
            case 5: PlayerActivity.openArchiveAction(activity); return kotlin.Unit.INSTANCE;
            // Kinds 6 to 13 go live, go back, reload, step forward and backward, cancel sleep,
            // show the side panel and open the quick menu.
            case 6: PlayerActivity.goLiveAction(activity); return kotlin.Unit.INSTANCE;
            case 7: PlayerActivity.goPreviousAction(activity); return kotlin.Unit.INSTANCE;
            case 8: PlayerActivity.reloadStreamAction(activity); return kotlin.Unit.INSTANCE;
            case 9: PlayerActivity.stepForwardAction(activity); return kotlin.Unit.INSTANCE;
            case 10: PlayerActivity.stepBackwardAction(activity); return kotlin.Unit.INSTANCE;
            case 11: PlayerActivity.cancelSleepAction(activity); return kotlin.Unit.INSTANCE;
            case 12: PlayerActivity.showSideAction(activity); return kotlin.Unit.INSTANCE;
            case 13: PlayerActivity.quickMenuAction(activity); return kotlin.Unit.INSTANCE;
        }
        PlayerActivity.openMoreDialogFromSleep(activity); return kotlin.Unit.INSTANCE;
    }
}
