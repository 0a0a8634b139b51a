/*
 * Callback on the archive screen that returns Unit. Kind 0 runs the finish action, and any other
 * kind moves focus back to the channels list.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

public final class ArchiveSupplier implements Function0 {
    public final int kind;
    public final ArchiveActivity activity;

    public ArchiveSupplier(ArchiveActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        // Only 0 is tested, so kinds 1 and up all behave the same.
        switch (kind) {
            case 0: ArchiveActivity.finishActivityAction(activity); return kotlin.Unit.INSTANCE;
        }
        ArchiveActivity.focusChannelsAction(activity); return kotlin.Unit.INSTANCE;
    }
}
