/*
 * Builds a detail screen in code for the item held in MediaActivity.selected. It shows a dimmed
 * backdrop, a poster, the title, a meta line, the plot and play buttons, and for series also
 * season pills and an episode list. onCreate lays out the views and shows provisional meta and
 * movie buttons, then a coroutine loads VodInfo to fill in meta, plot and backdrop and, for
 * series, to build the seasons. buildSeasons creates the pills and calls selectSeason, which feeds
 * EpAdapter. Playback opens VodPlayerActivity with a key of "mv_" or "ep_" plus the id, the same
 * key read back through Store.vodPos for resume labels.
 */
package com.fenraro.player

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.launch

/** Detail: backdrop + poster + plot, season pills + episode list. */
class VodDetailActivity : BaseActivity() {

    /**
     * Set from Ui.isTv in onCreate; picks the TV or phone sizes throughout, and on TV the back
     * pill is left out.
     */
    private var tv = true
    private lateinit var item: VodItem
    /**
     * Stays null until the coroutine in onCreate finishes, and stays null if Vod.info returns
     * null; buildSeasons and selectSeason read episodes from it.
     */
    private var info: VodInfo? = null

    private lateinit var backdrop: ImageView
    private lateinit var plot: TextView
    private lateinit var meta: TextView
    private lateinit var buttons: LinearLayout
    private var seasonBox: LinearLayout? = null
    private var epList: RecyclerView? = null
    /**
     * -1 means no season selected yet, so the first selectSeason call passes its equality guard
     * unless a season is itself numbered -1.
     */
    private var season = -1
    private val epAdapter = EpAdapter(this)
    /**
     * Holds the season pills in the same order as seasonBox's children; each pill's tag is its
     * season number, which selectSeason compares to set the activated state.
     */
    private val seasonViews = ArrayList<TextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With nothing selected the activity finishes before any layout, so the lateinit views are
        // never assigned on this path.
        item = MediaActivity.selected ?: run { finish(); return }
        tv = Ui.isTv(this)
        val it = item

