/*
 * Defers focusing the item at a stored index in MainActivity, to be run later as a Runnable.
 */
package com.fenraro.player;

public final class MainIndexedRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final int index;

    /**
     * Arguments come as activity, index, kind; kind 0 focuses the list item and any non-zero kind
     * the category item at the same index.
     */
    public MainIndexedRunnable(MainActivity mainActivity, int index, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.index = index;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.kind != 0) {
            MainActivity.focusCategoryItem(this.activity, this.index);
        } else {
            MainActivity.focusListItem(this.activity, this.index);
        }
    }
}
