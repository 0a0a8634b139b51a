/*
 * Browses the films and series of the active Xtream playlist, built in code. A pair of kind chips
 * switches between films and series, a horizontal category bar (CategoryAdapter) narrows the
 * list, and a search field filters by title across all categories of the kind. The posters sit in
 * a grid fed by PosterAdapter; what was watched recently comes first, with a progress bar under
 * its poster. Clicking a poster stores it in MediaActivity.selected and opens VodDetailActivity.
 * Category focus changes and typing are debounced on a main-thread Handler (MediaRunnable), so
 * only the chip where focus settles or the text left standing is applied. Without Xtream access
 * the screen shows only a notice.
 */
package com.fenraro.player

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Space
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.load
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Filme & Serien: Kategorien, Suche und Poster-Raster des Xtream-Zugangs. */
class MediaActivity : BaseActivity() {

    /** Set from Ui.isTv in onCreate; picks sizes and whether the top bar is shown. */
    private var tv = true
    /** false = Filme, true = Serien; switched by the kind chips. */
    private var series = false
    /** Every item of the current kind, in server order. */
    private var all: List<VodItem> = emptyList()
    /**
     * Item id → its newest entry of Store.vodRecent, in recency order (newest first). Films match
     * by their "mv_" key, series by the title that their episodes were saved with.
     */
    private val recentById = LinkedHashMap<Int, JSONObject>()
    /** Group keys in the order of the category bar; own keys are translated by Localizer.group. */
    private var groups: List<String> = emptyList()
    private var curGroup = ALL
    /** Chip index waiting for the debounce; -1 means none. */
    private var pendingGroup = -1
    /** Trimmed search text; when not blank it replaces the group filter. */
    private var query = ""
    /** Last focused poster position, so the grid is re-entered where it was left. */
    private var gridFocus = 0
    private var loadJob: Job? = null
    /** Only the first load moves focus into the grid; a kind switch keeps it on the chip. */
    private var firstLoad = true

    private val handler = Handler(Looper.getMainLooper())
    private val groupRun = MediaRunnable(this, 0)
    private val searchRun = MediaRunnable(this, 1)

