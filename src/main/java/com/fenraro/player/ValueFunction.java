package com.fenraro.player;

import android.content.Context;

import kotlin.jvm.functions.Function1;

import java.io.File;
import java.io.InputStream;
import java.security.SecureRandom;

/**
 * Single-argument function for eight unrelated callbacks; kind decides how the target and the
 * argument are cast.
 */
public final class ValueFunction implements Function1 {
    public final int kind;
    public final Object target;

    public ValueFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        int intValue;
        int kind = this.kind;
        Object target = this.target;
        // Branches 0, 2, 5 and 6 unbox the argument, so null there throws NullPointerException.
        // Branches 1 and 4 pass the boxed Integer on as it is.
        switch (kind) {
            case 0:
                int intValue2 = (Integer) obj;
                Updater.updateProgress((Dialogs.Handle) target, intValue2); return kotlin.Unit.INSTANCE;
            case 1:
                ArchiveActivity.selectGroupSoonAction((ArchiveActivity) target, (Integer) obj); return kotlin.Unit.INSTANCE;
            case 2:
                intValue = (Integer) obj;
                MediaActivity.selectGroupSoonAction((MediaActivity) target, intValue); return kotlin.Unit.INSTANCE;
            case 3:
                return Net.saveToFile((File) target, (InputStream) obj);
            case 4:
                PlayerActivity.playFromSideItem((PlayerActivity) target, (Integer) obj); return kotlin.Unit.INSTANCE;
            case 5:
                boolean booleanValue = (Boolean) obj;
                SettingsActivity.setGroupLocked((String) target, booleanValue); return kotlin.Unit.INSTANCE;
            case 6:
                intValue = (Integer) obj;
                return Store.randomHexByte((SecureRandom) target, intValue);
            // Kinds 7 and above need a Context target and a Float argument.
            default:
                return TopBar.contextDp((Context) target, (Float) obj);
        }
    }
}
