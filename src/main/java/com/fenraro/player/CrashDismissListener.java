/*
 * Stateless dismiss listener that hands each dismissed dialog to the crash log's QR dismissal
 * handler.
 */
package com.fenraro.player;

import android.content.DialogInterface;

public final class CrashDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
        CrashLog.onQrDismissed(dialog);
    }
}
