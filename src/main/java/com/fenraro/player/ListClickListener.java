/*
 * Click listener for settings rows that forwards the item list, the callback, its own index and
 * the clicked view to SettingsActivity. Kind 0 handles a choice row and any other kind handles a
 * chip.
 */
package com.fenraro.player;

import android.view.View;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class ListClickListener implements View.OnClickListener {
    public final int kind;
    public final ArrayList items;
    public final Function1 action;
    public final int index;

    public ListClickListener(ArrayList items, Function1 action, int index, int kind) {
        this.kind = kind;
        // The list is stored by reference, so changes made to it after construction are seen at
        // click time.
        this.items = items;
        this.action = action;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SettingsActivity.onChoiceRowClicked(this.items, this.action, this.index, view);
                return;
            default:
                SettingsActivity.onChipClicked(this.items, this.action, this.index, view);
        }
    }
}
