/*
 * Builds a four-column catch-up browser (category, channel, day, programme) entirely in code and
 * starts playback at a chosen time of an archived programme. Channels that support archive are
 * collected once into allArch. Choosing a category narrows them into channels, choosing a channel
 * rebuilds the day column, and choosing a day loads the programme list, so selectChannel,
 * selectDay and loadProgs run as a chain. Focus changes in the category and channel columns are
 * debounced on a main-thread Handler, so only the entry where focus settles is applied; clicks and
 * column jumps apply it at once. On TV, dispatchKeyEvent takes over the D-pad so that left and
 * right jump between columns and up and down stay inside a column.
 */
package com.fenraro.player

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.load
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlin.math.min
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Fernseh-Archiv (Catch-up): Sender mit Archiv nach Kategorie, Tag und
 * Sendung durchsuchen und ab der gewählten Stelle abspielen. Ohne Programm
 * vom Anbieter wird stattdessen eine Uhrzeit gewählt.
 */
class ArchiveActivity : BaseActivity() {

    /**
     * Set from Ui.isTv in onCreate; it picks sizes and paddings and decides whether the top bar
     * and the custom D-pad handling are active.
     */
    private var tv = true
    private lateinit var channels: List<Channel>
    /**
     * Index into channels, not into allArch; -1 means no channel is chosen yet, and it is reset to
     * -1 on every group change so that selectChannel(0) is never skipped.
     */
    private var chIdx = -1
    /**
     * Also indexes dayViews, because buildDays adds one view per day number starting at 0.
     */
    private var day = 0                       // 0 = heute, 1 = gestern, …
    private var progs = listOf<Prog>()
    /**
     * Computed in showProgs and used by enterCol(3) when no programme row has been focused since
     * the last load.
     */
    private var progTarget = -1               // Zeilen-Index der Zielposition
    /**
     * Reset to -1 at the start of every loadProgs, so stale positions from another channel or day
     * are never reused.
     */
    private var progPos = -1                  // zuletzt fokussierter Sendungs-Index

    /**
     * Fixed after onCreate; channels is always either this list or a filtered subset of it.
     */
    private var allArch = listOf<Channel>()   // alles was Archiv kann
    private var groupNames = listOf<String>()
    /**
     * Must match an entry of groupNames; applyGroup compares against it to skip reloading the same
     * group.
     */
    private var curGroup = "Alle Sender"

    private lateinit var catList: RecyclerView
    private lateinit var chList: RecyclerView
    private lateinit var progList: RecyclerView
    private lateinit var progHead: TextView
    private lateinit var dayBox: LinearLayout
    private lateinit var progEmpty: TextView
    private lateinit var progSpin: ProgressBar
    private lateinit var catAdapter: CategoryAdapter
    private lateinit var chAdapter: ChAdapter
    private lateinit var progAdapter: ProgAdapter
    /**
     * Rebuilt by buildDays, and position n holds the view for dayStart(n).
     */
    private val dayViews = ArrayList<TextView>()

