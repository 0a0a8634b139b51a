/*
 * The TV guide, built in code: categories, the channels of the list handed over in
 * ChannelStore.current, and the programmes of the chosen channel for one day, picked with chips
 * above the programme list. Focus on a category or a channel is debounced on a main-thread
 * Handler, so only the entry where focus settles loads. Times follow the app's time zone and clock
 * format (Ui.tz, Ui.hm, Ui.fmt); the running programme is marked. Opening a programme plays the
 * channel, a past one on an archive channel plays from the archive, and a future one sets or
 * clears a reminder that Reminders offers when it falls due.
 */
package com.fenraro.player

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * TV-Programm: Sender der aktuellen Liste nach Kategorie, Programm des
 * gewählten Senders für einen Tag. OK auf einer Sendung: läuft → ansehen,
 * vorbei → aus dem Archiv, später → Erinnerung.
 */
class EpgActivity : BaseActivity() {

    /** Set from Ui.isTv in onCreate; picks sizes, the top bar and the column layout. */
    private var tv = true
    /** The list the guide was opened with; the player steps through it. */
    private var base = listOf<Channel>()
    /** The channels of the chosen category, a subset of base in its order. */
    private var channels = listOf<Channel>()
    private var groupNames = listOf<String>()
    private var curGroup = ALL
    /** -1 means no category change is waiting for the debounce. */
    private var pendingGroup = -1
    /** The channel whose programmes are shown; chIdx is its index in channels, or -1. */
    private var shown: Channel? = null
    private var chIdx = -1
    private var pendingCh: Channel? = null
    /** Day offset from today: 0 = heute, -1 = gestern, 1 = morgen, … */
    private var day = 0
    private var pastDays = 1
    /** The whole loaded guide of the shown channel; progs is the part of it on the chosen day. */
    private var guide = listOf<Prog>()
    private var progs = listOf<Prog>()
    private var progTarget = -1
    private var progPos = -1
    /** Set when the programme list should take focus as soon as the load ends. */
    private var focusOnLoad = false
    private var loading = false
    private var loadJob: Job? = null
    private var storeVersion = 0

    private lateinit var catList: RecyclerView
    private lateinit var chList: RecyclerView
    private lateinit var progList: RecyclerView
    private lateinit var progHead: TextView
    private lateinit var progEmpty: TextView
    private lateinit var progSpin: ProgressBar
    private lateinit var infoTitle: TextView
    private lateinit var infoMeta: TextView
    private lateinit var infoDesc: TextView
    private lateinit var catAdapter: CategoryAdapter
    private lateinit var chAdapter: ChannelListAdapter
    private lateinit var progAdapter: ProgAdapter
    /** Day chips by day offset. */
    private val dayChips = LinkedHashMap<Int, TextView>()

    private val handler = Handler(Looper.getMainLooper())
    private val hm = Ui.hm()
    private val groupRun = EpgActivityRunnable(this, 0)
    private val chRun = Runnable { pendingCh?.let { pendingCh = null; showChannel(it, false) } }
    /** Once a minute the rows are redrawn, so the running mark moves on. */
    private val minuteRun = object : Runnable {
        override fun run() {
            if (::progAdapter.isInitialized && progs.isNotEmpty())
                progAdapter.notifyItemRangeChanged(0, progs.size)
            handler.postDelayed(this, 60_000L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tv = Ui.isTv(this)
        base = ChannelStore.current.ifEmpty { ChannelStore.all }
        storeVersion = ChannelStore.version
        val pad = dp(if (tv) 36f else 14f)
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL; background = Ui.backdrop()
            setPadding(pad, dp(if (tv) 20f else 10f), pad, 0); fitsSystemWindows = true
        }
        if (tv) root.addView(TopBar.build(this, TopBar.EPG),
            LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dp(12f) })

        // Kopfzeile: Zurück (Handy) + Titel
        val head = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
        }
        if (!tv) head.addView(TextView(this).apply {
            text = tr("‹  Zurück"); textSize = 14f; setTextColor(Ui.pillText())
            background = Ui.pill(this@EpgActivity, 18f); setPadding(dp(14f), dp(7f), dp(14f), dp(7f))
            isFocusable = true; isClickable = true
            setOnClickListener(NavClickListener(EpgGetterAction(this@EpgActivity, 2), 1))
        }, LinearLayout.LayoutParams(-2, -2).apply { marginEnd = dp(10f) })
        head.addView(TextView(this).apply {
            text = tr("Programm"); textSize = if (tv) 22f else 20f; setTextColor(Ui.TEXT)
            typeface = Typeface.create("sans-serif-black", Typeface.NORMAL); letterSpacing = -0.03f
        })
        root.addView(head)

