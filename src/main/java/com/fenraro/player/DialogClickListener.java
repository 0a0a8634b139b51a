/*
 * Click listener whose target type depends on kind: a Dialog for 0, the player screen for 1, the
 * profile screen for 2, and the settings screen for any other kind. onClick casts target and
 * forwards it with the clicked view.
 */
package com.fenraro.player;

import android.app.Dialog;
import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    /**
     * Unlike the adapter listeners, kind comes first here.
     */
    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: CrashLog.dismissDialog((Dialog) target, v); break;
            case 1: PlayerActivity.finishActivity((PlayerActivity) target, v); break;
            case 2: ProfileActivity.onAddClick((ProfileActivity) target, v); break;
            default: SettingsActivity.enterContentFromMenu((SettingsActivity) target, v);
        }
    }
}
