/*
 * Exposes six MainActivity actions as a no-argument Kotlin function chosen by kind, so an action
 * can be handed on as a value.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

/**
 * Wraps one of six MainActivity actions as a Function0; get returns whatever that action returns.
 */
public final class MainSupplier implements Function0 {
    /**
     * Kinds 0 to 4 focus the categories, focus the list, exit, reload channels and refresh tile
     * rows; any other value calls onMultiStart.
     */
    public final int kind;
    public final MainActivity activity;

    public MainSupplier(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    /**
     * Whatever the action does, invoke keeps no result from it and returns kotlin.Unit.INSTANCE.
     */
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MainActivity.focusCategories(this.activity); return kotlin.Unit.INSTANCE;
            case 1:
                MainActivity.focusListAction(this.activity); return kotlin.Unit.INSTANCE;
            case 2:
                MainActivity.exitApp(this.activity); return kotlin.Unit.INSTANCE;
            case 3:
                MainActivity.reloadChannels(this.activity); return kotlin.Unit.INSTANCE;
            case 4:
                MainActivity.refreshTileRows(this.activity); return kotlin.Unit.INSTANCE;
            default:
                MainActivity.onMultiStart(this.activity); return kotlin.Unit.INSTANCE;
        }
    }
}
