/*
 * Shows a language picker: a left column with a wordmark, a headline and a subtitle, and a right
 * column with one focusable pill for each entry in Localizer.LANGS, where the current language is
 * ticked. The starting language is the stored one or, when nothing is stored,
 * Localizer.deviceGuess(). Focusing a pill cross-fades the headline to that language's texts from
 * TITLE. choose is reached from onRowClick, and from Back on first launch. It acts once per
 * instance, saves the code to Store.language, and then goes to the intro, restarts the task, or
 * finishes.
 */
package com.fenraro.player

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * Sprache waehlen. Beim ersten Start geht es danach zum Intro weiter.
 */
class LanguageActivity : BaseActivity() {

    /**
     * Shared easing curve, used by the list slide-in and by the headline fade-back in applyTexts.
     */
    private val ease = PathInterpolator(0.2f, 0f, 0f, 1f)
    /**
     * Assigned in onCreate before the first setTexts call, so setTexts and applyTexts must not run
     * earlier.
     */
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    /**
     * True when the screen opens on first launch; it sends choose to the intro and turns Back into
     * a choice.
     */
    private var first = false
    /**
     * Guard so choose acts only once; without it, a second click could start the follow-up
     * activities twice.
     */
    private var done = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Ui.immersive(this)
        // A missing extra reads as false, which means the screen was opened from elsewhere.
        first = intent.getBooleanExtra(EXTRA_FIRST, false)
        val tv = Ui.isTv(this)
        // An empty stored language means no choice has been made yet, so the device guess is
        // preselected; this code picks the ticked pill, the first texts and the TV focus target.
        val current = if (Store.language.isEmpty()) Localizer.deviceGuess() else Localizer.lang

        val root = FrameLayout(this)
        root.background = Ui.backdrop()

        // Akzent-Schimmer oben rechts.
        val glow = View(this)
        val gd = GradientDrawable()
        gd.gradientType = GradientDrawable.RADIAL_GRADIENT
        // Puts the gradient centre at 85% of the width and 25% of the height, which is the upper
        // right.
        gd.setGradientCenter(0.85f, 0.25f)
        // Keeps the accent's RGB and replaces its alpha with 0x38, fading to fully transparent;
        // for example, 0xFF3366CC becomes 0x383366CC.
        gd.colors = intArrayOf((Ui.accent() and 0xFFFFFF or 0x38000000), 0x00000000)
        glow.background = gd
        root.addView(
            glow,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // Radius nach dem Layout an die Breite koppeln.
        glow.post(ViewActionRunnable(glow, 0))

        val scroll = ScrollView(this)
        // Stretches the row to the viewport height when the content is shorter, so the row's
        // CENTER_VERTICAL can centre both columns.
        scroll.isFillViewport = true
        scroll.isVerticalScrollBarEnabled = false
        root.addView(
            scroll,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )

        val row = LinearLayout(this)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        // TV uses wider padding, 72/40 dp, against 32/18 dp elsewhere.
        row.setPadding(
            if (tv) dp(72f) else dp(32f), if (tv) dp(40f) else dp(18f),
            if (tv) dp(72f) else dp(32f), if (tv) dp(40f) else dp(18f)
        )
        scroll.addView(
            row,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )

        // ---- Linke Seite: Wortmarke + grosse Zeile, die sich beim
        // Wechseln der Auswahl cross-fadet. ----
        val left = LinearLayout(this)
        left.orientation = LinearLayout.VERTICAL
        // Zero width with weight 1 lets the left column take whatever width the fixed-width list
        // and its margin leave.
        row.addView(left, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        val logo = TextView(this).apply {
            textSize = if (tv) 26f else 20f
            setTextColor(Ui.TEXT)
            Ui.logo(this)
        }
        left.addView(logo)

        titleView = TextView(this).apply {
            textSize = if (tv) 44f else 30f
            setTextColor(Ui.TEXT)
            typeface = Typeface.create("sans-serif-black", Typeface.NORMAL)
            letterSpacing = -0.03f
        }
        left.addView(
            titleView,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = dp(if (tv) 18f else 8f)
            }
        )

        subtitleView = TextView(this).apply {
            textSize = if (tv) 17f else 14f
            setTextColor(Ui.DIM)
            setLineSpacing(0f, 1.25f)
        }
        left.addView(
            subtitleView,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = dp(if (tv) 12f else 6f)
            }
        )

        // Initiale Texte ohne Animation setzen.
        setTexts(current, animate = false)

