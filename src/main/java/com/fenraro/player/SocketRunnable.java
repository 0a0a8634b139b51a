/*
 * Runnable whose two objects change type with kind. Kinds 0 and 1 accept or serve crash-log
 * clients with a byte array. Kinds 4 and 5 handle phone link clients and run the accept loop.
 * Kinds 2, 3, 6 and the fallback do layout, search, scroll and bar progress work.
 */
package com.fenraro.player;

import android.view.View;
import android.widget.LinearLayout;

import java.net.ServerSocket;
import java.net.Socket;

public final class SocketRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    // Accept loop of a phone link (kind 5).
    public SocketRunnable(PhoneLink link, ServerSocket serverSocket) {
        // Puts the server socket in first and the link in second, matching the casts in case 5.
        this.kind = 5;
        this.second = link;
        this.first = serverSocket;
    }

    /**
     * General constructor, in the order first, kind, second. Each object must have the type that
     * kind's case casts it to.
     */
    public SocketRunnable(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: CrashLog.acceptClients((ServerSocket) first, (byte[]) second); break;
            case 1: CrashLog.serveClient((Socket) first, (byte[]) second); break;
            case 2: MainActivity.onRootLayout((MainActivity) first, (View) second); break;
            case 3: MainActivity.runSearchIfActive((MainActivity) first, (String) second); break;
            case 4: PhoneLink.handleClient((PhoneLink) first, (Socket) second); break;
            // Case 5 reads its fields in the reverse order of case 4, where the link is first.
            case 5: PhoneLink.acceptConnections((PhoneLink) second, (ServerSocket) first); break;
            case 6: SettingsActivity.scrollToTop((LinearLayout) first, (SettingsActivity) second); break;
            default: TileAdapter.setBarProgress((TileAdapter.VH) first, (Prog) second);
        }
    }
}
