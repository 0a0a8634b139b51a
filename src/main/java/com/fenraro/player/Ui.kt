/*
 * Holds the app's shared styling: look-dependent color palettes, rounded and ringed drawables with
 * focus state lists, dp conversion and density scaling, greeting and clock text in the chosen time
 * zone, and D-pad focus behavior. Most color values are getters that call look() on every read,
 * which in turn reads Store.look, so a changed look applies to anything styled afterwards.
 * palette() keeps only the most recently built array. The drawable builders stack rounded() into
 * ringed() and into StateListDrawables, where the order of addState calls decides which state
 * wins. themeViews walks an already built view tree and patches hard-coded colors to match the
 * current look.
 */
package com.fenraro.player

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.EditText
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Zentrales Design-System der App: Farben, gerundete Kachel-Flächen und
 * TV-D-Pad-Fokus.
 */
object Ui {
    // Markenfarben
    const val BRAND = 0xFFEBF550.toInt()
    const val BRAND_DARK = 0xFF7F8C00.toInt()
    const val BRAND_DESERT = 0xFF9C6B2E.toInt()
    const val BRAND_GREY = 0xFF919196.toInt()
    const val TILE_DARK = 0xFF1F1F23.toInt()
    const val STAR = 0xFFFFD60A.toInt()
    const val LIVE = 0xFFFF3B30.toInt()
    const val GLASS = 0xCC141418.toInt()
    const val WHITE = 0xFFFFFFFF.toInt()
    const val BLACK = 0xFF000000.toInt()

    private val darkPalette = intArrayOf(
        0xFF0D3B26.toInt(), 0xFF5A0E1A.toInt(), 0xFF1E1756.toInt(), 0xFF4A0A33.toInt(),
        0xFF0A2A4F.toInt(), 0xFF3D2405.toInt(), 0xFF0E3A3A.toInt(), 0xFF3A0E4A.toInt(),
    )

    // Glow-Farbe je Kanalname: derselbe Name ergibt immer dieselbe Farbe.
    private val glowPalette = intArrayOf(
        0xFF1F9D5C.toInt(), 0xFFD0142F.toInt(), 0xFF4B32C3.toInt(), 0xFFE4007C.toInt(),
        0xFF0A6CFF.toInt(), 0xFFE08A1A.toInt(), 0xFF1BA3A3.toInt(), 0xFF9B3BD6.toInt(),
    )
    /**
     * Maps the name through idx, which masks the hash's sign bit and takes the result modulo
     * darkPalette.size. Both palettes have eight entries, so the index fits glowPalette. Example:
     * a hashCode of -5 masks to 2147483643, and 2147483643 % 8 = 3.
     */
    fun channelGlow(name: String): Int =
        glowPalette[idx(name)]