        // ---- Rechte Seite: die Sprach-Pills. ----
        val listCol = LinearLayout(this)
        listCol.orientation = LinearLayout.VERTICAL
        // The list column has a fixed width: 420 dp on TV and 300 dp otherwise.
        val listLp = LinearLayout.LayoutParams(
            dp(if (tv) 420f else 300f), ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { marginStart = dp(if (tv) 56f else 24f) }
        row.addView(listCol, listLp)

        var selectedRow: View? = null
        // Each triple gives the code, the name and the subtitle, in langRow's parameter order.
        Localizer.LANGS.forEachIndexed { i, lang ->
            val r = langRow(lang.first, lang.second, lang.third, lang.first == current, tv)
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(if (tv) 72f else 60f))
            // Spacing goes only between pills, not above the first one.
            if (i > 0) lp.topMargin = dp(10f)
            listCol.addView(r, lp)
            // Stays null when current matches no entry in LANGS.
            if (lang.first == current) selectedRow = r
        }

        // Einblenden: Liste fadet ein und gleitet von rechts an ihren Platz.
        listCol.alpha = 0f
        // The list starts 24 dp to the right and transparent, then slides in after an 80 ms delay
        // over 380 ms.
        listCol.translationX = dp(24f).toFloat()
        listCol.animate().alpha(1f).translationX(0f).setStartDelay(80)
            .setDuration(380).setInterpolator(ease).start()

