package com.fenraro.player;

import kotlin.jvm.functions.Function0;

/**
 * Wraps one of six MainActivity actions as a Function0; get returns whatever that action returns.
 */
public final class MainSupplier implements Function0 {
    public final int kind;
    public final MainActivity activity;

    public MainSupplier(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return MainActivity.focusCategories(this.activity);
            case 1:
                return MainActivity.focusListAction(this.activity);
            case 2:
                return MainActivity.exitApp(this.activity);
            case 3:
                return MainActivity.reloadChannels(this.activity);
            case 4:
                return MainActivity.refreshTileRows(this.activity);
            // Kinds 5 and above all run onMultiStart.
            default:
                return MainActivity.onMultiStart(this.activity);
        }
    }
}
