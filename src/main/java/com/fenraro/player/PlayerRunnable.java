/*
 * Runnable on the live player screen, chosen by kind. Kinds 0 to 4 hide the info bar, top bar,
 * info view and toast. Kinds 5 to 7 run zapping, stream retry and the number jump.
 */
package com.fenraro.player;

public final class PlayerRunnable implements Runnable {
    public final int kind;
    public final PlayerActivity activity;

    public PlayerRunnable(PlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: PlayerActivity.hideInfoBar(activity); break;
            case 1: PlayerActivity.hideTopBar(activity); break;
            case 2: PlayerActivity.hideInfoAction(activity); break;
            case 3: PlayerActivity.hideToastNow(activity); break;
            case 4: PlayerActivity.hideToastView(activity); break;
            case 5: PlayerActivity.runZapAction(activity); break;
            case 6: PlayerActivity.retryStream(activity); break;
            case 7: PlayerActivity.jumpToNumberAction(activity); break;
            // Kinds above 7 and below 0 all land on the EPG refresh.
            default: PlayerActivity.refreshEpgIfReady(activity);
        }
    }
}