    /** Gerundetes Rechteck; Kontur nur bei strokeDp > 0. */
    fun rounded(color: Int, radiusDp: Float, strokeDp: Int = 0, strokeColor: Int = 0): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // cornerRadius is taken in pixels, so callers such as pill and focusBg convert with
            // dpf before passing the radius.
            cornerRadius = radiusDp
            setColor(color)
            if (strokeDp > 0) setStroke(strokeDp, strokeColor)
        }

    /**
     * Volatile, so a typeface stored by one thread is visible to others reading the cache.
     */
    @Volatile
    private var brandFace: Typeface? = null

    /**
     * Marken-Schrift aus R.font.fenraro_display; lässt sie sich nicht laden,
     * sans-serif-black kursiv. Einmal geladen, dann gecacht.
     */
    fun brandTypeface(ctx: Context): Typeface {
        brandFace?.let { return it }
        // runCatching turns any exception from the font call into null. A null result from either
        // branch then drops through to the sans-serif-black italic fallback.
        val f = runCatching {
            val app = ctx.applicationContext
            // A restricted application context skips the font call entirely and goes straight to
            // the fallback.
            if (!app.isRestricted) ResourcesCompat.getFont(app, R.font.fenraro_display) else null
        }.getOrNull() ?: Typeface.create("sans-serif-black", Typeface.ITALIC)
        // The fallback is cached as well, so a failed load is not retried while the object lives.
        brandFace = f
        return f
    }

    val midnight: Boolean get() = false

    // Marken-Schriftzug: Neigung und X-Streckung.
    const val BRAND_SKEW = -0.17f
    const val BRAND_SCALE_X = 1.07f

    // Gemeinsame Ease-out-Kurve (0.2,0,0,1).
    val EASE = PathInterpolator(0.2f, 0f, 0f, 1f)

    // Gültige Looks; alles andere fällt auf "oled" zurück.
    private val LOOK_KEYS = setOf("oled", "light", "desert")
    // Zuletzt gebaute Palette samt Key, damit nicht bei jedem Zugriff neu gebaut wird.
    @Volatile private var palCache: Pair<String, IntArray>? = null

    /**
     * This is a getter, so tr() runs on every access and the names follow the current language.
     * The first entry's color equals BRAND.
     */
    val ACCENTS: List<Pair<String, Int>> get() = listOf(
        Pair(tr("Fenraro-Gelb"), 0xFFEBF550.toInt()),
        Pair(tr("Blau"),       0xFF0A84FF.toInt()),
        Pair(tr("Indigo"),     0xFF6E6AF0.toInt()),
        Pair(tr("Türkis"),     0xFF40C8E0.toInt()),
        Pair(tr("Mint"),       0xFF34D399.toInt()),
        Pair(tr("Koralle"),    0xFFFF6B5E.toInt()),
        Pair(tr("Bernstein"),  0xFFF5A524.toInt()),
        Pair(tr("Rosé"),       0xFFFF7EB3.toInt()),
        Pair(tr("Weiß"), 0xFFFFFFFF.toInt()),
    )

    /**
     * Also rebuilt on every access for translation. Only the three keys in LOOK_KEYS are offered,
     * in the order dark, desert, light.
     */
    val LOOKS: List<Pair<String, String>> get() = listOf(
        Pair("oled", tr("Dunkel")),
        Pair("desert", tr("Wüste")),
        Pair("light", tr("Hell")),
    )
    /**
     * Keys without a case, including unknown ones, get the oled description.
     */
    fun lookNote(key: String): String = when (key) {
        "light" -> tr("Weiß & Hellgrau")
        "midnight" -> tr("Tiefes Nachtblau")
        "forest" -> tr("Dunkles Grün")
        "dusk" -> tr("Sanfter dunkler Verlauf")
        "plum" -> tr("Dunkles Violett")
        "desert" -> tr("Beige & Braun")
        else -> tr("Schwarz & Dunkelgrau")     // oled
    }

    fun isTv(ctx: Context): Boolean {
        // Checked first: a UI mode of type television is enough on its own.
        val modeType = (ctx.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)?.currentModeType
        if (modeType == Configuration.UI_MODE_TYPE_TELEVISION) return true
        val pm = ctx.packageManager
        // Without the television mode, the leanback feature or the vendor TV feature string also
        // counts as TV.
        return pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
                pm.hasSystemFeature("amazon.hardware.fire_tv")
    }

    fun isPortrait(ctx: Context): Boolean =
        ctx.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    /** Randloses Vollbild über den Insets-Controller der jeweiligen API-Stufe. */
    fun immersive(act: Activity) {
        WindowCompat.setDecorFitsSystemWindows(act.window, false)
        val insets = WindowInsetsControllerCompat(act.window, act.window.decorView)
        insets.hide(WindowInsetsCompat.Type.systemBars())
        insets.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    fun look(): String {
        // Store.look may hold any string. Values outside LOOK_KEYS fall back to oled here, so
        // every getter that uses look() sees a supported key.
        val s = Store.look
        return if (s in LOOK_KEYS) s else "oled"
    }

    // Vorzeichenbit ausmaskiert, damit negative hashCodes keinen negativen Index ergeben.
    private fun idx(s: String) = (s.hashCode() and 0x7FFFFFFF) % darkPalette.size
    // Fünf Farben je Look: 0=App-Hintergrund, 1=Karte, 2=hoch, 3=Fokus, 4=Topbar
    private fun paletteOf(key: String): IntArray {
        // Each array has exactly five entries in the order noted above. The last entry is the
        // background color at alpha 0xF5, used for the top bar. Keys not listed get a neutral dark
        // set.
        return when (key) {
            "oled" -> intArrayOf(0xFF000000.toInt(), 0xFF0F0F11.toInt(), 0xFF1A1A1D.toInt(),
                0xFF2A2A2E.toInt(), 0xF5000000.toInt())          // OLED dunkel
            "dusk" -> intArrayOf(0xFF15161B.toInt(), 0xFF1F2026.toInt(), 0xFF2A2B33.toInt(),
                0xFF393A44.toInt(), 0xF515161B.toInt())          // Dämmerung
            "light" -> intArrayOf(0xFFF3F3F5.toInt(), 0xFFFFFFFF.toInt(), 0xFFE7E7EB.toInt(),
                0xFFD6D6DC.toInt(), 0xF5F3F3F5.toInt())         // Hell
            "midnight" -> intArrayOf(0xFF0A1020.toInt(), 0xFF131B30.toInt(), 0xFF1D2742.toInt(),
                0xFF2B3759.toInt(), 0xF50A1020.toInt())          // Mitternacht
            "plum" -> intArrayOf(0xFF160E1D.toInt(), 0xFF21162B.toInt(), 0xFF2E203A.toInt(),
                0xFF402E50.toInt(), 0xF5160E1D.toInt())          // Pflaume
            "forest" -> intArrayOf(0xFF0B1512.toInt(), 0xFF13211C.toInt(), 0xFF1C2F28.toInt(),
                0xFF294339.toInt(), 0xF50B1512.toInt())          // Wald
            "desert" -> intArrayOf(0xFFEEE5D6.toInt(), 0xFFF8F2E8.toInt(), 0xFFE3D5BF.toInt(),
                0xFFD2BEA1.toInt(), 0xF5EEE5D6.toInt())          // Wüste
            else -> intArrayOf(0xFF0D0D0F.toInt(), 0xFF19191C.toInt(), 0xFF242428.toInt(),
                0xFF323237.toInt(), 0xF50D0D0F.toInt())
        }
    }

    fun palette(key: String = look()): IntArray {
        // This is a one-entry cache. A repeated key returns the same array instance, so callers
        // must treat it as read-only. A different key replaces the cached pair.
        palCache?.let { if (it.first == key) return it.second }
        val p = paletteOf(key)
        palCache = Pair(key, p)
        return p
    }

    // Jeder Zugriff liest den aktuellen Look.
    val BG get() = palette()[0]
    /**
     * Like BG, each of these does a fresh palette() lookup, so reading them after Store.look
     * changes yields the new look's colors.
     */
    val SURFACE get() = palette()[1]
    val SURFACE_HI get() = palette()[2]
    val SURFACE_FOCUS get() = palette()[3]
    val BAR get() = palette()[4]
    /**
     * desert is tested before light because light is also true for desert. The same order holds in
     * every getter below.
     */
    val STROKE get() = when {
        desert -> 0x263A2A1E
        light -> 0x1F000000
        else -> 0x24FFFFFF
    }
    val FIELD get() = if (desert) 0xFFFBF7F0.toInt() else if (light) 0xFFFFFFFF.toInt() else 0x4D000000
    val DIM get() = if (desert) 0xFF8A7360.toInt() else if (light) 0xFF6E6E73.toInt() else 0xFF8E8E93.toInt()
    val TEXT get() = if (desert) 0xFF3A2A1E.toInt() else if (light) 0xFF1C1C1E.toInt() else 0xFFF5F5F7.toInt()
    val HINT get() = if (desert) 0x803A2A1E.toInt() else if (light) 0x73000000 else 0x66FFFFFF
    val DIALOG get() = if (desert) 0xFAF8F2E8.toInt() else if (light) 0xFAFFFFFF.toInt() else 0xF219191C.toInt()
    val OVERLAY get() = if (desert) 0x0F3A2A1E else if (light) 0x0D000000 else 0x0FFFFFFF

    /** Endfarbe des Hintergrund-Verlaufs; 0 = einfarbig. */
    fun gradientEnd(key: String = look()): Int = when (key) {
        "midnight" -> 0xFF04060C.toInt()
        "forest" -> 0xFF040807.toInt()
        "dusk" -> 0xFF060608.toInt()
        "plum" -> 0xFF08050B.toInt()
        else -> 0
    }

    /** Hintergrund des Looks: einfarbig oder Verlauf zur Endfarbe aus gradientEnd(). */
    fun backdrop(key: String = look()): Drawable {
        // The default key comes from look(), which only yields oled, light or desert. None of
        // these has a gradient end, so a gradient appears only when another key is passed
        // explicitly.
        val c = palette(key)[0]; val e = gradientEnd(key)
        // The three evenly spread stops c, c, e keep the top half solid and fade to the end color
        // over the bottom half.
        return if (e == 0) ColorDrawable(c)
        else GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(c, c, e))
    }

    // Akzentfarbe je Look.
    fun accent(): Int = Store.accent.let { if (it != BRAND) it else
        if (desert) BRAND_DESERT else if (light) BRAND_DARK else BRAND }
    /** Lesbare Schriftfarbe auf dem Akzent. */
    fun onAccent(): Int = onColor(accent())

    /** Schwarz auf hellen, Weiß auf dunklen Farben (gewichtete Helligkeit). */
    fun onColor(color: Int): Int =
        if (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114 > 150.0) BLACK else WHITE

    /** Fokusfläche je Look und die passende Schrift darauf. */
    val FOCUS_BG: Int get() = if (desert) 0xFF4A3527.toInt() else if (light) 0xFF1C1C1E.toInt() else WHITE
    /**
     * FOCUS_FG is the text color meant for FOCUS_BG: black on the white dark-look focus, and white
     * on the near-black light-look focus.
     */
    val FOCUS_FG: Int get() = if (desert) 0xFFF8F2E8.toInt() else if (light) WHITE else BLACK

    /** Fokusring: Akzent, außer er gleicht der Fokusfläche. */
    fun ringColor(): Int {
        val accent = accent()
        // If the accent matched the focus fill, the ring would vanish against it, so the focus
        // text color is used instead.
        return if (accent == FOCUS_BG) FOCUS_FG else accent
    }

    /**
     * Pille: Fokus = volle Fokusfläche, Aktiv = gefüllte Fläche, Ruhe = transparent.
     */
    fun pill(ctx: Context, radiusDp: Float = 14f, secondary: Boolean = false): StateListDrawable {
        val r = dpf(ctx, radiusDp)
        // Secondary pills ignore the look: they always use a white focus fill and a fixed dark
        // grey activated fill.
        val fokus = if (secondary) WHITE else FOCUS_BG
        val aktiv = if (secondary) 0xFF2C2C2E.toInt() else SURFACE_HI
        return StateListDrawable().apply {
            // StateListDrawable picks the first matching entry. A focused and activated pill
            // therefore shows the focus fill, and the activated fill shows only without focus.
            addState(intArrayOf(android.R.attr.state_focused), rounded(fokus, r))
            addState(intArrayOf(android.R.attr.state_activated), rounded(aktiv, r))

            // The empty state set matches everything, so it must stay last. Color 0 is fully
            // transparent.
            addState(intArrayOf(), rounded(0, r))
        }
    }

    /**
     * With lifted set, fixed greys are used whatever the look. Otherwise the focused color depends
     * on the look and the resting color is DIM. Focused is listed first because ColorStateList
     * also takes the first match.
     */
    fun dimText(lifted: Boolean = false): ColorStateList =
        ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
            if (lifted) intArrayOf(0xFF6E6E73.toInt(), 0xFF8E8E93.toInt())
            else intArrayOf(if (desert) 0xFFCDBBA3.toInt() else if (light) 0xFFAEAEB2.toInt() else 0xFF6E6E73.toInt(), DIM))

    // Schriftfarbe der Pille: fokussiert und in Ruhe.
    fun pillText(secondary: Boolean = false): ColorStateList =
        ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
            if (secondary) intArrayOf(BLACK, 0xFFF5F5F7.toInt()) else intArrayOf(FOCUS_FG, TEXT))

    // Ring: äußere Fläche in Ringfarbe, darauf um `inset` eingerückt die Füllung.
    fun ringed(fill: Int, radius: Float, inset: Int, ringColor: Int): Drawable {
        // The inner radius shrinks by the inset so both curves stay concentric, and coerceAtLeast
        // keeps it from going negative. Example: a radius of 36 px and an inset of 5 px give an
        // inner radius of 31 px.
        val rings = LayerDrawable(arrayOf(rounded(ringColor, radius), rounded(fill, (radius - inset).coerceAtLeast(0f))))
        // Only layer 1, the fill, is inset on all four sides. This leaves an inset-wide band of
        // the ring color visible around it.
        rings.setLayerInset(1, inset, inset, inset, inset)
        return rings
    }

    // Fokus = Fokusfläche; mit `active` zusätzlich Ring für fokussiert+aktiv und aktiv.
    // Ruhe = Füllung `bg`, optional mit 1dp-Kontur `rim`.
    fun focusBg(ctx: Context, radiusDp: Float, bg: Int, active: Boolean = false, rim: Int = 0): StateListDrawable {
        val r = dpf(ctx, radiusDp)
        // The ring width is 2 dp in pixels. Example: at density 2.625, 5.25 + 0.5 = 5.75 truncates
        // to 5 px.
        val border = dp(ctx, 2f)
        return StateListDrawable().apply {
            if (active) {
                // The combined focused+activated entry must come before the plain focused one, or
                // the first-match rule would never reach it.
                addState(intArrayOf(android.R.attr.state_focused, android.R.attr.state_activated),
                    ringed(FOCUS_BG, r, border, ringColor()))
                addState(intArrayOf(android.R.attr.state_focused), rounded(FOCUS_BG, r))
                // Activated without focus keeps the resting fill and adds an accent ring. The ring
                // switches to TEXT when the accent is white on a light look.
                addState(intArrayOf(android.R.attr.state_activated),
                    ringed(bg, r, border, if (accent() == Color.WHITE && light) TEXT else accent()))
            } else {
                addState(intArrayOf(android.R.attr.state_focused), rounded(FOCUS_BG, r))
            }
            // In the resting state, a non-zero rim adds a 1 dp outline in that color; a rim of 0
            // means no outline.
            addState(intArrayOf(), if (rim != 0) rounded(bg, r, dp(ctx, 1f), rim) else rounded(bg, r))
        }
    }

    /**
     * The name is not used: the result is white in light looks and SURFACE otherwise.
     */
    fun channelColor(name: String): Int = if (light) WHITE else SURFACE

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. Example: 14 dp at density 2.625
     * gives 36.75 + 0.5 = 37.25, so 37 px.
     */
    fun dp(ctx: Context, dp: Float): Int =
        (dp * ctx.resources.displayMetrics.density + 0.5f).toInt()

    fun dpf(ctx: Context, dp: Float): Float =
        dp * ctx.resources.displayMetrics.density

    /** Begrüßung mit Namen, falls eingeschaltet und ein Name gesetzt ist. */
    fun greeting(): String {
        // Returns an empty string when greetings are off or the stored name is blank after
        // trimming.
        if (!Store.greetOn) return ""
        val name = Store.greetName.trim()
        if (name.isEmpty()) return ""
        return greetingFor(name)
    }

    fun greetingFor(name: String): String {
        // Saison-Gruß hat Vorrang vor der Tageszeit.
        Seasons.current().greeting?.let { return "$it, $name" }
        // A non-null seasonal greeting has already returned by this point. The hour comes from a
        // calendar in the chosen time zone, not the device default.
        val hour = Calendar.getInstance(tz()).get(Calendar.HOUR_OF_DAY)
        // The ranges cover 0..23 without gaps: 5–10 morning, 11–16 day, 17–22 evening, and 23 plus
        // 0–4 fall to the night greeting. Example: 16:59 gives hour 16, which is still the day
        // greeting.
        val base = when (hour) {
            in 5..10 -> tr("Guten Morgen")
            in 11..16 -> tr("Guten Tag")
            in 17..22 -> tr("Guten Abend")
            else -> tr("Gute Nacht")
        }
        return "$base, $name"
    }

    /** Zeigt nur, was der Nutzer angeschaltet hat: Datum, Uhr — oder beides. */
    fun clockText(now: Date = Date()): String {
        val parts = ArrayList<String>(2)
        // The date pattern itself passes through tr(), so each language can supply its own layout.
        // The replace only touches a period directly before a comma.
        if (Store.showDate) {
            // „Mo.,“ → „Mo,“
            parts += fmt(tr("EE, d. MMM")).format(now).replace(".,", ",")
        }
        if (Store.showClock) parts += hm().format(now)
        // With both switches off the result is an empty string. With both on, the parts are joined
        // by a spaced middle dot.
        return parts.joinToString("  ·  ")
    }

    /** Uhrzeit-Format: 24h oder „h:mm a“, immer in der gewählten Zeitzone. */
    fun hm(): SimpleDateFormat =
        if (Store.clock24) fmt("HH:mm")
        else SimpleDateFormat("h:mm a", Locale.US).apply {
            // The 12-hour format is pinned to Locale.US, so the marker is always AM or PM. The
            // 24-hour format uses the app locale through fmt.
            timeZone = tz()
        }

    /**
     * Returns a new instance on every call, so no SimpleDateFormat, a class that is not
     * thread-safe, is shared.
     */
    fun fmt(pattern: String): SimpleDateFormat =
        SimpleDateFormat(pattern, Localizer.locale).apply {
            timeZone = tz()
        }

    /** Gewählte Zeitzone; leer oder unbekannt = Gerätezeitzone. */
    fun tz(): TimeZone {
        val id = Store.timeZone
        // A blank stored ID skips the lookup and uses the device's default zone.
        if (!id.isBlank()) {
            // An ID the platform doesn't know gives GMT, which is not the zone asked for.
            TimeZone.getTimeZone(id).takeIf { it.id == id }?.let { return it }
        }
        return TimeZone.getDefault()
    }

    /** Marken-Logo als linkes Compound-Drawable in Höhe der Schrift. */
    fun logo(tv: TextView, color: Int = accent(), onDark: Boolean = !light) {
        // onDark defaults to !light, so dark looks get the regular logo and light or desert looks
        // get the dark variant.
        val res = if (onDark) R.drawable.fenraro_logo else R.drawable.fenraro_logo_dark
        // If the resource cannot be loaded, the TextView is left untouched.
        val d = tv.context.getDrawable(res) ?: return
        val h = (tv.textSize * 0.92f).toInt().coerceAtLeast(1)
        // The width keeps the drawable's aspect ratio, and clamping the height to at least 1
        // avoids dividing by zero. Example: a text size of 40 px gives h = 36, and a 200×50
        // drawable then gets w = 144.
        val w = (h.toFloat() * d.intrinsicWidth / d.intrinsicHeight.coerceAtLeast(1)).toInt()
        d.setBounds(0, 0, w, h)
        // The text is cleared so the logo stands alone, and the content description gives screen
        // readers a label in its place.
        tv.text = ""
        tv.contentDescription = "Fenraro IPTV Player"
        tv.includeFontPadding = false
        tv.compoundDrawablePadding = 0
        tv.setCompoundDrawables(d, null, null, null)
    }

    /** Verkleinert die Dichte des Kontexts um sizeFactor(); bei Fehlern bleibt `base`. */
    fun scaled(base: Context): Context {
        val factor = try { sizeFactor(base) } catch (e: Throwable) { 1f }
        // Only size 2 yields exactly 1f, so it passes the original context through. The 0.999
        // margin absorbs float rounding.
        if (factor >= 0.999f) return base
        return try {
            val cfg = base.resources.configuration
            val out = Configuration(cfg)
            val dpi = if (cfg.densityDpi <= 0) base.resources.displayMetrics.densityDpi.toFloat() else cfg.densityDpi.toFloat()
            // Example: a factor of 0.87 at 320 dpi gives 278 dpi. coerceAtLeast keeps the target
            // at 100 dpi or more.
            val target = (factor * dpi).toInt().coerceAtLeast(100)
            // The dp sizes grow by the same ratio, so the screen size in pixels stays the same.
            // Example: 320/278 ≈ 1.151 turns 960 dp into 1105 dp.
            val ratio = dpi / target
            out.densityDpi = target
            // Zero means undefined for these fields, so undefined sizes are left as they are.
            if (cfg.screenWidthDp > 0) out.screenWidthDp = (cfg.screenWidthDp * ratio).toInt()
            if (cfg.screenHeightDp > 0) out.screenHeightDp = (cfg.screenHeightDp * ratio).toInt()
            if (cfg.smallestScreenWidthDp > 0) out.smallestScreenWidthDp = (cfg.smallestScreenWidthDp * ratio).toInt()
            base.createConfigurationContext(out)
        } catch (e: Throwable) {
            // If building the configuration context fails, the unscaled base context is returned.
            base
        }
    }

    /** Skalierung je UI-Größe (0 = klein, 2 = voll); auf TV etwas kleiner. */
    fun sizeFactor(ctx: Context): Float {
        // If TV detection throws, the smaller TV factors are used.
        val tv = try { isTv(ctx) } catch (e: Throwable) { true }
        // A uiSize of 0 is small and 2 is full size. Every other value, including out-of-range
        // ones, gets the medium factor.
        return when (Store.uiSize) {
            0 -> if (tv) 0.78f else 0.85f
            2 -> 1f
            else -> if (tv) 0.87f else 0.93f
        }
    }

    /** Passt fest verdrahtete Hintergründe und Textfarben rekursiv an den Look an. */
    fun themeViews(v: View) {
        val bg = v.background
        // Only these two hard-coded backdrop colors are replaced by BG. Other ColorDrawables and
        // non-color backgrounds stay as they are.
        if (bg is ColorDrawable && (bg.color == 0xFF05060A.toInt() || bg.color == 0xFF0B0B0F.toInt())) {
            v.setBackgroundColor(BG)
        }
        // Text is recolored only in the light and desert looks. Stateful color lists are skipped
        // because they already carry their own focus colors.
        if (light && v is TextView && !v.textColors.isStateful) {
            val c = v.currentTextColor
            val alpha = Color.alpha(c)
            val red = Color.red(c)
            val green = Color.green(c)
            val blue = Color.blue(c)
            // Near-white text is treated as primary text. Example: 0x99FFFFFF keeps its alpha 0x99
            // and takes TEXT's RGB, giving 0x991C1C1E in the light look.
            if (red > 200 && green > 200 && blue > 200) {
                // Helle Schrift bekommt die Textfarbe, Alpha bleibt erhalten.
                v.setTextColor((TEXT and 0xFFFFFF) or (alpha shl 24))
            } else if (red in 120..160 && green in 120..160 && blue in 120..160) {
                // Text whose channels all sit in the 120–160 band becomes DIM. Other colors are
                // left alone.
                v.setTextColor(DIM)
            }
            if (v is EditText) v.setHintTextColor(HINT)
        }
        // Recursion stops at SeasonView, so its children keep their own backgrounds and text
        // colors.
        if (v is ViewGroup && v !is SeasonView) {
            for (i in 0 until v.childCount) themeViews(v.getChildAt(i))
        }
    }

    /** D-Pad-Fokus: optional skalieren, Tick-Ton beim Fokussieren, Callback melden. */
    fun tvFocus(v: View, scale: Float, onChange: ((Boolean) -> Unit)? = null) {
        // setOnFocusChangeListener replaces any focus listener already set on the view.
        v.setOnFocusChangeListener { view, hasFocus ->
            if (scale != 1f) {
                // Cancelling first keeps a quick focus change from leaving the view at a
                // half-finished scale. Growing takes 150 ms and shrinking back to 1 takes 120 ms,
                // both using EASE.
                view.animate().cancel()
                view.animate().scaleX(if (hasFocus) scale else 1f).scaleY(if (hasFocus) scale else 1f)
                    .setDuration(if (hasFocus) 150L else 120L).setInterpolator(EASE).start()
            }
            // The tick plays only when focus is gained. The callback runs for both gain and loss,
            // after the animation has started.
            if (hasFocus) SoundFx.tick()
            onChange?.invoke(hasFocus)
        }
    }

    // Hell gilt für „light“ und „desert“.
    val light: Boolean get() = look() == "light" || look() == "desert"
    /**
     * light and desert each call look() afresh, so a look change applies on the next read. desert
     * being true implies that light is true as well.
     */
    val desert: Boolean get() = look() == "desert"
}
