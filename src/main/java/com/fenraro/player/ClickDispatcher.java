/*
 * Routes a view click to one of six handlers chosen by kind, passing the stored target and index;
 * kinds 0 to 4 cast the target to an activity, and any other kind treats it as a ChoiceList whose
 * clicked entry is applied to its dialog.
 */
package com.fenraro.player;

import android.view.View;


public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final int index;

    /**
     * Arguments come as index, kind, target; the target must match the cast for its kind, or
     * onClick throws ClassCastException.
     */
    public ClickDispatcher(int index, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ArchiveActivity.onDayClick((ArchiveActivity) this.target, this.index, view);
                return;
            case 1:
                MainActivity.onTabClick(this.index, (MainActivity) this.target, view);
                return;
            case 2:
                MultiviewActivity.onCellClick((MultiviewActivity) this.target, this.index, view);
                return;
            case 3:
                SettingsActivity.showSectionFromClick((SettingsActivity) this.target, this.index, view);
                return;
            case 4:
                VodDetailActivity.onSeasonClick((VodDetailActivity) this.target, this.index, view);
                return;
            default:
                // Example: with selected 2, clicking index 2 only dismisses, while index 3 first
                // selects values[3]; index must lie inside values when it differs from selected.
                ChoiceList list = (ChoiceList) this.target;
                int selected = list.selected;
                int index = this.index;
                ChoiceDialog owner = list.owner;
                // Only apply the choice when it differs from the current one
                if (index != selected) {
                    ChoiceDialog.select(owner, list.values[index]);
                }
                // Dismissal runs in both cases, so picking the current entry again still closes
                // the dialog.
                owner.dialog.dismiss();
                return;
        }
    }

    /**
     * Shortcut for a MainActivity tab click: kind is fixed at 1, so onClick goes to onTabClick.
     */
    public ClickDispatcher(MainActivity mainActivity, int index) {
        this.kind = 1;
        this.index = index;
        this.target = mainActivity;
    }
}
