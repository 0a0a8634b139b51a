package com.fenraro.player

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * Fenraro Pro: Lizenzstatus, die zwei Produkte (Lifetime und Monatlich) mit Preis,
 * Kaufen, Käufe wiederherstellen und Datenschutz. Mit dem Extra [EXTRA_BLOCKING]
 * (kein Zugang mehr) gibt es kein „Später“: erst ein Kauf führt weiter.
 */
class PaywallActivity : BaseActivity() {

    private var tv = true
    private var blocking = false
    private var leaving = false
    private lateinit var planView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Ui.immersive(this)
        tv = Ui.isTv(this)
        blocking = intent.getBooleanExtra(EXTRA_BLOCKING, false)
        val wide = tv || !Ui.isPortrait(this)

        // Akzent-Schimmer oben links.
        val (root, body) = glowPage(tv, wide, 0.15f, 0.2f, 1)

        // ---- Links: Titel, Status, Vorteile ----
        val left = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        body.addView(left, if (wide) LinearLayout.LayoutParams(0, -2, 1f) else LinearLayout.LayoutParams(-1, -2))
        left.addView(TextView(this).apply {
            textSize = if (tv) 24f else 20f; setTextColor(Ui.TEXT); Ui.logo(this)
        })
        left.addView(TextView(this).apply {
            text = if (blocking && License.plan == Plan.EXPIRED) tr("Deine Testphase ist vorbei") else tr("Fenraro Pro")
            textSize = if (tv) 38f else 28f; setTextColor(Ui.TEXT)
            typeface = Typeface.create("sans-serif-black", Typeface.NORMAL); letterSpacing = -0.03f
        }, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(if (tv) 16f else 8f) })
        planView = TextView(this).apply {
            textSize = if (tv) 17f else 15f
            setTextColor(if (Ui.accent() == 0xFFFFFFFF.toInt() && Ui.light) Ui.TEXT else Ui.accent())
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }
        left.addView(planView, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(6f) })
        for (f in listOf("Alle Sender, TV-Programm und Archiv", "Multiview, Profile und Kindersperre",
                "Saison-Themen, Töne und eigener Look", "Fernseher und Handy", "Keine Werbung")) {
            left.addView(TextView(this).apply {
                text = "✓  " + tr(f)
                textSize = if (tv) 17f else 15f; setTextColor(Ui.TEXT)
            }, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(if (tv) 10f else 7f) })
        }
        left.addView(TextView(this).apply {
            text = tr("Fenraro ist ein Player. Sender und Inhalte sind nicht enthalten – du brauchst eine eigene Playlist.")
            textSize = if (tv) 13f else 12f; setTextColor(Ui.DIM); setLineSpacing(0f, 1.2f)
        }, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(if (tv) 20f else 14f) })
        if (!License.salesEnabled) {
            left.addView(TextView(this).apply {
                text = tr("Das ist deine private Version – alles ist frei. Abo und Lifetime werden erst aktiv, wenn die App im Store ist.")
                textSize = if (tv) 13f else 12f; setTextColor(Ui.DIM); setLineSpacing(0f, 1.2f)
            }, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(8f) })
        }

        // ---- Rechts: die zwei Produkte und die Links ----
        val right = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        body.addView(right, if (wide) LinearLayout.LayoutParams(dp(if (tv) 400f else 320f), -2).apply {
            marginStart = dp(if (tv) 56f else 24f)
        } else LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(22f) })

        val prices = try { License.shop.prices() } catch (e: Exception) { emptyMap() }
        val lifetime = planCard(tr("Lifetime"), prices[Config.PRODUCT_LIFETIME] ?: Config.PRICE_LIFETIME,
            tr("einmal zahlen · für immer"), tr("Beliebt"))
        lifetime.setOnClickListener(NavClickListener(PaywallSupplier(this, 1), 3))
        right.addView(lifetime, LinearLayout.LayoutParams(-1, -2))
        val monthly = planCard(tr("Monatlich"), prices[Config.PRODUCT_MONTHLY] ?: Config.PRICE_MONTHLY,
            tr("pro Monat · jederzeit kündbar"), null)
        monthly.setOnClickListener(NavClickListener(PaywallSupplier(this, 2), 3))
        right.addView(monthly, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(12f) })

        val links = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER }
        links.addView(link(tr("Käufe wiederherstellen")).apply {
            setOnClickListener(NavClickListener(PaywallSupplier(this@PaywallActivity, 0), 4))
        })
        links.addView(link(tr("Datenschutz")).apply {
            setOnClickListener(NavClickListener(PaywallSupplier(this@PaywallActivity, 3), 4))
        }, LinearLayout.LayoutParams(-2, -2).apply { marginStart = dp(8f) })
        // Without access there is no way around the paywall.
        if (!blocking) {
            links.addView(link(tr("Später")).apply {
                setOnClickListener(NavClickListener(PaywallSupplier(this@PaywallActivity, 5), 4))
            }, LinearLayout.LayoutParams(-2, -2).apply { marginStart = dp(8f) })
        }
        right.addView(links, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(16f) })

        setContentView(root)
        update()
        right.alpha = 0f
        right.translationX = dp(24f).toFloat()
        right.animate().alpha(1f).translationX(0f).setStartDelay(80).setDuration(380).setInterpolator(Ui.EASE).start()
        lifetime.requestFocus()
    }

    override fun onResume() {
        super.onResume()
        // A purchase made elsewhere (or an expired trial) shows up when coming back.
        update()
    }

    /** Shows the current licence state. */
    private fun update() {
        if (::planView.isInitialized) planView.text = License.planText()
    }

    /**
     * Once there is access again: blocking, the start goes on where the intro would have gone;
     * otherwise the screen just closes.
     */
    private fun proceed() {
        if (leaving || !License.hasAccess) return
        leaving = true
        if (blocking) {
            startActivity(IntroActivity.nextIntent(this))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        finish()
    }

    override fun onBackPressed() {
        // Blocking: back leaves the app instead of slipping past the paywall.
        if (blocking && !License.hasAccess) finishAffinity() else super.onBackPressed()
    }

    private fun planCard(title: String, price: String, sub: String, badge: String?): LinearLayout {
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            isFocusable = true; isClickable = true
            background = Ui.focusBg(this@PaywallActivity, 22f, Ui.SURFACE, rim = Ui.STROKE)
            setPadding(dp(22f), dp(16f), dp(22f), dp(16f))
        }
        val head = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            isDuplicateParentStateEnabled = true
        }
        head.addView(TextView(this).apply {
            text = title; textSize = if (tv) 18f else 16f; setTextColor(Ui.pillText())
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            isDuplicateParentStateEnabled = true
        }, LinearLayout.LayoutParams(0, -2, 1f))
        if (badge != null) {
            head.addView(TextView(this).apply {
                text = badge; textSize = 11f; setTextColor(Ui.onAccent())
                typeface = Typeface.create("sans-serif-black", Typeface.NORMAL)
                background = Ui.rounded(Ui.accent(), Ui.dpf(this@PaywallActivity, 8f))
                setPadding(dp(8f), dp(2f), dp(8f), dp(2f))
            })
        }
        card.addView(head)
        card.addView(TextView(this).apply {
            text = price; textSize = if (tv) 30f else 26f; setTextColor(Ui.pillText())
            typeface = Typeface.create("sans-serif-black", Typeface.NORMAL)
            isDuplicateParentStateEnabled = true
        }, LinearLayout.LayoutParams(-2, -2).apply { topMargin = dp(4f) })
        card.addView(TextView(this).apply {
            text = sub; textSize = 13f; setTextColor(Ui.dimText())
            isDuplicateParentStateEnabled = true
        })
        Ui.tvFocus(card, 1.03f)
        return card
    }

    private fun link(label: String) = TextView(this).apply {
        text = label; textSize = 14f; setTextColor(Ui.pillText())
        background = Ui.pill(this@PaywallActivity, 16f)
        setPadding(dp(14f), dp(8f), dp(14f), dp(8f))
        isFocusable = true; isClickable = true
        Ui.tvFocus(this, 1.05f)
    }

    private fun dp(f: Float): Int = Ui.dp(this, f)

    companion object {
        const val EXTRA_BLOCKING = "blocking"

        /** Radius des Schimmers nach dem Layout an die Breite koppeln. */
        @JvmStatic
        fun applyGradientRadius(glow: View) {
            (glow.background as GradientDrawable).gradientRadius = glow.width * 0.6f
        }

        /** A product card was clicked: runs its purchase. */
        @JvmStatic
        fun invokePlanClick(source: Function0<*>, v: View) {
            SoundFx.tick()
            source.invoke()
        }

        /** One of the links below the cards was clicked. */
        @JvmStatic
        fun invokeLinkClick(source: Function0<*>, v: View) {
            SoundFx.tick()
            source.invoke()
        }

        @JvmStatic
        fun buyLifetime(act: PaywallActivity) {
            License.shop.buy(act, Config.PRODUCT_LIFETIME) { ok, msg -> showBuyResult(act, ok, msg) }
        }

        @JvmStatic
        fun buyMonthly(act: PaywallActivity) {
            License.shop.buy(act, Config.PRODUCT_MONTHLY) { ok, msg -> showBuyResult(act, ok, msg) }
        }

        /** The shop's answer to a purchase; a store may answer off the main thread. */
        @JvmStatic
        fun showBuyResult(act: PaywallActivity, ok: Boolean, msg: String?) {
            act.runOnUiThread {
                if (!ok) {
                    Hud.show(act, msg ?: tr("Abgebrochen"), long = true)
                    return@runOnUiThread
                }
                // The purchase is read back from the shop before access is granted.
                License.refresh {
                    act.runOnUiThread {
                        act.update()
                        Hud.show(act, msg ?: tr("Danke! Fenraro Pro ist freigeschaltet."), long = true)
                        act.proceed()
                    }
                }
            }
        }

        @JvmStatic
        fun restoreAction(act: PaywallActivity) {
            if (!License.salesEnabled) {
                Hud.show(act, tr("In der privaten Version ist kein Kauf nötig."))
                return
            }
            Hud.show(act, tr("Suche Käufe…"))
            License.refresh { act.runOnUiThread(Runnable { onRestoreResult(act) }) }
        }

        /** After the shop was asked again for this account's purchases. */
        @JvmStatic
        fun onRestoreResult(act: PaywallActivity) {
            act.update()
            if (License.plan == Plan.LIFETIME || License.plan == Plan.MONTHLY) {
                Hud.show(act, tr("Wiederhergestellt ✓"))
                act.proceed()
            } else Hud.show(act, tr("Keine Käufe für dieses Konto gefunden"))
        }

        @JvmStatic
        fun openPrivacyPolicy(act: PaywallActivity) {
            val url = Config.PRIVACY_URL
            if (url.isBlank()) {
                Hud.show(act, tr("Keine Datenschutz-Adresse eingetragen"))
                return
            }
            try {
                act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                Hud.show(act, url, long = true)
            }
        }

        /** „Später“: closes the (non-blocking) paywall. */
        @JvmStatic
        fun finishActivity(act: PaywallActivity) {
            SoundFx.swoosh()
            act.finish()
        }
    }
}
