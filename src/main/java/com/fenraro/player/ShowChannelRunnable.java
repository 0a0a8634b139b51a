/*
 * Posts an update that carries two untyped values. Kind 0 fills EpgActivity's programme list for a
 * channel, and any other kind applies two strings to LanguageActivity.
 */
package com.fenraro.player;

import java.util.List;

public final class ShowChannelRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final BaseActivity activity;
    public final Object second;

    public ShowChannelRunnable(int kind, BaseActivity baseActivity, Object first, Object second) {
        this.kind = kind;
        this.activity = baseActivity;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The List cast is raw, so its elements are not checked here; only the activity,
                // Channel and List casts can fail at this point.
                EpgActivity.fillProgsOnMain((EpgActivity) this.activity, (Channel) this.first, (List) this.second);
                return;
            default:
                LanguageActivity.applyTexts((LanguageActivity) this.activity, (String) this.first, (String) this.second);
        }
    }
}
