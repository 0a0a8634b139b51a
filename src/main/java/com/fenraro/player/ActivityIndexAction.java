/*
 * Wraps a deferred call that passes a stored index to an activity. Kind 0 selects a day in
 * EpgActivity, and any other kind sets MediaActivity's kind from a chip; invoke returns Unit in
 * both cases.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

public final class ActivityIndexAction implements Function0 {
    public final int kind;
    public final BaseActivity activity;
    public final int index;

    public ActivityIndexAction(int index, int kind, BaseActivity baseActivity) {
        this.kind = kind;
        this.activity = baseActivity;
        this.index = index;
    }

    @Override // Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // The cast throws ClassCastException unless the activity given with kind 0 is an
                // EpgActivity; every other kind likewise needs a MediaActivity.
                EpgActivity.onDaySelected((EpgActivity) this.activity, this.index); return kotlin.Unit.INSTANCE;
            default:
                MediaActivity.setKindFromChip((MediaActivity) this.activity, this.index); return kotlin.Unit.INSTANCE;
        }
    }
}