        val root = FrameLayout(this).apply {
            background = Ui.backdrop()
        }
        backdrop = ImageView(this).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP; alpha = 0.32f
        }
        root.addView(backdrop, FrameLayout.LayoutParams(-1, -1))
        // readability scrim fading right
        root.addView(View(this).apply {
            // Masking with 0x00FFFFFF keeps the RGB of Ui.BG and ORs in a new alpha, so the scrim
            // runs from opaque BG on the left through 0xCC alpha to 0x55 alpha on the right.
            background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(Ui.BG, Ui.BG and 0x00FFFFFF or 0xCC000000.toInt(),
                    Ui.BG and 0x00FFFFFF or 0x55000000))
        }, FrameLayout.LayoutParams(-1, -1))

        val pad = dp(if (tv) 56f else 18f)
        val row = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(pad, dp(if (tv) 44f else 14f), pad, 0)
            fitsSystemWindows = true
            clipChildren = false
        }
        root.addView(row, FrameLayout.LayoutParams(-1, -1))

        val posterW = dp(if (tv) 230f else 130f)
        val poster = ImageView(this).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            background = Ui.rounded(Ui.SURFACE, Ui.dpf(this@VodDetailActivity, 16f))
            clipToOutline = true
            elevation = Ui.dpf(this@VodDetailActivity, 12f)
        }
        // The same monogram drawable serves as the image when there is no poster, and as both the
        // placeholder and the error image when Coil loads one.
        val logo = MonogramDrawable(Logos.short(it.name), Ui.TEXT and 0x00FFFFFF or 0x99000000.toInt())
        if (it.poster == null) poster.setImageDrawable(logo)
        else coil.Coil.imageLoader(poster.context).enqueue(
            coil.request.ImageRequest.Builder(poster.context)
                .data(it.poster).target(poster).crossfade(true)
                .placeholder(logo).error(logo).build()
        )
        // Poster height is 1.5 times its pixel width, truncated; e.g. 230 dp at density 2 gives
        // 460 px wide and 690 px tall.
        row.addView(poster, LinearLayout.LayoutParams(posterW, (posterW * 1.5f).toInt()).apply {
            marginEnd = dp(if (tv) 40f else 18f)
        })

        val right = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; clipChildren = false }
        // A width of 0 with weight 1 makes this column take all width left after the poster and
        // its margin.
        row.addView(right, LinearLayout.LayoutParams(0, -1, 1f))

        if (!tv) right.addView(pill(tr("‹  Zurück"), false, VodDetailSupplier(this, 3)),
            LinearLayout.LayoutParams(-2, -2).apply { bottomMargin = dp(6f) })

        right.addView(TextView(this).apply {
            text = it.name; textSize = if (tv) 34f else 22f
            setTextColor(Ui.TEXT); maxLines = 2; ellipsize = TextUtils.TruncateAt.END
            typeface = Typeface.create("sans-serif-black", Typeface.NORMAL)
            letterSpacing = -0.03f
        })
        meta = TextView(this).apply {
            textSize = 14f; setTextColor(Ui.DIM); isSingleLine = true
            ellipsize = TextUtils.TruncateAt.END
        }
        right.addView(meta, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(6f) })
        plot = TextView(this).apply {
            textSize = if (tv) 15f else 13f; setTextColor(Ui.TEXT and 0x00FFFFFF or 0xD0000000.toInt())
            // Series get fewer plot lines so the season pills and the episode list below keep
            // vertical room.
            maxLines = if (it.series) 3 else 6; ellipsize = TextUtils.TruncateAt.END
            setLineSpacing(0f, 1.25f); text = tr("Lädt …")
        }
        right.addView(plot, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(12f) })

        buttons = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL; clipChildren = false }
        right.addView(buttons, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(18f) })

        if (it.series) {
            seasonBox = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL; clipChildren = false
                setPadding(0, dp(4f), 0, dp(4f))
            }
            right.addView(HorizontalScrollView(this).apply {
                isHorizontalScrollBarEnabled = false; clipChildren = false
                addView(seasonBox)
            }, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(14f) })

            epList = RecyclerView(this).apply {
                layoutManager = LinearLayoutManager(context)
                itemAnimator = null; clipToPadding = false; setPadding(0, dp(4f), 0, dp(30f))
                adapter = epAdapter
            }
            // A height of 0 with weight 1 lets the episode list fill whatever height remains in
            // the column, and it scrolls inside that.
            right.addView(epList, LinearLayout.LayoutParams(-1, 0, 1f).apply { topMargin = dp(8f) })
        }

        setContentView(root)
        // Before VodInfo arrives, only the year, the rating and the category from the item can be
        // shown.
        meta.text = baseMeta(null)
        // For series this returns at once, so the button row stays empty until buildSeasons fills
        // it.
        buildMovieButtons()

        lifecycleScope.launch {
            // Vod.info suspends; a null result still reaches the lines below, which then fall back
            // to item-only meta and the no-description text.
            info = Vod.info(it)
            meta.text = baseMeta(info)
            plot.text = info?.plot?.takeIf { p -> p.isNotBlank() } ?: tr("Keine Beschreibung vorhanden.")
            // backdrop: prefer backdrop image, else poster
            info?.backdrop?.let { url ->
                coil.Coil.imageLoader(backdrop.context).enqueue(
                    coil.request.ImageRequest.Builder(backdrop.context).data(url)
                        .target(backdrop).crossfade(true).build())
            } ?: it.poster?.let { url ->
                coil.Coil.imageLoader(backdrop.context).enqueue(
                    coil.request.ImageRequest.Builder(backdrop.context).data(url).target(backdrop).build())
            }
            // Runs only after info is assigned, because buildSeasons reads info.episodes.
            if (it.series) buildSeasons()
        }
    }

    override fun onResume() {
        super.onResume()
        // Also runs right after onCreate, rebuilding the movie buttons a second time. On series,
        // the seasons are built again once loaded: the rows are resubmitted, so progress stored by
        // the player shows on return, and the resume button names the episode played last.
        if (!item.series) buildMovieButtons()
        else if (epAdapter.itemCount > 0) { season = -1; buildSeasons() }
    }

    /**
     * Blank or null parts are dropped and the rest are joined with a dot. The rating is cut to
     * three characters, so a year of "2019", a rating of "7.84" and no info give "2019  ·  ★ 7.8
     * ·  " followed by the category.
     */
    private fun baseMeta(info: VodInfo?): String {
        return listOfNotNull(
            item.year.takeIf { s -> s.isNotBlank() },
            item.rating.takeIf { s -> s.isNotBlank() }?.let { r -> "★ " + r.take(3) },
            info?.genre?.takeIf { g -> g.isNotBlank() },
            info?.duration?.takeIf { d -> d.isNotBlank() },
            item.category,
        ).joinToString("  ·  ")
    }

    private fun buildMovieButtons() {
        if (item.series) return
        // Clearing first keeps the repeated calls from onResume from stacking duplicate buttons.
        buttons.removeAllViews()
        val key = "mv_" + item.id
        val pos = Store.vodPos(key)
        // A stored value above zero yields two buttons, continue and from the beginning; otherwise
        // only a single play button is shown.
        if (pos > 0) {
            buttons.addView(pill(tr("▶  Weiterschauen ab {0}", fmt(pos)), true, VodDetailSupplier(this, 1)),
                LinearLayout.LayoutParams(-2, -2).apply { marginEnd = dp(10f) })
            buttons.addView(pill(tr("⟲  Von Anfang"), false, VodDetailSupplier(this, 0)),
                LinearLayout.LayoutParams(-2, -2).apply { marginEnd = dp(10f) })
        } else buttons.addView(pill(tr("▶  Abspielen"), true, VodDetailSupplier(this, 2)),
            LinearLayout.LayoutParams(-2, -2).apply { marginEnd = dp(10f) })
        // Moves focus to the first button so a D-pad user lands on a play action.
        buttons.getChildAt(0)?.requestFocus()
    }

    /**
     * The flag is passed on as the "start" extra: the continue button passes false, the
     * from-beginning and plain play buttons pass true.
     */
    private fun playMovie(fromPos: Boolean) {
        // With no URL from Vod.movieUrl the tap does nothing, with no sound and no navigation.
        val url = Vod.movieUrl(item) ?: return
        SoundFx.swoosh()
        startActivity(Intent(this, VodPlayerActivity::class.java)
            .putExtra("url", url).putExtra("title", item.name).putExtra("sub", item.year)
            .putExtra("poster", item.poster ?: "").putExtra("key", "mv_" + item.id)
            .putExtra("start", fromPos))
    }

    private fun buildSeasons() {
        val eps = info?.episodes ?: emptyList()
        val box = seasonBox ?: return
        box.removeAllViews(); seasonViews.clear()
        // With no episodes a notice is appended to the current plot text and no pills or buttons
        // are built.
        if (eps.isEmpty()) { plot.text = plot.text.toString() + tr("\n\nKeine Folgen gefunden."); return }
        // Distinct season numbers in ascending order; episodes in seasons 2, 1, 2 give [1, 2].
        val seasons = eps.map { it.season }.toSet().sorted()
        // resume target
        val resumeKey = Store.vodRecent().firstOrNull { o -> eps.any { "ep_" + it.id == o.optString("key") } }
        val resumeEp = resumeKey?.let { o -> eps.firstOrNull { "ep_" + it.id == o.optString("key") } }
        val radius = Ui.dpf(this, 18f)
        seasons.forEach { s ->
            val pill = TextView(this).apply {
                text = tr("Staffel {0}", s); textSize = 14f
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                setTextColor(Ui.pillText())
                background = StateListDrawable().apply {
                    addState(intArrayOf(android.R.attr.state_focused), Ui.rounded(Ui.FOCUS_BG, radius))
                    addState(intArrayOf(android.R.attr.state_activated), Ui.rounded(Ui.SURFACE_FOCUS, radius))
                    addState(intArrayOf(), Ui.rounded(Ui.SURFACE, radius))
                }
                setPadding(dp(16f), dp(8f), dp(16f), dp(8f))
                isFocusable = true; isClickable = true; tag = s
                setOnClickListener(ClickDispatcher(s, 4, this@VodDetailActivity))
                // Focusing a pill selects it too, so moving the D-pad across the pills switches
                // the episode list without a click.
                onFocusChangeListener = FocusDispatcher(s, 2, this@VodDetailActivity)
            }
            seasonViews += pill
            box.addView(pill, LinearLayout.LayoutParams(-2, -2).apply { marginEnd = dp(6f) })
        }
        // Opens on the season of the resume episode, else on the lowest season number.
        selectSeason(resumeEp?.season ?: seasons.first())

        buttons.removeAllViews()
        // Without a resume episode the button targets the first episode in info's list order,
        // which is not necessarily season 1, episode 1.
        val target = resumeEp ?: eps.first()
        val pos = Store.vodPos("ep_" + target.id)
        // The position suffix is added only if the resume episode has a stored value above zero.
        buttons.addView(pill(
            if (resumeEp != null) tr("▶  Weiter: S{0} F{1}", target.season, target.num) +
                (if (pos > 0) tr(" ab {0}", fmt(pos)) else "")
            else tr("▶  Folge 1 abspielen"), true, MultiSupplier(this, 9, target)),
            LinearLayout.LayoutParams(-2, -2))
        buttons.getChildAt(0)?.requestFocus()
    }

    private fun selectSeason(s: Int) {
        // Focus and click can both fire for the same pill; the guard skips the second resubmit.
        if (s == season) return
        season = s
        // Only the pill whose tag matches is activated, giving it the SURFACE_FOCUS background
        // from its state list.
        seasonViews.forEach { it.isActivated = it.tag == s }
        val eps = info?.episodes?.filter { it.season == s } ?: emptyList()
        epAdapter.submit(eps)
    }

    private fun playEpisode(ep: Episode) {
        val url = Vod.episodeUrl(ep) ?: return
        SoundFx.swoosh()
        startActivity(Intent(this, VodPlayerActivity::class.java)
            .putExtra("url", url).putExtra("title", item.name)
            .putExtra("sub", tr("S{0} F{1} · {2}", ep.season, ep.num, ep.title))
            .putExtra("poster", item.poster ?: "").putExtra("key", "ep_" + ep.id))
    }

    class EpAdapter(private val act: VodDetailActivity) : RecyclerView.Adapter<EpAdapter.VH>() {
        private var list: List<Episode> = emptyList()
        /**
         * Replaces the whole list and redraws every row; no diffing takes place.
         */
        fun submit(l: List<Episode>) { list = l; notifyDataSetChanged() }
        override fun getItemCount() = list.size
        inner class VH(val row: LinearLayout, val num: TextView, val title: TextView, val sub: TextView) :
            RecyclerView.ViewHolder(row)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val radius = Ui.dpf(act, 14f)
            val row = LinearLayout(act).apply {
                orientation = LinearLayout.HORIZONTAL; gravity = android.view.Gravity.CENTER_VERTICAL
                isFocusable = true; isClickable = true
                setPadding(dp(14f), dp(10f), dp(14f), dp(10f))
                background = StateListDrawable().apply {
                    addState(intArrayOf(android.R.attr.state_focused), Ui.rounded(Ui.FOCUS_BG, radius))
                    addState(intArrayOf(), Ui.rounded(Ui.SURFACE and 0x00FFFFFF or 0xCC000000.toInt(), radius))
                }
                layoutParams = RecyclerView.LayoutParams(-1, -2).apply { bottomMargin = dp(4f) }
            }
            val num = TextView(act).apply {
                // Duplicating the parent state lets the texts follow the row's focused state
                // rather than their own.
                textSize = 16f; setTextColor(Ui.pillText()); isDuplicateParentStateEnabled = true
                typeface = Typeface.create("sans-serif-black", Typeface.NORMAL)
            }
            row.addView(num, LinearLayout.LayoutParams(dp(44f), -2))
            val textCol = LinearLayout(act).apply {
                orientation = LinearLayout.VERTICAL; isDuplicateParentStateEnabled = true
            }
            val title = TextView(act).apply {
                textSize = 15f; isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
                setTextColor(Ui.pillText()); isDuplicateParentStateEnabled = true
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            }
            val sub = TextView(act).apply {
                textSize = 12f; isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
                setTextColor(Ui.dimText()); isDuplicateParentStateEnabled = true
            }
            textCol.addView(title); textCol.addView(sub)
            row.addView(textCol, LinearLayout.LayoutParams(0, -2, 1f))
            val vh = VH(row, num, title, sub)
            row.onFocusChangeListener = FocusListener(1)
            row.setOnClickListener(ItemClickDispatcher(2, act, vh, this))
            return vh
        }
        override fun onBindViewHolder(h: VH, position: Int) {
            val ep = list[position]
            h.num.text = ep.num.toString()
            // A blank title is replaced by "Folge" plus the episode number.
            h.title.text = ep.title.ifBlank { tr("Folge {0}", ep.num) }
            val pos = Store.vodPos("ep_" + ep.id)
            h.sub.text = listOfNotNull(ep.duration.takeIf { it.isNotBlank() },
                if (pos > 0) tr("weiter ab {0}", act.fmt(pos)) else null).joinToString("  ·  ")
            // Hidden when neither a duration nor a stored position exists, so the title sits
            // alone.
            h.sub.visibility = if (h.sub.text.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        private fun dp(v: Float): Int = Ui.dp(act, v)

        companion object {
            /**
             * Row click: the position is read at click time because holders are recycled;
             * NO_POSITION and out-of-range indexes are ignored.
             */
            @JvmStatic
            fun onEpClick(vh: VH, adapter: EpAdapter, act: VodDetailActivity, v: View) {
                val p = vh.bindingAdapterPosition
                if (p != RecyclerView.NO_POSITION) adapter.list.getOrNull(p)?.let { ep -> act.playEpisode(ep) }
            }

            /** Episode rows tick when they gain focus. */
            @JvmStatic
            fun onEpisodeFocusChange(v: View, hasFocus: Boolean) { if (hasFocus) SoundFx.tick() }
        }
    }

    /**
     * Builds a rounded focusable button. When focused it uses FOCUS_BG with FOCUS_FG text; when
     * unfocused a primary pill keeps FOCUS_BG at 0xD9 alpha, and the others use SURFACE_HI with
     * TEXT.
     */
    private fun pill(text: String, primary: Boolean, onClick: Function0<*>): TextView {
        val radius = Ui.dpf(this, 24f)
        return TextView(this).apply {
            this.text = text; textSize = 16f; gravity = android.view.Gravity.CENTER
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            setTextColor(ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
                intArrayOf(Ui.FOCUS_FG, if (primary) Ui.FOCUS_FG else Ui.TEXT)))
            background = StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_focused), Ui.rounded(Ui.FOCUS_BG, radius))
                addState(intArrayOf(), Ui.rounded(if (primary) Ui.FOCUS_BG and 0x00FFFFFF or 0xD9000000.toInt()
                else Ui.SURFACE_HI, radius))
            }
            setPadding(dp(24f), dp(12f), dp(24f), dp(12f))
            isFocusable = true; isClickable = true
            setOnClickListener(NavClickListener(onClick, 9))
            Ui.tvFocus(this, 1.05f)
        }
    }

    private fun fmt(ms: Long): String {
        val m = ms / 60000
        // Whole minutes only, seconds dropped: 3,900,000 ms is 65 minutes, giving "1:05 Std",
        // while 2,700,000 ms gives "45 Min".
        return if (m >= 60) tr("{0}:{1} Std", m / 60, "%02d".format(m % 60)) else tr("{0} Min", m)
    }

    /**
     * Converts dp to pixels through Ui.dp for this activity's display metrics.
     */
    private fun dp(v: Float): Int = Ui.dp(this, v)

    /** Callback bodies named by the Java listeners (VodDetailSupplier, NavClickListener, ...). */
    companion object {
        /** Plays the film from its beginning. */
        @JvmStatic fun playMovieFromStart(act: VodDetailActivity) = act.playMovie(true)
        /** Continues the film from its stored position. */
        @JvmStatic fun resumeMovie(act: VodDetailActivity) = act.playMovie(false)
        /** The single play button shown when nothing is stored. */
        @JvmStatic fun playMovieButton(act: VodDetailActivity) = act.playMovie(true)
        @JvmStatic fun onBackClick(act: VodDetailActivity) = act.finish()
        @JvmStatic fun onEpisodeClick(act: VodDetailActivity, ep: Episode) = act.playEpisode(ep)
        /** Runs the pill's action; the clicked view is not needed. */
        @JvmStatic fun runPillAction(action: Function0<*>, v: View) { action.invoke() }
        /** [season] is the pill's season number. */
        @JvmStatic fun onSeasonClick(act: VodDetailActivity, season: Int, v: View) = act.selectSeason(season)
        @JvmStatic fun onSeasonFocusChanged(act: VodDetailActivity, season: Int, v: View, hasFocus: Boolean) {
            if (hasFocus) { SoundFx.tick(); act.selectSeason(season) }
        }
    }
}