        setContentView(root)
        // On TV, focus goes to the selected pill or else the first pill; the safe call covers an
        // empty list, where getChildAt(0) returns null.
        if (tv) (selectedRow ?: listCol.getChildAt(0))?.requestFocus()
    }

    /**
     * Eine Sprach-Pille: Buchstaben-Chip + Name + Untertitel + Haken bei
     * der aktuellen Wahl.
     */
    private fun langRow(
        code: String, name: String, sub: String, selected: Boolean, tv: Boolean
    ): View {
        // One corner radius shared by both background states.
        val r = Ui.dpf(this, 20f)
        val row = LinearLayout(this)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(dp(22f), 0, dp(20f), 0)
        row.isFocusable = true
        row.isClickable = true
        // A StateListDrawable uses the first state that matches, so the focused entry must come
        // before the empty catch-all, or the catch-all would always win.
        row.background = StateListDrawable().apply {
            addState(
                intArrayOf(android.R.attr.state_focused),
                Ui.rounded(Ui.FOCUS_BG, r)
            )
            addState(
                intArrayOf(),
                Ui.rounded(Ui.SURFACE, r, dp(1f), if (selected) Ui.accent() else Ui.STROKE)
            )
        }

        // Kreis-Chip mit dem Sprachcode.
        val chip = TextView(this).apply {
            // For example, "de" is shown as "DE".
            text = code.uppercase()
            textSize = 13f
            gravity = Gravity.CENTER
            typeface = Typeface.create("sans-serif-black", Typeface.NORMAL)
            setTextColor(Ui.onAccent())
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Ui.accent())
            }
        }
        row.addView(chip, LinearLayout.LayoutParams(dp(36f), dp(36f)))

        val textCol = LinearLayout(this)
        textCol.orientation = LinearLayout.VERTICAL
        // Passes the row's focused state down to the children, so state-dependent colours such as
        // the tick's follow the row's focus.
        textCol.isDuplicateParentStateEnabled = true
        val nm = TextView(this).apply {
            this.text = name
            textSize = if (tv) 19f else 16f
            setTextColor(Ui.pillText())
            isDuplicateParentStateEnabled = true
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            // One line with an end ellipsis keeps long names within the row's fixed height.
            isSingleLine = true
            ellipsize = TextUtils.TruncateAt.END
        }
        textCol.addView(nm)
        // The second line is added only when the subtitle differs from the name.
        if (sub != name) {
            val s = TextView(this).apply {
                this.text = sub
                textSize = if (tv) 13f else 12f
                setTextColor(Ui.dimText())
                isDuplicateParentStateEnabled = true
                isSingleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }
            textCol.addView(s)
        }
        row.addView(
            textCol,
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = dp(16f) }
        )

        if (selected) {
            val tick = TextView(this).apply {
                this.text = "✓"
                textSize = 18f
                isDuplicateParentStateEnabled = true
                setTextColor(
                    ColorStateList(
                        arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
                        intArrayOf(
                            Ui.FOCUS_FG,
                            if (Ui.accent() == Color.WHITE) Ui.TEXT else Ui.accent()
                        )
                    )
                )
            }
            row.addView(tick)
        }
        // Focus changes are forwarded to onSelectionRequest, which reacts only to gaining focus.
        Ui.tvFocus(row, 1.03f) { f -> onSelectionRequest(this, code, f) }
        row.setOnClickListener(AdapterClickListener(this, 5, code))
        return row
    }

    /** Texte cross-fadet umstellen, wenn sich die Auswahl aendert. */
    private fun setTexts(code: String, animate: Boolean) {
        // An unknown code falls back to the English texts.
        val spec = TITLE[code] ?: TITLE.getValue("en")
        val t = spec.first
        val s = spec.second
        // The first call, or an empty headline, sets the texts directly without fading.
        if (!animate || titleView.text.isNullOrEmpty()) {
            titleView.text = t
            subtitleView.text = s
            return
        }
        // Refocusing a pill whose headline is already shown must not flicker; a fade still running
        // towards another pill's text is dropped and the headline comes back.
        if (titleView.text.toString() == t) {
            titleView.animate().cancel(); titleView.animate().alpha(1f).setDuration(160).start(); return
        }
        // Cancelling the running fade stops its end action, so stale texts from an earlier focus
        // are never applied.
        titleView.animate().cancel()
        // Fades out over 90 ms; the end action gets the new texts and runs only if this fade is
        // not cancelled by the next focus change.
        titleView.animate().alpha(0f).setDuration(90).withEndAction(ShowChannelRunnable(1, this, t, s)).start()
    }

    private fun choose(code: String) {
        if (done) return
        done = true
        SoundFx.swoosh()
        // Also true when nothing was stored yet, even if code equals Localizer.lang; this must be
        // computed before Store.language is written on the next line.
        val languageChanged = code != Localizer.lang || Store.language.isEmpty()
        Store.language = code
        // On first launch the intro path wins, even when the language changed.
        if (first) {
            startActivity(IntroActivity.nextIntent(this))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        } else if (languageChanged) {
            // Sprache geaendert: ganze App frisch neu starten.
            ChannelStore.refilter()
            // NEW_TASK with CLEAR_TASK empties the task and makes MainActivity its root;
            // SettingsActivity then opens on top of it.
            startActivities(
                arrayOf(
                    Intent(this, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
                    Intent(this, SettingsActivity::class.java)
                )
            )
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        } else finish()
    }

    private fun dp(f: Float): Int = Ui.dp(this, f)

    override fun onBackPressed() {
        // Beim ersten Start waehlt Zurueck die aktuelle Sprache.
        if (first) {
            // Picks the same default that onCreate preselects, and goes through choose so the
            // guard and the intro route still apply.
            choose(if (Store.language.isEmpty()) Localizer.deviceGuess() else Localizer.lang)
        } else super.onBackPressed()
    }

    // Ueberschrift + erklaerende Zeile je Sprache.
    companion object {
        /**
         * Key of the boolean extra that onCreate reads into first.
         */
        const val EXTRA_FIRST = "first"

        /** Radius nach dem Layout an die Breite koppeln. */
        @JvmStatic
        fun updateGlowRadius(glow: View) {
            (glow.background as GradientDrawable).gradientRadius = glow.width * 0.6f
        }

        /** Second half of the cross-fade: the new texts, then fade back in. */
        @JvmStatic
        fun applyTexts(act: LanguageActivity, t: String, s: String) {
            act.titleView.text = t
            act.subtitleView.text = s
            // Only the headline fades back in, over 160 ms; the subtitle switches at once.
            act.titleView.animate().alpha(1f).setDuration(160).setInterpolator(act.ease).start()
        }

        /**
         * The view is ignored; repeated clicks are stopped by the done guard in choose.
         */
        @JvmStatic
        fun onRowClick(act: LanguageActivity, code: String, v: View) = act.choose(code)

        @JvmStatic
        fun onSelectionRequest(act: LanguageActivity, code: String, focused: Boolean) {
            // Losing focus is ignored, so a pill's texts stay until the next pill gains focus.
            if (focused) act.setTexts(code, animate = true)
        }
        /**
         * Keyed by language code; any code not in this map falls back to "en" in setTexts.
         */
        private val TITLE: Map<String, Pair<String, String>> = mapOf(
            "de" to ("Sprache wählen" to "Du kannst sie später jederzeit in den Einstellungen ändern."),
            "en" to ("Choose your language" to "You can change it anytime later in Settings."),
            "bs" to ("Odaberi jezik" to "Kasnije ga uvijek možeš promijeniti u postavkama."),
            "tr" to ("Dilini seç" to "Daha sonra istediğin zaman Ayarlar'dan değiştirebilirsin.")
        )
    }
}
