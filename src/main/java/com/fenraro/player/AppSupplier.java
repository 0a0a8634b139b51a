/*
 * Lazy factory bound to the application. Kind 0 builds the disk cache, any other kind builds the
 * memory cache, and invoke returns whichever object was built.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

public final class AppSupplier implements Function0 {
    public final int kind;
    public final FenraroApp app;

    public AppSupplier(FenraroApp app, int kind) {
        this.kind = kind;
        this.app = app;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0: return FenraroApp.createDiskCache(app);
        }
        return FenraroApp.createMemoryCache(app);
    }
}
