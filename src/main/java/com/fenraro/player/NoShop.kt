/*
 * Implements Shop without a real store: connect calls ready immediately, no prices are listed,
 * every buy fails with a message, and ownership comes from Store flags.
 */
package com.fenraro.player

import android.app.Activity

class NoShop : Shop {
    override fun connect(ready: () -> Unit) {
        ready()
    } // nothing to connect

    override fun prices(): Map<String, String> = emptyMap()
    override fun buy(act: Activity, productId: String, result: (Boolean, String?) -> Unit) {
        result(false, tr("In der privaten Version ist kein Kauf nötig."))
    }

    /**
     * Passes lifetime ownership first, then subscription state.
     */
    override fun owned(result: (Boolean, Boolean) -> Unit) {
        result(
            Store.ownsLifetime,
            Store.subActive
        )
    }
}