        if (base.isEmpty()) {
            root.addView(TextView(this).apply {
                text = tr("Keine Sender."); textSize = 17f; setTextColor(Ui.DIM)
            }, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(30f) })
            setContentView(root); return
        }

        // Archive days reach back as far as the deepest archive of the list, at least to
        // yesterday and at most a week.
        val pl = Store.activePlaylist()
        pastDays = base.filter { Streams.canArchive(it, pl) }
            .maxOfOrNull { it.archiveDays }?.coerceIn(1, 7) ?: 1
        groupNames = listOf(ALL) + ChannelStore.orderedGroups(base.map { it.group }.distinct())
        val counts = base.groupingBy { it.group }.eachCount()
        channels = base

        // Kategorien: links als Spalte (TV), oben als Leiste (Handy).
        catAdapter = CategoryAdapter(horizontal = !tv, onRight = { requestChannelFocus(this) },
            onOpen = { selectGroupLater(this, it) })
        catList = RecyclerView(this).apply {
            layoutManager = if (tv) TvLayoutManager(this@EpgActivity)
                else LinearLayoutManager(this@EpgActivity, LinearLayoutManager.HORIZONTAL, false)
            itemAnimator = null; clipToPadding = false; isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            if (tv) setPadding(0, dp(2f), 0, dp(30f))
            adapter = catAdapter
        }
        catAdapter.submit(listOf(ALL to base.size) + groupNames.drop(1).map { it to counts.getValue(it) })
        catAdapter.selected = 0

        val cols = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL; clipChildren = false }
        if (tv) {
            column(cols, tr("Kategorie"), dp(200f)).addView(catList, LinearLayout.LayoutParams(-1, -1))
        } else {
            root.addView(catList, LinearLayout.LayoutParams(-1, dp(52f)))
        }
        root.addView(cols, LinearLayout.LayoutParams(-1, 0, 1f).apply { topMargin = dp(if (tv) 12f else 6f) })

        // Sender
        chAdapter = ChannelListAdapter(
            onFocusChannel = { onChannelSelected(this, it) },
            onClick = { onChannelClicked(this, it) },
            onLongClick = { openChannelAt(this, it) },
            onLeft = if (tv) ({ requestCategoryFocus(this) }) else null,
        )
        chList = RecyclerView(this).apply {
            layoutManager = TvLayoutManager(this@EpgActivity)
            itemAnimator = null; clipToPadding = false; isVerticalScrollBarEnabled = false
            setPadding(0, dp(2f), 0, dp(30f))
            adapter = chAdapter
        }
        column(cols, tr("Sender"), dp(if (tv) 320f else 170f)).addView(chList, LinearLayout.LayoutParams(-1, -1))

        // Programm: Tage, Kopf, Liste, Details
        val progCol = column(cols, null, 0, 1f)
        progHead = progCol.getChildAt(0) as TextView
        val chipRow = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(4f), dp(4f), dp(4f), dp(4f))
        }
        chipRow.addView(chip(tr("●  Jetzt"), { jumpToNow() }))
        for (d in -pastDays..FUTURE_DAYS) {
            val c = chip(dayLabel(d), ActivityIndexAction(d, 0, this))
            dayChips[d] = c
            chipRow.addView(c)
        }
        progCol.addView(HorizontalScrollView(this).apply {
            isHorizontalScrollBarEnabled = false; clipToPadding = false; addView(chipRow)
        }, 1, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dp(8f) })
        progSpin = ProgressBar(this).apply {
            isIndeterminate = true; visibility = View.GONE
            indeterminateTintList = ColorStateList.valueOf(Ui.ringColor())
        }
        progCol.addView(progSpin, LinearLayout.LayoutParams(dp(30f), dp(30f)).apply {
            marginStart = dp(14f); topMargin = dp(6f)
        })
        progEmpty = TextView(this).apply {
            textSize = 15f; setTextColor(Ui.DIM); visibility = View.GONE
            setPadding(dp(14f), dp(10f), dp(14f), 0)
        }
        progCol.addView(progEmpty, LinearLayout.LayoutParams(-1, -2))
        progAdapter = ProgAdapter(this)
        progList = RecyclerView(this).apply {
            layoutManager = TvLayoutManager(this@EpgActivity)
            itemAnimator = null; clipToPadding = false; isVerticalScrollBarEnabled = false
            setPadding(0, dp(2f), 0, dp(20f))
            adapter = progAdapter
        }
        progCol.addView(progList, LinearLayout.LayoutParams(-1, 0, 1f))
        val info = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            background = Ui.rounded(Ui.SURFACE, Ui.dpf(this@EpgActivity, 14f))
            setPadding(dp(16f), dp(12f), dp(16f), dp(12f))
        }
        infoTitle = TextView(this).apply {
            textSize = 16f; setTextColor(Ui.TEXT); isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }
        infoMeta = TextView(this).apply { textSize = 13f; setTextColor(Ui.DIM); setFontFeatureSettings("tnum") }
        infoDesc = TextView(this).apply {
            textSize = 13f; setTextColor(Ui.TEXT); maxLines = if (tv) 3 else 2
            ellipsize = TextUtils.TruncateAt.END; setLineSpacing(0f, 1.2f)
        }
        info.addView(infoTitle); info.addView(infoMeta)
        info.addView(infoDesc, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(4f) })
        info.visibility = View.GONE
        progCol.addView(info, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(6f); bottomMargin = dp(14f) })

        setContentView(root)

        // Start: zuletzt gesehener Sender der Liste, sonst der erste; heute.
        val startIdx = channels.indexOfFirst { it.url == Store.lastUrl }.coerceAtLeast(0)
        markDay(0)
        applyChannels(this)
        showChannel(channels[startIdx], false)
        chList.post(EpgIntRunnable(this, startIdx, 0))
        if (tv) chList.post(EpgActivityRunnable(this, 1))
    }

    override fun onResume() {
        super.onResume()
        if (!::progAdapter.isInitialized) return
        // Hidden channels or a new playlist: the list is matched against the store again.
        if (ChannelStore.version != storeVersion) {
            storeVersion = ChannelStore.version
            base = base.mapNotNull { ChannelStore.byUrl(it.url) }
            handler.post(EpgActivityRunnable(this, 2))
        }
        // Back from the player or a reminder change: redraw the marks.
        if (progs.isNotEmpty()) progAdapter.notifyItemRangeChanged(0, progs.size)
        handler.removeCallbacks(minuteRun)
        handler.postDelayed(minuteRun, 60_000L)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(minuteRun)
    }

    override fun onDestroy() { super.onDestroy(); handler.removeCallbacksAndMessages(null) }

    override fun enterContentFromBar(): Boolean {
        if (!::chList.isInitialized || channels.isEmpty()) return false
        focusCurrentChannel(this)
        return true
    }

    /**
     * On TV, right from a channel row enters the programme list at the running or last focused
     * programme instead of the nearest row that focus search finds.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (tv && ::chList.isInitialized && event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
            isInside(currentFocus, chList)) {
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) enterProgs()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    // ── Sender ────────────────────────────────────────────────────────────

    private fun groupChannels(group: String): List<Channel> =
        if (group == ALL) base else base.filter { it.group == group }

    /** Zeigt das Programm von [ch]; [focus]: danach die Zielsendung fokussieren. */
    private fun showChannel(ch: Channel, focus: Boolean) {
        handler.removeCallbacks(chRun); pendingCh = null
        val old = chIdx
        shown = ch
        chIdx = channels.indexOfFirst { it.url == ch.url }
        chAdapter.activeUrl = ch.url
        if (old in channels.indices) chAdapter.notifyItemSafe(chList, old, null)
        if (chIdx >= 0) chAdapter.notifyItemSafe(chList, chIdx, null)
        progPos = -1
        loadJob?.cancel()
        val have = Epg.peekFull(ch)
        if (have != null) {
            loading = false; focusOnLoad = false
            guide = have; fillDay(focus)
            return
        }
        guide = emptyList(); progs = emptyList(); progTarget = -1
        progAdapter.notifyDataSetChanged()
        updateHead()
        showInfo(null)
        loading = true; focusOnLoad = focus
        progEmpty.text = tr("Programm wird geladen …"); progEmpty.visibility = View.VISIBLE
        progSpin.visibility = View.VISIBLE
        // The guide loads off the main thread; the result is handed back to fillProgsOnMain.
        loadJob = lifecycleScope.launch(Dispatchers.IO) {
            val list = Epg.load(ch, full = true)
            runOnUiThread(ShowChannelRunnable(0, this@EpgActivity, ch, list))
        }
    }

    /** Plays [ch] live, or from the archive at [shiftMs], through the guide's list. */
    private fun play(ch: Channel, shiftMs: Long?) {
        var list = base
        var idx = list.indexOfFirst { it.url == ch.url }
        if (idx < 0) { list = channels; idx = list.indexOfFirst { it.url == ch.url } }
        if (idx < 0) return
        ChannelStore.current = list
        SoundFx.swoosh()
        val i = Intent(this, PlayerActivity::class.java).putExtra("index", idx)
        if (shiftMs != null) i.putExtra("shift", shiftMs)
        startActivity(i)
    }

    private fun enterProgs() {
        // A debounced channel choice is applied first, so the programmes match the channel left.
        if (pendingCh != null) { handler.removeCallbacks(chRun); chRun.run() }
        if (progs.isEmpty()) {
            if (loading) focusOnLoad = true else dayChips[day]?.requestFocus()
            return
        }
        val pi = progPos.takeIf { it in progs.indices } ?: progTarget
        focusProgPosition(this, pi.coerceIn(0, progs.lastIndex))
    }

    // ── Tage ──────────────────────────────────────────────────────────────

    /** Mitternacht des Tages [d] (0 = heute) in der Zeitzone der App. */
    private fun dayStart(d: Int) = Calendar.getInstance(Ui.tz()).apply {
        add(Calendar.DAY_OF_YEAR, d); set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    private fun dayLabel(d: Int): String = when (d) {
        0 -> tr("Heute"); -1 -> tr("Gestern"); 1 -> tr("Morgen")
        else -> Ui.fmt(tr("EE d.")).format(Date(dayStart(d)))
    }

    private fun markDay(d: Int) {
        day = d
        dayChips.forEach { (k, v) -> v.isActivated = k == d }
    }

    /** „Jetzt“: heute, die laufende Sendung fokussiert. */
    private fun jumpToNow() {
        markDay(0)
        if (loading || shown == null) { updateHead(); focusOnLoad = true; return }
        fillDay(true)
    }

    private fun chip(label: String, action: () -> Any?) = TextView(this).apply {
        text = label; textSize = if (tv) 14f else 13f; setTextColor(Ui.pillText()); gravity = Gravity.CENTER
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        background = Ui.pill(this@EpgActivity, 18f); setPadding(dp(14f), dp(7f), dp(14f), dp(7f))
        isFocusable = true; isClickable = true
        setOnClickListener(NavClickListener(action, 1))
        Ui.tvFocus(this, 1f)
        layoutParams = LinearLayout.LayoutParams(-2, -2).apply { marginEnd = dp(6f) }
    }

    // ── Programm ──────────────────────────────────────────────────────────

    private fun updateHead() {
        val ch = shown ?: return
        progHead.text = tr("Sendungen · {0} · {1}", ch.name, dayLabel(day))
    }

    /** Puts the part of the guide on the chosen day into the list and scrolls to the target. */
    private fun fillDay(focus: Boolean) {
        updateHead()
        progSpin.visibility = View.GONE
        val start = dayStart(day); val end = dayStart(day + 1)
        val now = System.currentTimeMillis()
        progs = guide.filter { it.end > start && it.start < end }.sortedBy { it.start }
        progPos = -1
        progAdapter.notifyDataSetChanged()
        progEmpty.text = tr("Kein Programm verfügbar")
        progEmpty.visibility = if (progs.isEmpty()) View.VISIBLE else View.GONE
        // Heute: die laufende (sonst nächste) Sendung; andere Tage: die erste.
        progTarget = when {
            progs.isEmpty() -> -1
            day == 0 -> progs.indexOfFirst { it.end > now }.let { if (it < 0) progs.lastIndex else it }
            else -> 0
        }
        showInfo(progs.getOrNull(progTarget))
        if (progTarget < 0) return
        (progList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(progTarget, dp(60f))
        if (focus) progList.post(EpgIntRunnable(this, progTarget, 3))
    }

    private fun showInfo(p: Prog?) {
        val box = infoTitle.parent as View
        if (p == null) { box.visibility = View.GONE; return }
        box.visibility = View.VISIBLE
        infoTitle.text = p.title
        infoMeta.text = Ui.fmt(tr("EE d.")).format(Date(p.start)) + "  " + p.timeText() + status(p)
        infoDesc.text = p.desc
        infoDesc.visibility = if (p.desc.isBlank()) View.GONE else View.VISIBLE
    }

    /** " · läuft gerade", " · vorbei", " · Erinnerung gesetzt" … for [p] on the shown channel. */
    private fun status(p: Prog, now: Long = System.currentTimeMillis()): String {
        val ch = shown ?: return ""
        return when {
            now >= p.end -> if (Streams.canArchive(ch)) tr(" · im Archiv – OK zum Ansehen") else tr(" · vorbei")
            now >= p.start -> tr(" · läuft gerade")
            Store.hasReminder(ch.url, p.start) -> tr(" · Erinnerung gesetzt")
            else -> tr(" · OK = Erinnerung")
        }
    }

    // ── Spalten & Layout ──────────────────────────────────────────────────

    private fun dp(v: Float) = Ui.dp(this, v)

    /**
     * Programme rows of the chosen day: the running one is marked; OK plays it, plays a past one
     * from the archive, or sets or clears the reminder of a future one.
     */
    class ProgAdapter(private val act: EpgActivity) : RecyclerView.Adapter<ProgAdapter.VH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val d = { v: Float -> Ui.dp(act, v) }
            val row = LinearLayout(act).apply {
                orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                background = Ui.focusBg(act, 12f, Ui.BG, active = true)
                setPadding(d(14f), d(10f), d(14f), d(10f))
                isFocusable = true; isClickable = true
                layoutParams = RecyclerView.LayoutParams(-1, -2).apply { bottomMargin = d(3f) }
            }
            val time = TextView(act).apply {
                textSize = 16f; isDuplicateParentStateEnabled = true
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL); setFontFeatureSettings("tnum")
            }
            row.addView(time, LinearLayout.LayoutParams(d(if (act.tv) 76f else 64f), -2))
            val title = TextView(act).apply {
                textSize = 16f; isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
                isDuplicateParentStateEnabled = true
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            }
            val sub = TextView(act).apply {
                textSize = 12f; setTextColor(Ui.dimText()); isDuplicateParentStateEnabled = true
                isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
            }
            row.addView(LinearLayout(act).apply {
                orientation = LinearLayout.VERTICAL; isDuplicateParentStateEnabled = true
                addView(title); addView(sub)
            }, LinearLayout.LayoutParams(0, -2, 1f).apply { marginStart = d(8f) })
            val vh = VH(row, time, title, sub)
            row.setOnClickListener(AdapterClickListener(act, 4, vh))
            row.setOnKeyListener(KeyListener(2, act))
            Ui.tvFocus(row, 1f) { has -> onProgFocusChanged(act, vh, has) }
            return vh
        }

        override fun getItemCount() = act.progs.size

        override fun onBindViewHolder(h: VH, position: Int) {
            val p = act.progs[position]
            val now = System.currentTimeMillis()
            val running = now >= p.start && now < p.end
            h.time.text = act.hm.format(Date(p.start))
            h.title.text = p.title
            // Running: accent time and ring; past: dimmed title.
            h.time.setTextColor(if (running) ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
                intArrayOf(Ui.FOCUS_FG, Ui.ringColor())) else Ui.pillText())
            h.title.setTextColor(if (now >= p.end) Ui.dimText() else Ui.pillText())
            val mins = ((p.end - p.start) / 60_000L).toInt()
            val len = if (mins >= 60) tr("{0} Std {1} Min", mins / 60, mins % 60) else tr("{0} Min", mins)
            h.sub.text = len + act.status(p, now)
            h.row.isActivated = running
        }

        class VH(val row: LinearLayout, val time: TextView, val title: TextView, val sub: TextView) :
            RecyclerView.ViewHolder(row)

        companion object {
            /** ◀ zurück in die Senderliste, ▲ aus der ersten Zeile zu den Tagen. */
            @JvmStatic
            fun handleProgKey(act: EpgActivity, v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (event.action != KeyEvent.ACTION_DOWN) return false
                return when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> { requestChannelFocus(act); true }
                    KeyEvent.KEYCODE_DPAD_UP ->
                        if (act.progList.getChildAdapterPosition(v) == 0) act.dayChips[act.day]?.requestFocus() == true
                        else false
                    else -> false
                }
            }

            /** OK: läuft → ansehen; vorbei → Archiv; später → Erinnerung an/aus. */
            @JvmStatic
            fun openProgOnClick(act: EpgActivity, vh: VH, v: View) {
                val pos = vh.bindingAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return
                val p = act.progs.getOrNull(pos) ?: return
                val ch = act.shown ?: return
                val now = System.currentTimeMillis()
                when {
                    now >= p.end -> when {
                        !Streams.canArchive(ch) -> Hud.show(act, tr("Für diesen Sender gibt es kein Archiv"))
                        ch.archiveDays > 0 && p.start < now - ch.archiveDays * DAY ->
                            Hud.show(act, tr("Weiter zurück reicht das Archiv nicht"))
                        else -> act.play(ch, p.start)
                    }
                    now >= p.start -> act.play(ch, null)
                    else -> {
                        val on = Store.toggleReminder(ch.url, p.start, p.end - p.start, p.title, ch.name)
                        SoundFx.tick()
                        Hud.show(act, if (on) tr("Erinnerung gesetzt – {0}",
                            Ui.fmt(tr("EE d.")).format(Date(p.start)) + "  " + act.hm.format(Date(p.start)))
                            else tr("Erinnerung entfernt"))
                        act.progAdapter.notifyItemChanged(pos)
                        if (act.progPos == pos) act.showInfo(p)
                    }
                }
            }

            /** Fokus auf einer Sendung: merken und ihre Details zeigen. */
            @JvmStatic
            fun onProgFocusChanged(act: EpgActivity, vh: VH, has: Boolean) {
                if (!has) return
                val pos = vh.bindingAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return
                act.progPos = pos
                act.showInfo(act.progs.getOrNull(pos))
            }
        }
    }

    /**
     * The static members are the bodies of the Java callbacks (EpgIntAction, EpgGetterAction,
     * EpgActivityRunnable, EpgIntRunnable, ActivityIndexAction, NavClickListener,
     * ShowChannelRunnable); the screen hands those classes on or calls the members.
     */
    companion object {
        const val ALL = "Alle Sender"
        const val FUTURE_DAYS = 6
        private const val DAY = 86_400_000L

        /** Tages-Chip: Tag [index] (0 = heute) wählen. */
        @JvmStatic
        fun onDaySelected(act: EpgActivity, index: Int) {
            if (index == act.day && act.progs.isNotEmpty()) return
            act.markDay(index)
            if (act.shown != null && !act.loading) act.fillDay(false) else act.updateHead()
        }

        /** Click on a chip or the back pill runs its action. */
        @JvmStatic
        fun runChipAction(action: Function0<*>, v: View) {
            SoundFx.tick()
            action.invoke()
        }

        /** The guide of [ch] has loaded; shown only if [ch] is still the chosen channel. */
        @JvmStatic
        fun fillProgsOnMain(act: EpgActivity, ch: Channel, list: List<Prog>) {
            if (act.isDestroyed || act.shown?.url != ch.url) return
            act.loading = false
            act.guide = list
            act.chAdapter.refreshNow(ch)
            // Focus moves on only while it is still in the channel list, where the user left it.
            val focus = act.focusOnLoad && (act.currentFocus == null || act.isInside(act.currentFocus, act.chList))
            act.focusOnLoad = false
            act.fillDay(focus)
        }

        /** Debounced category change: applies the category focus settled on. */
        @JvmStatic
        fun runPendingGroup(act: EpgActivity) {
            val g = act.pendingGroup
            act.pendingGroup = -1
            val name = act.groupNames.getOrNull(g) ?: return
            act.catAdapter.selected = g
            if (name == act.curGroup) return
            act.curGroup = name
            applyChannels(act)
            restoreScroll(act, act.chIdx.coerceAtLeast(0))
        }

        @JvmStatic
        fun focusCurrentChannel(act: EpgActivity) {
            if (act.channels.isEmpty()) return
            focusChannelPosition(act, act.chIdx.coerceAtLeast(0))
        }

        /** Fills the channel column with the chosen category's channels. */
        @JvmStatic
        fun applyChannels(act: EpgActivity) {
            act.channels = act.groupChannels(act.curGroup)
            act.chIdx = act.channels.indexOfFirst { it.url == act.shown?.url }
            act.chAdapter.activeUrl = act.shown?.url
            act.chAdapter.submit(act.channels)
            if (act.channels.isEmpty()) {
                act.progEmpty.text = tr("Keine Sender in dieser Kategorie.")
                act.progEmpty.visibility = View.VISIBLE
            } else if (!act.loading) {
                act.progEmpty.text = tr("Kein Programm verfügbar")
                act.progEmpty.visibility = if (act.progs.isEmpty()) View.VISIBLE else View.GONE
            }
        }

        @JvmStatic
        fun requestChannelFocus(act: EpgActivity) {
            // A debounced category is applied first, so focus lands in its channels.
            act.handler.removeCallbacks(act.groupRun)
            if (act.pendingGroup >= 0) runPendingGroup(act)
            focusCurrentChannel(act)
        }

        @JvmStatic
        fun requestCategoryFocus(act: EpgActivity) {
            val g = act.catAdapter.selected.coerceAtLeast(0)
            val item = act.catList.findViewHolderForAdapterPosition(g)?.itemView
            if (item != null) { item.requestFocus(); return }
            act.catList.scrollToPosition(g)
            act.catList.post { act.catList.findViewHolderForAdapterPosition(g)?.itemView?.requestFocus() }
        }

        @JvmStatic
        fun finishScreen(act: EpgActivity) = act.finish()

        /** Category focus: the change waits 250 ms, so scrolling past categories loads nothing. */
        @JvmStatic
        fun selectGroupLater(act: EpgActivity, index: Int) {
            act.pendingGroup = index
            act.handler.removeCallbacks(act.groupRun)
            act.handler.postDelayed(act.groupRun, 250)
        }

        /** Channel focus: its programmes load once focus rests there for 280 ms. */
        @JvmStatic
        fun onChannelSelected(act: EpgActivity, ch: Channel) {
            act.handler.removeCallbacks(act.chRun)
            if (ch.url == act.shown?.url) { act.pendingCh = null; return }
            act.pendingCh = ch
            act.handler.postDelayed(act.chRun, 280)
        }

        /** OK auf einem Sender: sein Programm zeigen und hineinspringen. */
        @JvmStatic
        fun onChannelClicked(act: EpgActivity, index: Int) {
            val ch = act.channels.getOrNull(index) ?: return
            SoundFx.tick()
            if (ch.url == act.shown?.url && !act.loading) {
                act.handler.removeCallbacks(act.chRun); act.pendingCh = null
                act.enterProgs()
            } else act.showChannel(ch, true)
        }

        /** Langer Druck auf einem Sender: live abspielen. */
        @JvmStatic
        fun openChannelAt(act: EpgActivity, index: Int) {
            act.channels.getOrNull(index)?.let { act.play(it, null) }
        }

        /** Scrolls the channel column so that [position] sits a third down. */
        @JvmStatic
        fun restoreScroll(act: EpgActivity, position: Int) {
            if (position !in act.channels.indices) return
            (act.chList.layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(position, act.chList.height / 3)
        }

        @JvmStatic
        fun focusChannelPosition(act: EpgActivity, position: Int) {
            if (position !in act.channels.indices) return
            val item = act.chList.findViewHolderForAdapterPosition(position)?.itemView
            if (item != null) { item.requestFocus(); return }
            act.chList.scrollToPosition(position)
            act.chList.post(EpgIntRunnable(act, position, 4))
        }

        @JvmStatic
        fun focusProgPosition(act: EpgActivity, position: Int) {
            if (position !in act.progs.indices) return
            val item = act.progList.findViewHolderForAdapterPosition(position)?.itemView
            if (item != null) { item.requestFocus(); return }
            (act.progList.layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(position, Ui.dp(act, 60f))
            act.progList.post(EpgIntRunnable(act, position, 3))
        }

        @JvmStatic
        fun focusProgItem(act: EpgActivity, position: Int) {
            act.progList.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
        }

        @JvmStatic
        fun focusChannelItem(act: EpgActivity, position: Int) {
            act.chList.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
        }
    }
}