    private val handler = Handler(Looper.getMainLooper())
    private val hm: SimpleDateFormat = Ui.hm()
    /**
     * Holds the channel index waiting for the 280 ms debounce; chRun clears it before selecting,
     * so a flushed runnable run twice does nothing the second time.
     */
    private var pendingCh: Int? = null
    private val chRun = ArchiveRunnable(this, 0)
    /**
     * -1 means no category change is waiting; focusChannels checks it to apply a pending group
     * before moving focus.
     */
    private var pendingGroup = -1
    private val groupRun = ArchiveRunnable(this, 1)
    /**
     * Kept so that a newer loadProgs call cancels the previous programme load.
     */
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Evaluated before any view is built, because every size below depends on it.
        tv = Ui.isTv(this)
        allArch = archiveChannels()
        channels = allArch
        val pad = dp(if (tv) 36f else 18f)
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL; background = Ui.backdrop()
            setPadding(pad, dp(if (tv) 20f else 10f), pad, 0); fitsSystemWindows = true
        }
        // The top bar is only added on TV; dispatchKeyEvent relies on focusOnTopBar to move from
        // it into the category column.
        if (tv) root.addView(TopBar.build(this, TopBar.ARCHIVE),
            LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dp(12f) })

        // Kopfzeile: Zurück (Handy) + Titel
        val head = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
        }
        if (!tv) head.addView(pill(tr("‹  Zurück")) { finish() },
            LinearLayout.LayoutParams(-2, -2).apply { marginEnd = dp(10f) })
        head.addView(TextView(this).apply {
            text = tr("Archiv"); textSize = if (tv) 22f else 20f; setTextColor(Ui.TEXT)
            typeface = Typeface.create("sans-serif-black", Typeface.NORMAL); letterSpacing = -0.03f
        })
        root.addView(head)

        // Without archive channels none of the lists are created, so the lateinit views stay
        // uninitialised; dispatchKeyEvent checks progList for that reason.
        if (channels.isEmpty()) {
            root.addView(TextView(this).apply {
                text = tr("Dein Anbieter bietet für keinen Sender ein Archiv an.\nZurückspulen geht nur bei Sendern mit Archiv (Catch-up).")
                textSize = 17f; setTextColor(Ui.DIM); setLineSpacing(0f, 1.3f)
            }, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(30f) })
            setContentView(root); return
        }

        val cols = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; clipChildren = false
        }
        root.addView(cols, LinearLayout.LayoutParams(-1, 0, 1f).apply { topMargin = dp(if (tv) 12f else 10f) })

        // Startgruppe: Gruppe des übergebenen Senders, sonst die zuletzt gewählte.
        val startCh = intent.getStringExtra(EXTRA_CHANNEL)?.let { ChannelStore.byUrl(it) }
        // Built in the same order as the list given to catAdapter below, so an index in one is
        // valid in the other.
        groupNames = listOf("Alle Sender") +
            ChannelStore.tvGroups(allArch).map { it.first }
        // The passed channel's group wins when it exists among the archive groups; otherwise the
        // stored lastGroup is used if still present, else all channels.
        val startGroup = when {
            startCh?.group != null && startCh.group in groupNames -> startCh.group
            Store.lastGroup in groupNames -> Store.lastGroup ?: "Alle Sender"
            else -> "Alle Sender"
        }
        curGroup = startGroup
        channels = groupChannels(startGroup)

        // Spalte 1: Kategorien
        val catCol = column(cols, tr("Kategorie"), dp(if (tv) 190f else 140f))
        catList = columnList()
        catAdapter = CategoryAdapter(onRight = { focusChannels() }, onOpen = { selectGroupSoon(it) })
        catList.adapter = catAdapter
        catAdapter.submit(listOf("Alle Sender" to allArch.size) +
                          ChannelStore.tvGroups(allArch))
        // indexOf returns -1 for an unknown group, which is mapped to the first row.
        catAdapter.selected = groupNames.indexOf(curGroup).let { if (it < 0) 0 else it }
        catCol.addView(catList, LinearLayout.LayoutParams(-1, -1))

        // Spalte 2: Sender der gewählten Kategorie
        val chCol = column(cols, tr("Sender"), dp(if (tv) 240f else 170f))
        chList = columnList()
        chAdapter = ChAdapter(this); chList.adapter = chAdapter
        chCol.addView(chList, LinearLayout.LayoutParams(-1, -1))

        // Spalte 3: Tage
        val dayCol = column(cols, tr("Tag"), dp(if (tv) 140f else 110f))
        dayBox = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL; clipChildren = false
            setPadding(0, dp(2f), 0, dp(30f))
        }
        val sv = ScrollView(this).apply { isVerticalScrollBarEnabled = false }
        sv.addView(dayBox); dayCol.addView(sv, LinearLayout.LayoutParams(-1, -1))

        // Spalte 4: Programm (das Ziel)
        val progCol = column(cols, null, 0, 1f)
        // column() always adds its header TextView as child 0, so the programme column's empty
        // header can be filled later by loadProgs and showProgs.
        progHead = progCol.getChildAt(0) as TextView
        progList = columnList()
        progAdapter = ProgAdapter(this); progList.adapter = progAdapter
        progEmpty = TextView(this).apply {
            textSize = 15f; setTextColor(Ui.DIM); visibility = View.GONE
            setPadding(dp(14f), dp(10f), dp(14f), 0)
        }
        // Ladeanzeige, solange das Programm geladen wird.
        progSpin = ProgressBar(this).apply {
            isIndeterminate = true; visibility = View.GONE
            indeterminateTintList = ColorStateList.valueOf(Ui.ringColor())
        }
        progCol.addView(progSpin, LinearLayout.LayoutParams(dp(30f), dp(30f)).apply {
            marginStart = dp(14f); topMargin = dp(6f)
        })
        progCol.addView(progEmpty, LinearLayout.LayoutParams(-1, -2))
        progCol.addView(progList, LinearLayout.LayoutParams(-1, -1))

        setContentView(root)

        // Start: übergebener bzw. zuletzt gesehener Sender, sonst Position 0.
        // Mit übergebenem Sender startet der Fokus in der Senderliste, sonst
        // in den Kategorien.
        val start = intent.getStringExtra(EXTRA_CHANNEL) ?: Store.lastUrl
        // An unknown or missing URL gives -1 from indexOfFirst, which becomes 0, the first channel
        // of the start group.
        val startIdx = channels.indexOfFirst { it.url == start }.coerceAtLeast(0)
        // selectChannel builds the day column and starts the first programme load, so the other
        // columns are filled before any user input.
        if (channels.isNotEmpty()) selectChannel(startIdx); chList.scrollToPosition(startIdx)
        // Focus is requested in a post because the RecyclerView has no view holders until its
        // first layout pass.
        if (intent.getStringExtra(EXTRA_CHANNEL) != null) {
            startIdx.let { i -> chList.post(ArchiveFocusRunnable(this, i, 0)) }
        } else {
            val g = groupNames.indexOf(curGroup).coerceAtLeast(0)
            catList.scrollToPosition(g)
            catList.post(ArchiveFocusRunnable(this, g, 2))
        }
    }

    // ── Sender ────────────────────────────────────────────────────────────

    /**
     * Alle Sender der aktiven Playlist mit Archiv. Reihenfolge: zuletzt
     * gesehener Sender, Verlauf und Favoriten nach oben, der Rest behält die
     * Playlist-Reihenfolge.
     */
    private fun archiveChannels(): List<Channel> {
        // Without an active playlist, or when no non-radio channel passes Streams.canArchive, the
        // result is empty and onCreate shows only the notice text.
        val playlist = Store.activePlaylist() ?: return emptyList()
        val withArchive = ChannelStore.all.filter { !it.isRadio && Streams.canArchive(it, playlist) }
        if (withArchive.isEmpty()) return withArchive
        val byUrl = withArchive.associateBy { it.url }
        // buildSet keeps insertion order and drops repeats, so a channel that is both last watched
        // and a favourite keeps its first, highest position.
        val shown = buildSet<Channel> {
            Store.lastUrl?.let { byUrl[it]?.let(this::add) }
            Store.recents().mapNotNull { byUrl[it] }.forEach(this::add)
            withArchive.filter { Store.isFav(it.url) }.forEach(this::add)
        }
        // Example: channels A B C D, last watched C, favourite A gives C A B D.
        return shown.toList() + withArchive.filter { it !in shown }
    }

    /**
     * Plain string comparison with the literal used for the first category row, which is not a
     * group of its own.
     */
    private fun groupChannels(g: String) =
        if (g == "Alle Sender") allArch else allArch.filter { it.group == g }

    /**
     * The highlight moves at once; the channel list only follows 250 ms after the last call, so
     * scrolling through categories does not rebuild the list on every step.
     */
    private fun selectGroupSoon(i: Int) {
        catAdapter.selected = i
        pendingGroup = i
        handler.removeCallbacks(groupRun)
        handler.postDelayed(groupRun, 250)
    }
    /**
     * Clears pendingGroup before returning, so a second run without a new selection does nothing.
     */
    private fun applyGroup() {
        val g = groupNames.getOrNull(pendingGroup) ?: return
        pendingGroup = -1
        if (g == curGroup) return
        curGroup = g
        Store.lastGroup = g
        channels = groupChannels(g)
        // Resetting chIdx first makes selectChannel(0) run even when the previous channel also sat
        // at index 0.
        chIdx = -1
        handler.removeCallbacks(chRun); pendingCh = null   // wartende Senderauswahl verwerfen
        chAdapter.notifyDataSetChanged()
        chList.scrollToPosition(0)
        if (channels.isNotEmpty()) selectChannel(0)    // Tag/Programm folgen der Auswahl
    }

    private fun selectChannel(i: Int) {
        // Re-selecting the current index does nothing, so no programme reload is started;
        // out-of-range indices are ignored as well.
        if (i == chIdx || i < 0 || i >= channels.size) return
        val old = chIdx
        chIdx = i
        if (old >= 0) chAdapter.notifyItemChanged(old)  // sonst bleibt der alte Sender „aktiviert"
        chAdapter.notifyItemChanged(i)
        buildDays()                                     // Archivtiefe folgt dem Sender
        // Keeps the chosen day when possible: day 5 on a channel with 3 archive days becomes day
        // 2, and with archiveDays 0 maxDays gives 1, so day 0.
        val target = day.coerceAtMost(maxDays() - 1)
        selectDay(target, keepPos = false)
    }

    /**
     * Rows show an activated background for chIdx; focus only schedules a selection, while a click
     * selects at once.
     */
    class ChAdapter(private val a: ArchiveActivity) : RecyclerView.Adapter<ChAdapter.VH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = with(a) {
            val row = LinearLayout(a).apply {
                orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                background = focusBg(); setPadding(dp(10f), dp(6f), dp(10f), dp(6f))
                isFocusable = true; isClickable = true
                layoutParams = RecyclerView.LayoutParams(-1, dp(54f)).apply { bottomMargin = dp(3f) }
            }
            val logo = ImageView(a).apply { scaleType = ImageView.ScaleType.FIT_CENTER
                setPadding(dp(5f), dp(4f), dp(5f), dp(4f)) }
            row.addView(FrameLayout(a).apply {
                background = Ui.rounded(0xFF1F1F23.toInt(), Ui.dpf(a, 8f))
                addView(logo, FrameLayout.LayoutParams(-1, -1))
            }, LinearLayout.LayoutParams(dp(54f), dp(36f)))
            val name = TextView(a).apply {
                textSize = 15f; isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
                setTextColor(Ui.pillText()); isDuplicateParentStateEnabled = true
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            }
            val sub = TextView(a).apply {
                textSize = 12f; setTextColor(Ui.dimText()); isDuplicateParentStateEnabled = true; isSingleLine = true
            }
            row.addView(LinearLayout(a).apply {
                orientation = LinearLayout.VERTICAL; isDuplicateParentStateEnabled = true
                addView(name); addView(sub)
            }, LinearLayout.LayoutParams(0, -2, 1f).apply { marginStart = dp(10f) })
            val vh = VH(row, logo, name, sub)
            // Fokus wählt den Sender verzögert aus, damit schnelles Scrollen nicht jedes Mal lädt.
            row.onFocusChangeListener = ArchiveAdapterFocusListener(vh, a, 0)
            // Cancels any pending debounced selection so it cannot later override the clicked
            // channel, then moves focus on to the current day.
            row.setOnClickListener(AdapterClickListener(vh, 0, a))
            vh
        }
        override fun getItemCount() = a.channels.size
        override fun onBindViewHolder(h: VH, i: Int) {
            val ch = a.channels[i]
            h.name.text = ch.name
            // At least one day is shown here, matching the lower bound of maxDays.
            h.sub.text = tr("{0} · {1} Tage Archiv", ch.num, ch.archiveDays.coerceAtLeast(1))
            h.row.isActivated = i == a.chIdx
            val fallback = Logos.dark(ch.name)
            // Cancelling any earlier image request keeps a recycled row from showing the logo of a
            // channel bound before.
            h.logo.dispose()
            if (ch.logo == null) {
                h.logo.setImageDrawable(fallback)
                return
            }
            h.logo.load(ch.logo) {
                placeholder(fallback)
                error(fallback)
            }
        }
        inner class VH(val row: LinearLayout, val logo: ImageView, val name: TextView, val sub: TextView) :
            RecyclerView.ViewHolder(row)

        companion object {
            /** Focus on a channel row: the selection follows 280 ms after focus settles. */
            @JvmStatic
            fun onChannelFocus(vh: VH, a: ArchiveActivity, v: View, has: Boolean) {
                val i = vh.bindingAdapterPosition
                // bindingAdapterPosition is NO_POSITION while the row is not bound, and such focus
                // events are ignored.
                if (has && i != RecyclerView.NO_POSITION) {
                    SoundFx.tick()
                    a.handler.removeCallbacks(a.chRun)
                    a.pendingCh = i
                    a.handler.postDelayed(a.chRun, 280)
                }
            }

            /** Click on a channel row: selects it at once and moves focus to the current day. */
            @JvmStatic
            fun onChannelClick(vh: VH, a: ArchiveActivity, v: View) {
                val i = vh.bindingAdapterPosition
                if (i != RecyclerView.NO_POSITION) {
                    a.handler.removeCallbacks(a.chRun); a.pendingCh = null
                    a.selectChannel(i)
                    a.dayViews.getOrNull(a.day)?.requestFocus()
                }
            }
        }
    }

    // ── Tage ──────────────────────────────────────────────────────────────

    private fun maxDays() = channels[chIdx].archiveDays.coerceIn(1, 14)

    /**
     * Called on every channel change, because the number of days depends on that channel's
     * archiveDays, limited to 1 through 14 by maxDays.
     */
    private fun buildDays() {
        dayBox.removeAllViews(); dayViews.clear()
        for (n in 0 until maxDays()) {
            // Names day 0 and 1 specially; from day 2 on the weekday name of that day's midnight
            // is used.
            val start = dayStart(n)
            val name = when (n) { 0 -> tr("Heute"); 1 -> tr("Gestern")
                else -> Ui.fmt("EEEE").format(Date(start)) }
            val t = TextView(this).apply {
                text = tr("{0}\n{1}", name, Ui.fmt(tr("d. MMMM")).format(Date(start)))
                textSize = if (tv) 15f else 14f; setLineSpacing(0f, 1.15f)
                setTextColor(Ui.pillText()); background = focusBg()
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                setPadding(dp(14f), dp(8f), dp(10f), dp(8f)); isFocusable = true; isClickable = true
                // A click selects the day and focuses the target programme once loaded; gaining
                // focus selects it without moving focus, and only when it is another day.
                setOnClickListener(ClickDispatcher(n, 0, this@ArchiveActivity))
                onFocusChangeListener = FocusDispatcher(this@ArchiveActivity, n)
            }
            dayViews.add(t)
            dayBox.addView(t, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dp(4f) })
        }
    }

    /**
     * Midnight of the day n days before today in the Ui.tz zone; for n = 1 at 15:40 that is
     * 00:00:00.000 of yesterday.
     */
    private fun dayStart(n: Int) = Calendar.getInstance(Ui.tz()).apply {
        add(Calendar.DAY_OF_YEAR, -n); set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** keepPos: nach dem Laden die Zielsendung fokussieren. */
    private fun selectDay(n: Int, keepPos: Boolean) {
        // Only updates state and highlight; loading and the list content follow in loadProgs.
        day = n
        dayViews.forEachIndexed { i, v -> v.isActivated = i == n }
        loadProgs(keepPos)
    }

    // ── Programm ──────────────────────────────────────────────────────────

    private fun loadProgs(focus: Boolean) {
        // Nothing happens without a valid chIdx; the header reuses the first line of the day
        // label, e.g. "Heute".
        val ch = channels.getOrNull(chIdx) ?: return
        val dayLabel = dayViews.getOrNull(day)?.text?.toString()?.substringBefore('\n').orEmpty()
        progHead.text = tr("Sendungen · {0} · {1}", ch.name, dayLabel)
        // The previous load is cancelled before a new one starts, so at most one coroutine writes
        // the list.
        loadJob?.cancel(); progPos = -1
        // A non-null result is shown at once, and the load below then acts only as a refresh; a
        // null result shows the spinner and the loading text until the load ends.
        val have = Epg.peekFull(ch)
        if (have != null) showProgs(ch, have, focus)
        else { progs = emptyList(); progAdapter.notifyDataSetChanged()
            progEmpty.text = tr("Programm wird geladen …"); progEmpty.visibility = View.VISIBLE
            progSpin.visibility = View.VISIBLE }
        // Captured so the coroutine can tell whether the user switched day while loading.
        val forDay = day
        loadJob = lifecycleScope.launch {
            // Runs on lifecycleScope, so the result is handled on the main thread and the job ends
            // with the activity.
            val prog = Epg.load(ch, true, true)
            // Kam nach dem Laden was anderes (Senderwechsel/anderer Tag)? Dann verwerfen.
            if (channels.getOrNull(chIdx)?.url != ch.url || day != forDay) return@launch
            // With nothing shown yet, the result is always applied, even when empty, which
            // switches to the hourly fallback.
            if (have == null) showProgs(ch, prog, focus)
            // Frisches Programm für heute nur übernehmen, wenn die Liste gerade nicht bedient wird.
            else if (prog !== have && prog.isNotEmpty() && forDay == 0 && !progList.hasFocus())
                // Refresh only for today, when a different non-empty list arrived and the list is
                // not in use; focus is not moved so the user's place is not lost.
                showProgs(ch, prog, false)
        }
    }

    /**
     * Turns a raw programme list into the rows of the current day and scrolls to a target row.
     */
    private fun showProgs(ch: Channel, prog: List<Prog>, keepPos: Boolean) {
        progSpin.visibility = View.GONE
        // Nur bereits begonnene Sendungen dieses Tages; ohne Programm stündliche Einstiegspunkte.
        val start = dayStart(day); val end = start + DAY; val now = System.currentTimeMillis()
        // Keeps programmes that start inside [start, end) and before now. With no data, today at
        // 14:30 gives 15 hourly entries 00:00 to 14:00, each one hour long with an empty fourth
        // field.
        progs = (if (prog.isNotEmpty()) prog.filter { it.start in start until end && it.start < now }
             else (0..23).map { start + it * 3_600_000L }
                         .filter { it < now }
                         .map { h -> Prog(tr("Ab {0} Uhr", hm.format(Date(h))), h, h + 3_600_000L, "") }
                         ).also {
            if (prog.isEmpty()) progHead.text = tr("{0} · kein Programm vom Anbieter – Uhrzeit wählen", ch.name)
        }
        progAdapter.notifyDataSetChanged()
        progEmpty.text = tr("An diesem Tag ist nichts im Archiv.")
        progEmpty.visibility = if (progs.isEmpty()) View.VISIBLE else View.GONE
        // Vergangene Tage: erste Sendung ab 20 Uhr; heute: die neueste Sendung.
        val target = if (day != 0) progs.indexOfFirst { it.start >= start + 72_000_000L }
                                       .let { if (it < 0) progs.lastIndex else it }
                     else progs.lastIndex
        // 72,000,000 ms is 20 hours after midnight; if no row starts that late, the last row is
        // used, and for today the last row is always the target. An empty list gives -1.
        progTarget = target
        // Offset 60 dp leaves rows above the target visible instead of pinning it to the top edge.
        if (target >= 0) {
            (progList.layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(target, dp(60f))
            // Focus waits for the next layout pass because the target row may only exist after
            // scrolling.
            if (keepPos) progList.post(ArchiveFocusRunnable(this, target, 1))
        }
    }

    /**
     * Returns null for positions outside progs, which can happen when a click races with a list
     * reload.
     */
    private fun getItem(pos: Int) = progs.getOrNull(pos)

    /**
     * Offers start points every 5 minutes from the programme start up to its end, but no later
     * than one minute before now.
     */
    private fun pickTime(p: Prog) {
        val now = System.currentTimeMillis()
        // Example: programme 20:00–21:30 viewed the next day gives 18 entries from 20:00 to 21:25;
        // viewed live at 20:12, last is 20:11 and only 20:00, 20:05 and 20:10 remain.
        val last = min(p.end, now - 60_000L)
        val items = ArrayList<Pair<String, () -> Unit>>()
        var t = p.start
        // If the programme starts less than a minute ago, no time entry is added and only the
        // cancel entry is shown.
        while (t < last) {
            val minutes = ((t - p.start) / 60_000L).toInt()
            val ts = t
            val label = hm.format(Date(t)) +
                if (minutes == 0) tr("  ·  Anfang") else tr("  ·  +{0} Min", minutes)
            items.add(label to { play(p, ts) })
            t += 5 * 60_000L
        }
        items.add(tr("Abbrechen") to {})
        // Each entry captures its own timestamp in ts, so every item plays its own time and not
        // the last loop value.
        Dialogs.show(this, p.title, tr("Ab welcher Uhrzeit abspielen?"), items, cancelable = false)
    }

    /**
     * The index is passed together with the current group list, so setCurrent must receive exactly
     * channels for chIdx to point at the right channel.
     */
    private fun play(p: Prog, ms: Long) {
        if (chIdx !in channels.indices) return
        ChannelStore.current = channels
        SoundFx.swoosh()
        startActivity(Intent(this, PlayerActivity::class.java)
            .putExtra("index", chIdx).putExtra("shift", ms))
    }

    /**
     * Programme rows; click plays from the start, long press opens the time picker, and focus
     * records progPos for returning to the column.
     */
    class ProgAdapter(private val a: ArchiveActivity) : RecyclerView.Adapter<ProgAdapter.VH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = with(a) {
            val row = LinearLayout(a).apply {
                orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                // selected = false leaves out the activated state, so programme rows are only
                // highlighted by focus.
                background = focusBg(selected = false); setPadding(dp(14f), dp(10f), dp(14f), dp(10f))
                isFocusable = true; isClickable = true; isLongClickable = true
                layoutParams = RecyclerView.LayoutParams(-1, -2).apply { bottomMargin = dp(3f) }
            }
            val time = TextView(a).apply {
                textSize = 16f; setTextColor(Ui.pillText()); isDuplicateParentStateEnabled = true
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL); setFontFeatureSettings("tnum")
            }
            row.addView(time, LinearLayout.LayoutParams(dp(if (tv) 64f else 56f), -2))
            val title = TextView(a).apply {
                textSize = 16f; isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
                setTextColor(Ui.pillText()); isDuplicateParentStateEnabled = true
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            }
            val sub = TextView(a).apply {
                textSize = 12f; setTextColor(Ui.dimText()); isDuplicateParentStateEnabled = true
                isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
            }
            row.addView(LinearLayout(a).apply {
                orientation = LinearLayout.VERTICAL; isDuplicateParentStateEnabled = true
                addView(title); addView(sub)
            }, LinearLayout.LayoutParams(0, -2, 1f).apply { marginStart = dp(8f) })
            val vh = VH(row, time, title, sub)
            // Remembering the focused row lets enterCol(3) come back to it after a trip to another
            // column.
            row.onFocusChangeListener = ArchiveAdapterFocusListener(vh, a, 1)
            row.setOnClickListener(AdapterClickListener(vh, 1, a))
            // Langer Druck: Startzeit innerhalb der Sendung wählen.
            row.setOnLongClickListener(AdapterLongClickListener(vh, 0, a))
            vh
        }
        override fun getItemCount() = a.progs.size
        override fun onBindViewHolder(h: VH, i: Int) {
            val p = a.progs[i]
            h.time.text = a.hm.format(Date(p.start)); h.title.text = p.title
            // Whole minutes of the programme length; 95 minutes shows as 1 Std 35 Min, 45 as 45
            // Min.
            val mins = ((p.end - p.start) / 60_000L).toInt()
            val len = if (mins >= 60) tr("{0} Std {1} Min", mins / 60, mins % 60) else tr("{0} Min", mins)
            // Rows that are still running get a prefix in front of the length.
            h.sub.text = if (p.isLive()) tr("Läuft gerade · ") + len else len
        }
        inner class VH(val row: LinearLayout, val time: TextView, val title: TextView, val sub: TextView) :
            RecyclerView.ViewHolder(row)

        companion object {
            /** Focus on a programme row records progPos for returning to the column. */
            @JvmStatic
            fun onProgFocus(vh: VH, a: ArchiveActivity, v: View, has: Boolean) {
                if (has) {
                    SoundFx.tick()
                    val i = vh.bindingAdapterPosition
                    if (i != RecyclerView.NO_POSITION) a.progPos = i
                }
            }

            /** Click on a programme row plays it from its start. */
            @JvmStatic
            fun onProgClick(vh: VH, a: ArchiveActivity, v: View) {
                val i = vh.bindingAdapterPosition
                if (i != RecyclerView.NO_POSITION) a.getItem(i)?.let { a.play(it, it.start) }
            }

            /** Long press on a programme row opens the start time picker; the press is consumed. */
            @JvmStatic
            fun onProgLongClick(vh: VH, a: ArchiveActivity, v: View): Boolean {
                val i = vh.bindingAdapterPosition
                if (i != RecyclerView.NO_POSITION) a.getItem(i)?.let { a.pickTime(it) }
                return true
            }
        }
    }

    // ── Spalten & Layout ──────────────────────────────────────────────────

    /**
     * All three lists use TvLayoutManager; without an item animator, notifyItemChanged redraws the
     * activated state immediately.
     */
    private fun columnList() = RecyclerView(this).apply {
        layoutManager = TvLayoutManager(this@ArchiveActivity)
        // With clipToPadding off, the 30 dp bottom padding lets the last row scroll clear of the
        // bottom edge.
        itemAnimator = null; clipToPadding = false
        setPadding(0, dp(2f), 0, dp(30f)); isVerticalScrollBarEnabled = false
    }

    /**
     * StateListDrawable uses the first matching state, so focus wins over activated, and the empty
     * state set last is the default.
     */
    private fun focusBg(r: Float = 14f, selected: Boolean = true): StateListDrawable {
        val radius = Ui.dpf(this, r)
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_focused), Ui.rounded(Ui.FOCUS_BG, radius))
            if (selected) addState(intArrayOf(android.R.attr.state_activated), Ui.rounded(Ui.SURFACE_HI, radius))
            addState(intArrayOf(), Ui.rounded(Color.TRANSPARENT, radius))
        }
    }

    /**
     * Used for the back button shown only on phones.
     */
    private fun pill(label: String, onClick: () -> Unit) = TextView(this).apply {
        text = label; textSize = 14f; setTextColor(Ui.pillText())
        background = focusBg(18f); setPadding(dp(14f), dp(7f), dp(14f), dp(7f))
        isFocusable = true; isClickable = true; setOnClickListener(NavClickListener(onClick, 0))
    }

    private fun dp(v: Float) = Ui.dp(this, v)

    // ── D-Pad top level ──────────────────────────────────────────────────

    override fun onDestroy() { super.onDestroy(); handler.removeCallbacksAndMessages(null) }

    // Spalte des fokussierten Views: 0 Kategorie, 1 Sender, 2 Tag, 3 Programm, sonst -1.
    private fun colOf(f: View?): Int {
        // Maps the focused view to its column by containment checks; views outside the four
        // columns, such as the top bar, give -1.
        if (f == null) return -1
        if (isInside(f, catList)) return 0
        if (isInside(f, chList)) return 1
        if (isInside(f, dayBox)) return 2
        if (isInside(f, progList)) return 3
        return -1
    }

    /**
     * On TV, D-pad keys are handled here instead of by normal focus search so that focus moves by
     * whole columns.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Phones and the empty-archive layout use the default key handling.
        if (!tv || !::progList.isInitialized) return super.dispatchKeyEvent(event)
        val f = currentFocus; val col = colOf(f)
        // Down from outside the columns enters the category column only when focus is on the top
        // bar; the key is consumed either way.
        if (col < 0 && event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN && focusOnTopBar()) {
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) enterCol(0)
            return true
        }
        if (col < 0 || f == null) return super.dispatchKeyEvent(event)
        val down = event.action == KeyEvent.ACTION_DOWN
        val first = down && event.repeatCount == 0
        when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Starting at the neighbour, columns that refuse focus are skipped; only the first
                // press acts, so holding the key does not race across columns. Right from the day
                // column with no programmes stops where it is.
                if (first) { var c = col - 1; while (c >= 0 && !enterCol(c)) c-- }
                return true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (first) { var c = col + 1; while (c <= 3 && !enterCol(c)) c++ }
                return true
            }
            // Back from channel, day or programme steps one column left; in the category column it
            // falls through to the default handling.
            KeyEvent.KEYCODE_BACK -> if (col > 0) {
                if (first) { var c = col - 1; while (c >= 0 && !enterCol(c)) c-- }
                return true
            }
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> if (down) {
                // ▲▼ bleiben in der Spalte; am Rand wird der Tastendruck geschluckt.
                val dir = if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP)
                    // Both key down and key repeat are checked, so holding a key scrolls through
                    // the column.
                    View.FOCUS_UP else View.FOCUS_DOWN
                // Any exception from focusSearch counts as no target and the key is consumed.
                val leap = try { f.focusSearch(dir) } catch (e: Exception) { null }
                // Moving off the end of a column or into another column is blocked by consuming
                // the key.
                if (leap == null || colOf(leap) != col) return true
            }
        }
        // Up/down within the column, other keys and key-up events reach the normal dispatch.
        return super.dispatchKeyEvent(event)
    }

    /**
     * Returns false when the column cannot take focus, which lets the left/right loops try the
     * next one.
     */
    private fun enterCol(c: Int): Boolean {
        when (c) {
            0 -> { focusIn(catList, catAdapter.selected.coerceAtLeast(0)); return true }
            1 -> { if (channels.isEmpty()) return false; focusChannels(); return true }
            2 -> {
                // A debounced channel choice is applied first so that the day and programme
                // columns match the channel just left.
                flushChannel()
                return dayViews.getOrNull(day)?.requestFocus() == true
            }
            3 -> {
                flushChannel()
                if (progs.isEmpty()) return false
                // Prefers the last focused row, else the target row; coerceIn keeps a -1 target at
                // row 0.
                val pi = progPos.takeIf { it in progs.indices } ?: progTarget
                focusIn(progList, pi.coerceIn(0, progs.lastIndex))
                return true
            }
            else -> return false
        }
    }

    /**
     * A visible row is focused directly; otherwise the list scrolls and the focus request waits
     * for the layout pass.
     */
    private fun focusIn(list: RecyclerView, i: Int) {
        val item = list.findViewHolderForAdapterPosition(i)?.itemView
        if (item != null) {
            item.requestFocus()
            return
        }
        list.scrollToPosition(i)
        list.post(RecyclerRunnable(list, i, 0))
    }

    /** Wartende Senderauswahl sofort übernehmen. */
    private fun flushChannel() {
        // chRun does nothing when no channel is pending, so calling this is harmless at any time.
        handler.removeCallbacks(chRun); chRun.run()
    }

    /** Wartende Kategorie übernehmen und den gewählten Sender fokussieren. */
    private fun focusChannels() {
        // Cancelling groupRun first avoids a second, late applyGroup after this call.
        handler.removeCallbacks(groupRun)
        if (pendingGroup >= 0) applyGroup()
        // With chIdx still -1, for example after an empty group, focus goes to row 0.
        val idx = chIdx.coerceAtLeast(0)
        chList.scrollToPosition(idx)
        chList.post(ArchiveFocusRunnable(this, idx, 3))
    }

    /**
     * EXTRA_CHANNEL carries a channel URL, matched against Channel.url; DAY is 24 hours in
     * milliseconds and bounds the day window in showProgs.
     */
    companion object {
        const val EXTRA_CHANNEL = "channel"
        private const val DAY = 86_400_000L

        /** Debounced channel choice: selects the pending channel, if any, and clears it. */
        @JvmStatic
        fun selectPendingChannel(a: ArchiveActivity) {
            a.pendingCh?.let { a.pendingCh = null; a.selectChannel(it) }
        }

        /** Debounced category choice. */
        @JvmStatic
        fun applyGroupRun(a: ArchiveActivity) = a.applyGroup()

        /** Focuses row i of the channel column once it has been laid out (start channel). */
        @JvmStatic
        fun focusChannelAt(a: ArchiveActivity, i: Int) {
            a.chList.findViewHolderForAdapterPosition(i)?.itemView?.requestFocus()
        }

        /** Focuses the target programme row once it has been laid out. */
        @JvmStatic
        fun focusProgAt(a: ArchiveActivity, i: Int) {
            a.progList.findViewHolderForAdapterPosition(i)?.itemView?.requestFocus()
        }

        /** Focuses row i of the category column once it has been laid out. */
        @JvmStatic
        fun focusCategoryItem(a: ArchiveActivity, i: Int) {
            a.catList.findViewHolderForAdapterPosition(i)?.itemView?.requestFocus()
        }

        /** Focuses the chosen channel after a jump into the channel column. */
        @JvmStatic
        fun focusChannelItem(a: ArchiveActivity, i: Int) {
            a.chList.findViewHolderForAdapterPosition(i)?.itemView?.requestFocus()
        }

        /** Focuses row i of any list after its layout pass (focusIn). */
        @JvmStatic
        fun focusInList(list: RecyclerView, i: Int) {
            list.findViewHolderForAdapterPosition(i)?.itemView?.requestFocus()
        }

        /** The phone back pill. */
        @JvmStatic
        fun finishActivityAction(a: ArchiveActivity) = a.finish()

        /** Right from the category column: apply a pending group and focus the channel. */
        @JvmStatic
        fun focusChannelsAction(a: ArchiveActivity) = a.focusChannels()

        /** Click on a day selects it and focuses the target programme once loaded. */
        @JvmStatic
        fun onDayClick(a: ArchiveActivity, n: Int, v: View) = a.selectDay(n, true)

        /** Focus on a day selects it without moving focus, and only when it is another day. */
        @JvmStatic
        fun onDayFocusChanged(n: Int, a: ArchiveActivity, v: View, has: Boolean) {
            if (has) { SoundFx.tick(); if (n != a.day) a.selectDay(n, keepPos = false) }
        }

        /** A pill's click runs its action. */
        @JvmStatic
        fun runPillAction(onClick: () -> Unit, v: View) = onClick()

        /** A category chosen in the category column (debounced). */
        @JvmStatic
        fun selectGroupSoonAction(a: ArchiveActivity, i: Int) = a.selectGroupSoon(i)

        /** The time picker's cancel entry does nothing. */
        @JvmStatic
        fun cancelTimePick() {}
    }
}

/** A programme is live while now lies between its start and its end. */
private fun Prog.isLive(now: Long = System.currentTimeMillis()): Boolean = now >= start && now < end