    private val kindChips = ArrayList<TextView>()
    private lateinit var search: EditText
    private lateinit var catBar: RecyclerView
    private lateinit var catAdapter: CategoryAdapter
    private lateinit var grid: RecyclerView
    private lateinit var posterAdapter: PosterAdapter
    private lateinit var empty: TextView
    private lateinit var spinner: ProgressBar
    /** Poster size in px, worked out from the screen width and the column count. */
    private var posterH = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tv = Ui.isTv(this)
        val pad = dp(if (tv) 36f else 14f)
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL; background = Ui.backdrop()
            setPadding(pad, dp(if (tv) 20f else 10f), pad, 0); fitsSystemWindows = true
        }
        if (tv) root.addView(TopBar.build(this, TopBar.MEDIA),
            LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dp(12f) })

        // Kopfzeile: Zurück (Handy), Titel, Filme/Serien, Suche
        val head = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL; clipChildren = false
        }
        root.addView(head, LinearLayout.LayoutParams(-1, -2))
        if (!tv) head.addView(chip(tr("‹  Zurück"), MediaSupplier(this, 0)),
            LinearLayout.LayoutParams(-2, -2).apply { marginEnd = dp(8f) })
        head.addView(TextView(this).apply {
            text = tr("Filme & Serien"); textSize = if (tv) 22f else 19f; setTextColor(Ui.TEXT)
            typeface = Typeface.create("sans-serif-black", Typeface.NORMAL); letterSpacing = -0.03f
            isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
        }, LinearLayout.LayoutParams(-2, -2).apply { marginEnd = dp(16f) })

        // Without Xtream access there is nothing to browse: only the notice is shown.
        if (!Vod.available()) {
            root.addView(TextView(this).apply {
                text = tr("Filme & Serien gibt es nur mit einem Xtream-Zugang.\nDeine Playlist liefert keine.")
                textSize = 17f; setTextColor(Ui.DIM); setLineSpacing(0f, 1.3f)
            }, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(30f) })
            setContentView(root); return
        }

        // Handy: Filme/Serien und Suche in einer zweiten Zeile, sonst läuft die Kopfzeile über den Rand
        val kinds = if (tv) head else LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL; clipChildren = false
        }.also { root.addView(it, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(8f) }) }
        listOf(tr("Filme"), tr("Serien")).forEachIndexed { i, label ->
            val c = chip(label, ActivityIndexAction(i, 1, this))
            kindChips += c
            kinds.addView(c, LinearLayout.LayoutParams(-2, -2).apply { marginEnd = dp(6f) })
        }
        kinds.addView(Space(this), LinearLayout.LayoutParams(0, 1, 1f))
        search = EditText(this).apply {
            hint = tr("Suchen …"); textSize = 15f; isSingleLine = true
            setTextColor(Ui.TEXT); setHintTextColor(Ui.HINT)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setPadding(dp(16f), dp(8f), dp(16f), dp(8f))
            val radius = Ui.dpf(this@MediaActivity, 18f)
            background = android.graphics.drawable.StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_focused),
                    Ui.rounded(Ui.FIELD, radius, dp(2f), Ui.FOCUS_BG))
                addState(intArrayOf(), Ui.rounded(if (Ui.light) Ui.SURFACE else 0x1AFFFFFF, radius, dp(1f), Ui.STROKE))
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // Each edit restarts the wait, so only text left unchanged for 300 ms is searched.
                override fun afterTextChanged(s: Editable?) {
                    handler.removeCallbacks(searchRun)
                    handler.postDelayed(searchRun, 300)
                }
            })
            // The search key applies the text at once and moves on to the results.
            setOnEditorActionListener { _, action, _ ->
                if (action == EditorInfo.IME_ACTION_SEARCH || action == EditorInfo.IME_ACTION_DONE) {
                    handler.removeCallbacks(searchRun); runSearch(this@MediaActivity)
                    focusGridAction(this@MediaActivity); true
                } else false
            }
        }
        kinds.addView(search, LinearLayout.LayoutParams(dp(if (tv) 280f else 150f), -2))

        // Kategorien als waagrechte Leiste
        catAdapter = CategoryAdapter(horizontal = true) { i -> selectGroupSoonAction(this, i) }
        catBar = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = catAdapter; itemAnimator = null; clipToPadding = false
            isHorizontalScrollBarEnabled = false; setPadding(0, 0, dp(30f), 0)
        }
        root.addView(catBar, LinearLayout.LayoutParams(-1, dp(52f)).apply { topMargin = dp(6f) })

        // Poster-Raster: so viele Spalten, wie Poster der Mindestbreite nebeneinander passen.
        val avail = resources.displayMetrics.widthPixels - 2 * pad
        val spans = (avail / dp(if (tv) 160f else 112f)).coerceAtLeast(3)
        val cellW = avail / spans
        posterH = ((cellW - dp(12f)) * 1.5f).toInt()
        posterAdapter = PosterAdapter(this)
        val content = FrameLayout(this)
        grid = RecyclerView(this).apply {
            layoutManager = GridLayoutManager(context, spans)
            adapter = posterAdapter; itemAnimator = null; clipToPadding = false; clipChildren = false
            setPadding(0, dp(8f), 0, dp(40f)); isVerticalScrollBarEnabled = false
        }
        content.addView(grid, FrameLayout.LayoutParams(-1, -1))
        empty = TextView(this).apply {
            textSize = 16f; setTextColor(Ui.DIM); setLineSpacing(0f, 1.3f); visibility = View.GONE
            setPadding(dp(6f), dp(20f), dp(6f), 0)
        }
        content.addView(empty, FrameLayout.LayoutParams(-1, -2))
        spinner = ProgressBar(this).apply {
            isIndeterminate = true; visibility = View.GONE
            indeterminateTintList = ColorStateList.valueOf(Ui.ringColor())
        }
        content.addView(spinner, FrameLayout.LayoutParams(dp(36f), dp(36f), Gravity.CENTER))
        root.addView(content, LinearLayout.LayoutParams(-1, 0, 1f))

        setContentView(root)
        markKind()
        kindChips[0].requestFocus()
        load()
    }

    override fun onResume() {
        super.onResume()
        if (!::grid.isInitialized || all.isEmpty()) return
        // Progress saved by the player shows on return; the order stays put so focus does not jump.
        val hadRecent = recentById.isNotEmpty()
        indexRecent()
        if (hadRecent != recentById.isNotEmpty()) buildGroups()
        if (curGroup == CONTINUE && query.isBlank()) showItems(false)
        else posterAdapter.notifyItemRangeChanged(0, posterAdapter.itemCount)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    // ── Laden ─────────────────────────────────────────────────────────────

    private fun markKind() = kindChips.forEachIndexed { i, c -> c.isActivated = (i == 1) == series }

    /** Loads the list of the current kind; a kind switch during the load drops the old result. */
    private fun load() {
        loadJob?.cancel()
        handler.removeCallbacks(groupRun); pendingGroup = -1
        all = emptyList(); recentById.clear()
        catAdapter.submit(emptyList()); posterAdapter.submit(emptyList())
        spinner.visibility = View.VISIBLE
        empty.text = tr(if (series) "Serien werden geladen …" else "Filme werden geladen …")
        empty.visibility = View.VISIBLE
        val want = series
        loadJob = lifecycleScope.launch {
            val list = try {
                Vod.list(want)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Hud.show(this@MediaActivity, tr("Laden fehlgeschlagen: {0}", Net.friendly(e).message ?: ""), true)
                emptyList()
            }
            if (want != series) return@launch
            spinner.visibility = View.GONE
            all = list
            indexRecent()
            buildGroups()
            showItems(true)
            if (firstLoad && list.isNotEmpty() && !search.hasFocus()) focusGridAction(this@MediaActivity)
            firstLoad = false
        }
    }

    /** Matches Store.vodRecent against the loaded items, newest first. */
    private fun indexRecent() {
        recentById.clear()
        val entries = Store.vodRecent()
        if (series) {
            val byName = all.groupBy { it.name }
            entries.forEach { o ->
                if (recentKeyPos(o).first.startsWith("ep_"))
                    byName[o.optString("title")]?.forEach { if (it.id !in recentById) recentById[it.id] = o }
            }
        } else {
            val ids = all.mapTo(HashSet()) { it.id }
            entries.forEach { o ->
                val id = recentKeyPos(o).first.takeIf { it.startsWith("mv_") }?.removePrefix("mv_")?.toIntOrNull()
                if (id != null && id in ids && id !in recentById) recentById[id] = o
            }
        }
    }

    /**
     * Bar order: "Weiterschauen" (only with recent items), "Neu hinzugefügt" (only when the server
     * gives dates), "Alle", then the provider's categories; each with its count.
     */
    private fun buildGroups() {
        val dated = all.count { it.added > 0 }
        val counts = all.groupingBy { it.category }.eachCount()
        val list = ArrayList<Pair<String, Int>>()
        if (recentById.isNotEmpty()) list += CONTINUE to recentById.size
        if (dated > 0) list += NEW to minOf(dated, NEW_COUNT)
        list += ALL to all.size
        Vod.categories(series).forEach { c -> counts[c]?.let { list += c to it } }
        groups = list.map { it.first }
        if (curGroup !in groups) curGroup = ALL
        catAdapter.submit(list)
        catAdapter.selected = groups.indexOf(curGroup)
    }

    private fun groupItems(g: String): List<VodItem> = when (g) {
        CONTINUE -> { val byId = all.associateBy { it.id }; recentById.keys.mapNotNull { byId[it] } }
        NEW -> all.filter { it.added > 0 }.sortedByDescending { it.added }.take(NEW_COUNT)
        ALL -> recentFirst(all)
        else -> recentFirst(all.filter { it.category == g })
    }

    /** Recent items move to the front in recency order; the rest keep their order (stable sort). */
    private fun recentFirst(list: List<VodItem>): List<VodItem> {
        if (recentById.isEmpty()) return list
        val rank = HashMap<Int, Int>()
        recentById.keys.forEachIndexed { i, id -> rank[id] = i }
        return list.sortedBy { rank[it.id] ?: Int.MAX_VALUE }
    }

    /** Fills the grid from the search text or the current group. */
    private fun showItems(toTop: Boolean) {
        val q = query
        val list = if (q.isNotBlank()) recentFirst(all.filter { it.name.contains(q, ignoreCase = true) })
        else groupItems(curGroup)
        posterAdapter.submit(list)
        if (toTop) { grid.scrollToPosition(0); gridFocus = 0 }
        empty.text = when {
            all.isEmpty() -> tr(if (series) "Keine Serien gefunden." else "Keine Filme gefunden.")
            else -> tr("Nichts gefunden.")
        }
        empty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Progress 0..1 of the item's newest recent entry, or -1 without one. */
    private fun progressOf(item: VodItem): Float {
        val o = recentById[item.id] ?: return -1f
        val pos = recentKeyPos(o).second
        val dur = o.optLong("dur")
        return if (dur > 0 && pos > 0) (pos.toFloat() / dur).coerceIn(0f, 1f) else -1f
    }

    private fun openDetail(item: VodItem) {
        selected = item
        SoundFx.swoosh()
        startActivity(Intent(this, VodDetailActivity::class.java))
    }

    // ── Bausteine ─────────────────────────────────────────────────────────

    /** Rounded chip; its click runs [action] through NavClickListener. */
    private fun chip(label: String, action: Function0<*>) = TextView(this).apply {
        text = label; textSize = 14f; setTextColor(Ui.pillText())
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        background = Ui.pill(this@MediaActivity, 18f); setPadding(dp(16f), dp(8f), dp(16f), dp(8f))
        isFocusable = true; isClickable = true
        setOnClickListener(NavClickListener(action, 2))
        Ui.tvFocus(this, 1.05f)
    }

    private fun dp(v: Float) = Ui.dp(this, v)

    /** Poster cards: image, title, year and rating, and a progress bar for unfinished items. */
    class PosterAdapter(private val act: MediaActivity) : RecyclerView.Adapter<PosterAdapter.VH>() {
        private var list: List<VodItem> = emptyList()
        private var rv: RecyclerView? = null

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) { rv = recyclerView }
        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) { if (rv === recyclerView) rv = null }

        /** Replaces the whole list; no diffing. */
        fun submit(l: List<VodItem>) { list = l; notifyAllSafe(rv) }
        override fun getItemCount() = list.size

        class VH(val card: LinearLayout, val frame: FrameLayout, val img: ImageView, val title: TextView,
                 val meta: TextView, val bar: ProgressBar) : RecyclerView.ViewHolder(card)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val ctx = act
            val card = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL; isFocusable = true; isClickable = true
                clipChildren = false; setPadding(dp(6f), dp(6f), dp(6f), dp(8f))
                layoutParams = RecyclerView.LayoutParams(-1, -2)
            }
            // The frame's focus fill shows as a ring around the poster through its padding.
            val frame = FrameLayout(ctx).apply {
                background = Ui.focusBg(ctx, 14f, Ui.SURFACE); setPadding(dp(3f), dp(3f), dp(3f), dp(3f))
                isDuplicateParentStateEnabled = true
            }
            val img = ImageView(ctx).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                background = Ui.rounded(Ui.SURFACE_HI, Ui.dpf(ctx, 11f)); clipToOutline = true
            }
            frame.addView(img, FrameLayout.LayoutParams(-1, act.posterH))
            val bar = ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal).apply {
                max = 1000; isIndeterminate = false
                progressTintList = ColorStateList.valueOf(Ui.accent())
                progressBackgroundTintList = ColorStateList.valueOf(0x66000000)
            }
            frame.addView(bar, FrameLayout.LayoutParams(-1, dp(4f), Gravity.BOTTOM).apply {
                leftMargin = dp(8f); rightMargin = dp(8f); bottomMargin = dp(6f)
            })
            card.addView(frame, LinearLayout.LayoutParams(-1, -2))
            val title = TextView(ctx).apply {
                textSize = 13f; isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
                setTextColor(Ui.TEXT); typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                setPadding(dp(2f), dp(6f), dp(2f), 0)
            }
            card.addView(title)
            val meta = TextView(ctx).apply {
                textSize = 11f; isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
                setTextColor(Ui.DIM); setPadding(dp(2f), dp(1f), dp(2f), 0)
            }
            card.addView(meta)
            val vh = VH(card, frame, img, title, meta, bar)
            card.setOnClickListener(ItemClickDispatcher(0, act, vh, this))
            // Remembering the focused poster lets the grid be re-entered at the same place.
            Ui.tvFocus(card, 1.06f) { has ->
                val p = vh.bindingAdapterPosition
                if (has && p != RecyclerView.NO_POSITION) act.gridFocus = p
            }
            return vh
        }

        override fun onBindViewHolder(h: VH, position: Int) {
            val item = list[position]
            h.title.text = item.name
            h.meta.text = listOfNotNull(item.year.takeIf { y -> y.isNotBlank() },
                item.rating.takeIf { r -> r.isNotBlank() }?.let { r -> "★ " + r.take(3) }).joinToString("  ·  ")
            h.meta.visibility = if (h.meta.text.isNullOrBlank()) View.GONE else View.VISIBLE
            val logo = MonogramDrawable(Logos.short(item.name), Ui.TEXT and 0x00FFFFFF or 0x99000000.toInt())
            if (item.poster == null) { h.img.dispose(); h.img.setImageDrawable(logo) }
            else h.img.load(item.poster) { crossfade(true); placeholder(logo); error(logo) }
            val f = act.progressOf(item)
            h.bar.visibility = if (f >= 0f) View.VISIBLE else View.GONE
            if (f >= 0f) h.bar.progress = (f * 1000).toInt()
        }

        private fun dp(v: Float): Int = Ui.dp(act, v)

        companion object {
            /** Opens the clicked poster; a holder being removed reports NO_POSITION and is ignored. */
            @JvmStatic
            fun onPosterClick(vh: VH, adapter: PosterAdapter, act: MediaActivity, v: View) {
                val p = vh.bindingAdapterPosition
                if (p == RecyclerView.NO_POSITION) return
                adapter.list.getOrNull(p)?.let { act.openDetail(it) }
            }
        }
    }

    /** Callback bodies named by the Java listeners (MediaRunnable, MediaSupplier, ...). */
    companion object {
        const val CONTINUE = "Weiterschauen"
        const val NEW = "Neu hinzugefügt"
        const val ALL = "Alle"
        /** At most this many items in "Neu hinzugefügt". */
        private const val NEW_COUNT = 100

        /** The item whose detail screen is open; VodDetailActivity reads it in onCreate. */
        var selected: VodItem? = null

        /** Key and saved position of one Store.vodRecent entry, e.g. ("mv_12", 61000). */
        @JvmStatic
        fun recentKeyPos(o: JSONObject): Pair<String, Long> = o.optString("key") to o.optLong("pos")

        /** Kind chip: 0 = Filme, 1 = Serien. Choosing the shown kind again does nothing. */
        @JvmStatic
        fun setKindFromChip(act: MediaActivity, index: Int) {
            val s = index == 1
            if (s == act.series) return
            act.series = s
            act.markKind()
            act.load()
        }

        /** Runs a chip's action; the clicked view is not needed. */
        @JvmStatic
        fun chipClick(action: Function0<*>, v: View) {
            SoundFx.tick()
            action.invoke()
        }

        @JvmStatic
        fun finishActivity(act: MediaActivity) = act.finish()

        /**
         * The chip highlight moves at once; the grid follows 250 ms after the last call, so moving
         * across the bar does not refill the grid on every step.
         */
        @JvmStatic
        fun selectGroupSoonAction(act: MediaActivity, index: Int) {
            act.catAdapter.selected = index
            act.pendingGroup = index
            act.handler.removeCallbacks(act.groupRun)
            act.handler.postDelayed(act.groupRun, 250)
        }

        /** Applies the waiting group; the search text is cleared so the group shows in full. */
        @JvmStatic
        fun runPendingGroup(act: MediaActivity) {
            val g = act.groups.getOrNull(act.pendingGroup) ?: return
            act.pendingGroup = -1
            if (g == act.curGroup && act.query.isBlank()) return
            act.curGroup = g
            if (act.query.isNotBlank()) {
                act.handler.removeCallbacks(act.searchRun)
                act.query = ""; act.search.setText("")
                act.handler.removeCallbacks(act.searchRun)
            }
            act.showItems(true)
        }

        /** Filters by the search field's text; a blank text brings the group back. */
        @JvmStatic
        fun runSearch(act: MediaActivity) {
            val q = act.search.text?.toString()?.trim().orEmpty()
            if (q == act.query) return
            act.query = q
            if (act.all.isNotEmpty()) act.showItems(true)
        }

        /** Moves focus to the last focused poster, or the first. */
        @JvmStatic
        fun focusGridAction(act: MediaActivity) {
            val n = act.posterAdapter.itemCount
            if (n == 0) return
            val i = act.gridFocus.coerceIn(0, n - 1)
            act.grid.scrollToPosition(i)
            act.grid.post(RecyclerRunnable(act.grid, i, 2))
        }

        /** Focuses a chip of the category bar once it is laid out. */
        @JvmStatic
        fun focusBarItem(view: RecyclerView, index: Int) {
            val v = view.findViewHolderForAdapterPosition(index)?.itemView
            if (v != null) v.requestFocus()
            else { view.scrollToPosition(index); view.post { view.findViewHolderForAdapterPosition(index)?.itemView?.requestFocus() } }
        }

        /** Focuses a poster of the grid once it is laid out. */
        @JvmStatic
        fun focusPosition(view: RecyclerView, index: Int) {
            // Right after a scroll the row may not be laid out yet; one more pass is waited for.
            val v = view.findViewHolderForAdapterPosition(index)?.itemView
            if (v != null) v.requestFocus()
            else view.post { view.findViewHolderForAdapterPosition(index)?.itemView?.requestFocus() }
        }
    }

    /**
     * On TV, up from the grid and down from the head row enter the category bar on the chosen chip,
     * not on whichever chip lies nearest, which would switch the group on the way.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (tv && ::catBar.isInitialized && event.action == KeyEvent.ACTION_DOWN &&
            (event.keyCode == KeyEvent.KEYCODE_DPAD_UP || event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            val cur = currentFocus
            if (cur != null && !isInside(cur, catBar) && groups.isNotEmpty()) {
                val dir = if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP) View.FOCUS_UP else View.FOCUS_DOWN
                val next = try { cur.focusSearch(dir) } catch (e: Exception) { null }
                if (next != null && isInside(next, catBar)) {
                    focusBarItem(catBar, catAdapter.selected.coerceAtLeast(0))
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /** From the top bar, down lands on the chosen category chip. */
    override fun enterContentFromBar(): Boolean {
        if (!::catBar.isInitialized || groups.isEmpty()) return false
        val i = catAdapter.selected.coerceAtLeast(0)
        catBar.post(RecyclerRunnable(catBar, i, 1))
        return true
    }
}
