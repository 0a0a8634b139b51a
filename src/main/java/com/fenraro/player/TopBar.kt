/*
 * Builds the shared horizontal header bar used across screens and routes tab clicks to the
 * matching activity. build lays out the logo, a weighted spacer, the tab strip in ORDER, a second
 * spacer and a self-refreshing clock. Each tab is styled by styleTab, whose state-list background
 * uses styleTabUnderline for the activated underline. The integer constants are indices into ICONS
 * and NAMES and also the values go switches on, so all three must stay in the same order. go plays
 * a sound, starts the target activity and finishes the caller unless it is MainActivity.
 */
package com.fenraro.player

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

/** Gemeinsame Kopfzeile: Programm, Radio, Mehrfachansicht, Archiv, Einstellungen — überall gleich erreichbar. */
object TopBar {

    /**
     * Tab ids 0–8; each is an index into ICONS and NAMES and the value go dispatches on, so a new
     * id needs an entry at the same position in both lists.
     */
    const val FOR_YOU = 0
    const val LIVE = 1
    const val RADIO = 2
    const val MEDIA = 3

    const val ARCHIVE = 4
    const val EPG = 5
    const val SEARCH = 6
    const val SETTINGS = 7
    const val MULTI = 8

    /**
     * build assigns this as the bar view's tag, which lets a view tree be searched for the bar.
     */
    const val TAG = "fenraro_topbar"

    // Nav-Icons, Index = Tab-Konstante.
    val ICONS = intArrayOf(
        R.drawable.ic_nav_home,      // FOR_YOU
        R.drawable.ic_nav_live,      // LIVE
        R.drawable.ic_nav_radio,     // RADIO
        R.drawable.ic_nav_film,      // MEDIA
        R.drawable.ic_nav_archive,   // ARCHIVE
        R.drawable.ic_nav_epg,       // EPG
        R.drawable.ic_nav_search,    // SEARCH
        R.drawable.ic_nav_settings,  // SETTINGS
        R.drawable.ic_nav_multi      // MULTI
    )

    // Anzeigereihenfolge der Navigationspunkte (Indizes):
    // Live → Radio → Filme → Mehrfachansicht → Archiv → Programm → Einstellungen.
    val ORDER: List<Int> = listOf(LIVE, RADIO, MEDIA, MULTI, ARCHIVE, EPG, SETTINGS)

    // Bei jedem Zugriff neu übersetzt.
    val NAMES: List<String>
        get() = listOf(
            tr("Für dich"), tr("Live-TV"), tr("Radio"), tr("Filme & Serien"),
            tr("Archiv"), tr("Programm"), tr("Suche"), tr("Einstellungen"),
            tr("Multiview")
        )

