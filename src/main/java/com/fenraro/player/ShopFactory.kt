package com.fenraro.player

import android.content.Context

/** Liefert den Shop; in diesem Build ohne Shop (NoShop). */
object ShopFactory {
    const val AVAILABLE = false
    /**
     * Always returns NoShop, matching AVAILABLE = false.
     */
    fun create(ctx: Context): Shop = NoShop()
}
