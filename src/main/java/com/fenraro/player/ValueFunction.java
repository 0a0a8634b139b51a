/*
 * Adapts eight unrelated one-argument helpers to Function1, casting the stored target to a
 * different type for each kind and the argument to match. Kinds 3 and 6 and any unlisted value
 * return the helper's own result; the rest return kotlin.Unit.
 */
package com.fenraro.player;

import android.content.Context;

import kotlin.jvm.functions.Function1;

import java.io.File;
import java.io.InputStream;
import java.security.SecureRandom;

public final class ValueFunction implements Function1 {
    public final int kind;
    public final Object target;

    /**
     * The target type must match the kind: a Dialogs.Handle for 0, activities for 1, 2 and 4, a
     * File for 3, a String for 5, a SecureRandom for 6 and a Context otherwise; a mismatch throws
     * ClassCastException in invoke.
     */
    public ValueFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        // Branches 0, 1, 2, 4, 5 and 6 unbox the argument, so null there throws NullPointerException.
        switch (kind) {
            case 0:
                Updater.updateProgress((Dialogs.Handle) target, (Integer) obj); return kotlin.Unit.INSTANCE;
            case 1:
                ArchiveActivity.selectGroupSoonAction((ArchiveActivity) target, (Integer) obj); return kotlin.Unit.INSTANCE;
            case 2:
                MediaActivity.selectGroupSoonAction((MediaActivity) target, (Integer) obj); return kotlin.Unit.INSTANCE;
            case 3:
                return Net.saveToFile((File) target, (InputStream) obj);
            case 4:
                PlayerActivity.playFromSideItem((PlayerActivity) target, (Integer) obj); return kotlin.Unit.INSTANCE;
            case 5:
                SettingsActivity.setGroupLocked((String) target, (Boolean) obj); return kotlin.Unit.INSTANCE;
            case 6:
                return Store.randomHexByte((SecureRandom) target, (Integer) obj);
            default:
                // Kind 7, or any value outside 0 to 6, expects a Float argument.
                return TopBar.contextDp((Context) target, (Float) obj);
        }
    }
}
