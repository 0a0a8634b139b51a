package com.fenraro.player

import android.content.Context

// Abo/Kauf-Modell. Ist [License.salesEnabled] true, fragt die App den
// Kaufstatus ueber den [Shop] ab. Sonst gibt es keine Sperre und
// [License.hasAccess] liefert immer true.
object License {

    // Schalter: false = Private Version ohne Abo-/Testsperre.
    val salesEnabled: Boolean get() = false

    /**
     * Reading shop before init throws.
     */
    lateinit var shop: Shop
        private set

    fun init(ctx: Context) {
        // 0 means unset, so the trial start is written only once.
        if (Store.trialStart == 0L) {
            Store.trialStart = System.currentTimeMillis()
        }
        if (salesEnabled) {
            shop = ShopFactory.create(ctx.applicationContext)
        } else {
            shop = NoShop()
        }
        shop.connect { initialize() }
    }

    fun refresh(onDone: (() -> Unit)? = null) {
        shop.owned { lifetime, yearlyActive -> refreshWithState(onDone, lifetime, yearlyActive) }
    }

    /** the shop is connected: read what is owned */
    @JvmStatic
    fun initialize() = refresh()

    @JvmStatic
    fun refreshWithState(onDone: (() -> Unit)?, lifetime: Boolean, yearlyActive: Boolean) {
        Store.ownsLifetime = lifetime
        Store.subActive = yearlyActive
        onDone?.invoke()
    }

    /** Verbleibende Testtage (7 Tage ab Start); angebrochene Tage zaehlen voll. */
    val trialDaysLeft: Int get() {
        // 604_800_000ms is 7 days.
        val end = Store.trialStart + 604_800_000L
        val left = end - System.currentTimeMillis()
        if (left <= 0) return 0
        // Ceiling division: 1ms left counts as 1 day, and 86_400_001ms left counts as 2.
        return ((left + 86_399_999L) / 86_400_000L).toInt()
    }

    /**
     * Ob die App ueberhaupt frei nutzbar ist. Ohne Verkauf ([salesEnabled]
     * = false) IMMER true (keinerlei Sperre). Mit Verkauf: lifetime / aktives
     * monatliches Abo / laufender Trial.
     */
    val hasAccess: Boolean
        get() = plan != Plan.EXPIRED

    /**
     * Der konkrete Lizenzstatus. [Plan.FREE_PRIVATE] bedeutet:
     * Verkauf aus, keine Sperre.
     */
    val plan: Plan get() = when {
        // Order matters: with sales off nothing else is checked, and lifetime wins over an active
        // subscription.
        !salesEnabled      -> Plan.FREE_PRIVATE
        Store.ownsLifetime -> Plan.LIFETIME
        Store.subActive    -> Plan.MONTHLY
        trialDaysLeft > 0  -> Plan.TRIAL
        else               -> Plan.EXPIRED
    }

    /** Lesbarer Lizenzstatus. */
    fun planText(): String = when (plan) {
        Plan.FREE_PRIVATE -> tr("Private Version – alles frei")
        Plan.TRIAL        -> tr("Gratis-Test · noch {0} {1}", trialDaysLeft,
                                tr(if (trialDaysLeft == 1) "Tag" else "Tage"))
        Plan.MONTHLY      -> tr("Fenraro Pro · Monats-Abo aktiv")
        Plan.LIFETIME     -> tr("Fenraro Pro · Lifetime ✓")
        Plan.EXPIRED      -> tr("Testphase abgelaufen")
    }
}