    /** Akzent-Unterlinie unten mittig; mit [base] über der Fokus-Pille, sonst über transparentem Grund. */
    private fun styleTabUnderline(
        color: Int, ctx: Context, pill: GradientDrawable, dp: (Float) -> Int, base: Boolean
    ): Drawable {
        val bar = Ui.rounded(color, Ui.dpf(ctx, 1.5f))
        // The last layer is always the underline; base picks whether the focus pill or a fully
        // transparent layer lies under it.
        val layers = if (base) arrayOf(pill, bar) else arrayOf(ColorDrawable(0x00000000), bar)
        return LayerDrawable(layers).also {
            val idx = layers.lastIndex
            // Anchors the underline bottom-centre at 16×3 dp, lifted 1 dp off the bottom edge,
            // whatever the tab's width.
            it.setLayerGravity(idx, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            it.setLayerSize(idx, dp(16f), dp(3f))
            it.setLayerInsetBottom(idx, dp(1f))
        }
    }

    /**
     * Baut die Leiste. [active] = gerade aktiver Tab (wird als aktiviert markiert).
     */
    fun build(act: Activity, active: Int): View {
        val dp = { v: Float -> activityDp(act, v) }
        val bar = LinearLayout(act).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            clipChildren = false
        }
        // Logo links in der Season-Farbe (Akzent, wenn Seasons aus).
        val logo = TextView(act).apply {
            textSize = 20f; setTextColor(Ui.TEXT)
            val sea = Seasons.current()
            Ui.logo(this, if (sea.key == "off") Ui.accent() else sea.dot)
        }
        bar.addView(logo)
        // Equal-weight spacers before and after the tab strip share the leftover width, so the
        // strip sits centred between logo and clock.
        bar.addView(Space(act), LinearLayout.LayoutParams(0, 1, 1f))
        // Nav-Tabs in der Mitte.
        val segWrap = LinearLayout(act).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(dp(4f), dp(4f), dp(4f), dp(4f))
            clipChildren = false
        }
        // Only the seven ids in ORDER get a tab; FOR_YOU and SEARCH get none here.
        ORDER.forEach { idx ->
            val label = NAMES[idx]
            val tab = TextView(act).apply {
                contentDescription = label
                isFocusable = true; isClickable = true
                // The activated state selects the underline background and full-strength text for
                // the current tab.
                isActivated = (idx == active)
                // Icon-only tabs show no text but keep the label as contentDescription for
                // accessibility.
                text = if (idx == SEARCH || idx == SETTINGS) "" else label  // Suche/Einst. sind reine Icons
                // Clicking the already active tab does nothing, so the current screen is not
                // restarted.
                setOnClickListener { if (idx != active) go(act, idx) }
            }
            styleTab(tab, act, if (idx == SEARCH || idx == SETTINGS) ICONS[idx] else 0)
            Ui.tvFocus(tab, 1.03f)
            segWrap.addView(tab, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { marginEnd = dp(4f) })
        }
        bar.addView(segWrap)
        // rechts: Uhr
        bar.addView(Space(act), LinearLayout.LayoutParams(0, 1, 1f))
        // Uhr, alle 20 s aktualisiert.
        val clock = TextView(act).apply {
            textSize = 15f; setTextColor(Ui.TEXT); typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            val tick = object : Runnable {
                // Each run sets the time and reposts itself 20000 ms later on the view's queue;
                // the first run is queued by post.
                override fun run() { text = Ui.clockText(); postDelayed(this, 20000) }
            }; post(tick)
        }
        bar.addView(clock)
        // translationZ lifts the bar above the content below it, and a null outlineProvider means
        // no elevation shadow is cast.
        bar.setBackgroundColor(Ui.BG); bar.translationZ = Ui.dpf(act, 6f)
        bar.outlineProvider = null; bar.setPadding(0, 0, 0, dp(6f))
        bar.tag = TAG
        return bar
    }

    /**
     * Gestaltet einen Tab: Fokus = halbtransparente Pille, Aktiv = Akzent-Unterlinie,
     * optional mit Icon [iconId].
     */
    fun styleTab(t: TextView, ctx: Context, iconId: Int) {
        val dp = { v: Float -> contextDp(ctx, v) }
        t.background = StateListDrawable().also { sd ->
            val pill = Ui.rounded(if (Ui.light) 0x1A000000 else 0x2EFFFFFF, Ui.dpf(ctx, 10f))  // je nach Hell/Dunkel
            // A pure white accent (0xFFFFFFFF) is replaced by Ui.TEXT for the underline colour.
            val ac = if (Ui.accent() == 0xFFFFFFFF.toInt()) Ui.TEXT else Ui.accent()
            // StateListDrawable uses the first entry whose states all match, so the
            // focused+activated entry must come before the single-state entries and the empty
            // catch-all must be last.
            sd.addState(
                intArrayOf(android.R.attr.state_focused, android.R.attr.state_activated),
                styleTabUnderline(ac, ctx, pill, dp, true)
            )
            sd.addState(intArrayOf(android.R.attr.state_focused), pill)
            sd.addState(intArrayOf(android.R.attr.state_activated), styleTabUnderline(ac, ctx, pill, dp, false))
            sd.addState(intArrayOf(), ColorDrawable(0x00000000))
        }
        // Idle text keeps Ui.TEXT's RGB but forces alpha 0x99; e.g. TEXT 0xFFE0E0E0 gives
        // 0x99E0E0E0.
        val sel = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_focused),
                    intArrayOf(android.R.attr.state_activated), intArrayOf()),
            intArrayOf(Ui.TEXT, Ui.TEXT, (0x99000000.toInt() or (Ui.TEXT and 0x00FFFFFF)))
        )
        t.setTextColor(sel); t.textSize = 14f; t.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL); t.gravity = Gravity.CENTER
        // Icon tabs tint the icon with the same state list as the text and use 9 dp instead of 12
        // dp side padding.
        if (iconId != 0) {
            t.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0)
            t.compoundDrawableTintList = sel
            t.setPadding(dp(9f), dp(8f), dp(9f), dp(9f))
        } else t.setPadding(dp(12f), dp(8f), dp(12f), dp(9f))
    }

    /** dp → px for the bar's own sizes ([build]). */
    @JvmStatic
    fun activityDp(act: Activity, v: Float): Int = Ui.dp(act, v)

    /** dp → px for a tab's padding and underline ([styleTab]). */
    @JvmStatic
    fun contextDp(ctx: Context, v: Float): Int = Ui.dp(ctx, v)

    /**
     * Any idx outside the ids starts nothing but still finishes a non-main caller and applies the
     * fade.
     */
    fun go(act: Activity, idx: Int) {
        SoundFx.swoosh()
        when (idx) {
            // CLEAR_TOP removes activities above an existing MainActivity and SINGLE_TOP hands it
            // the intent with the tab extra instead of creating a new instance.
            FOR_YOU, LIVE, RADIO, SEARCH, MULTI -> act.startActivity(
                Intent(act, MainActivity::class.java).putExtra("tab", idx)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
            MEDIA -> act.startActivity(Intent(act, MediaActivity::class.java))
            ARCHIVE -> act.startActivity(Intent(act, ArchiveActivity::class.java))
            EPG -> {
                // With no channels the method returns here: nothing starts and the caller is not
                // finished, though the sound has already played.
                if (ChannelStore.all.isEmpty()) return
                // A current list with fewer than 8 channels is replaced by the full list before
                // the guide opens, e.g. 3 channels → all.
                if (ChannelStore.current.size < 8) ChannelStore.current = ChannelStore.all
                act.startActivity(Intent(act, EpgActivity::class.java))
            }
            SETTINGS -> act.startActivity(Intent(act, SettingsActivity::class.java))
        }
        // Finishing every caller except MainActivity means a secondary screen is replaced rather
        // than stacked when switching tabs.
        if (act !is MainActivity) act.finish()
        act.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
