/*
 * Runs the main browsing screen: a tab bar, a "for you" view with recent and favourite tiles under
 * a hero header, and a category column beside a channel grid for live TV, radio, search and
 * multiview selection. Channels come from PlaylistRepository through loadPlaylist into onChannels,
 * which rebuilds categories and tiles and re-enters selectTab; selectTab routes to buildCategories
 * and selectGroup, which fill the grid. Focusing a tile or row calls showHero or showLiveDetail,
 * which load programme data in coroutines and schedule a delayed inline video preview. One
 * main-looper Handler carries the clock, update check, debounced group and search selection and
 * the preview start, and onPause cancels all of them together with the coroutine jobs and the
 * preview player. onResume recreates the activity when look or size settings changed and rebuilds
 * the lists when the profile or ChannelStore.version moved on.
 */
package com.fenraro.player

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.load
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MainActivity : BaseActivity() {
    /**
     * Shared by clockTick, updateTick, groupRun, previewStart and searchRun; each of these is
     * removed by reference before it is posted again, so only one copy of each waits in the queue.
     */
    internal val handler = Handler(Looper.getMainLooper())
    lateinit var repo: PlaylistRepository

    /**
     * Set in onCreate from Ui.isTv; it picks the layout and turns the focus-driven behaviour on or
     * off: debounced group selection, Back-key routing, tab switching on focus and inline
     * previews.
     */
    internal var tv = true
    /**
     * Look and UI size captured at creation. onResume compares them with Store and recreates the
     * activity on any difference, so views styled here never outlive a change of those settings.
     */
    private var createdLook = ""
    private var createdSize = -1
    /**
     * Profile the lists were last built for. It stays -1 until the first onChannels, so onResume
     * only rebuilds after a real switch of profile.
     */
    private var shownProfile = -1
    /**
     * ChannelStore.version recorded in onPause; -1 means the activity has not paused yet. A
     * different version on resume makes onResume run onChannels again.
     */
    private var seenVersion = -1
    /**
     * Read from EXTRA_AUTOPLAY in onCreate and cleared in the first onChannels, so the last played
     * channel starts at most once per activity instance.
     */
    private var autoplayPending = false

    private lateinit var logo: TextView
    private var avatar: TextView? = null
    private lateinit var clock: TextView
    private lateinit var greeting: TextView
    internal lateinit var heroTitle: TextView
    internal lateinit var heroMeta: TextView
    internal var heroNow: TextView? = null
    private lateinit var liveBadge: TextView
    internal lateinit var status: TextView
    private lateinit var tabsBox: LinearLayout
    /**
     * Maps each tab id to its view. buildTabs refills it, selectTab flips isActivated through it,
     * and the Back key uses it to move focus to the current tab.
     */
    private val tabViews = HashMap<Int, TextView>()
    private lateinit var forYou: View
    private var hero: View? = null
    private lateinit var recentTitle: View
    private lateinit var favTitle: View
    lateinit var forYouEmpty: View
    private lateinit var recentRow: RecyclerView
    private lateinit var favRow: RecyclerView
    private lateinit var liveTv: View
    private lateinit var categories: RecyclerView
    private lateinit var grid: RecyclerView
    private lateinit var gridEmpty: TextView
    private lateinit var searchField: EditText
    lateinit var loading: View
    lateinit var errorBox: View
    lateinit var errorText: TextView

    private lateinit var seasons: SeasonView
    private lateinit var glowA: GradientDrawable
    private lateinit var glowB: GradientDrawable
    /**
     * Target colour of the top glow, kept opaque; withAlpha applies GLOW_ALPHA when drawing, so
     * this start value is drawn as 0x2CEBF550.
     */
    private var glowColor = 0xFFEBF550.toInt()
    private var glowAnim: ValueAnimator? = null

    private lateinit var catAdapter: CategoryAdapter
    lateinit var gridAdapter: ChannelListAdapter
    private lateinit var recentAdapter: TileAdapter
    private lateinit var favAdapter: TileAdapter
    /**
     * True while the category column lists radio groups. selectGroup uses it to decide whether the
     * chosen group is remembered in radioGroup or in Store.lastGroup.
     */
    private var catsForRadio = false
    /**
     * Last radio group, held only in memory, unlike the TV group, which goes to Store.lastGroup.
     * Hiding that group resets it to null.
     */
    private var radioGroup: String? = null

    /**
     * Active tab id: one of the TAB_ constants, or 0 for the "for you" view. It starts at 1, and
     * onCreate overrides it from EXTRA_TAB.
     */
    var tab = TopBar.LIVE
    /**
     * Category position that is waiting out the debounce in selectGroupSoon; -1 means none.
     * applyGroup consumes it. focusList and enterContentFromBar flush it early, so the grid
     * matches the highlighted row before focus enters it.
     */
    private var pendingGroup = -1
    private val groupRun: Runnable = MainRunnable(this, 0)
    /**
     * Labels that line up one to one with the rows of catAdapter, including a leading ALL or
     * ALL_RADIO when there are two or more groups. An adapter position can therefore index this
     * list directly.
     */
    private var groups = emptyList<String>()
    /**
     * True when the current list has at most one group. selectTab then hides the category column.
     */
    private var singleGroup = false
    /**
     * URLs chosen for multiview, in slot order and capped at 4 by toggleMulti. This same instance
     * is handed to gridAdapter.checked while the multiview tab is open.
     */
    private val multiSel = ArrayList<String>()
    private var multiPane: View? = null
    private var multiSlots: LinearLayout? = null
    private var multiStart: TextView? = null

    private var livePane: View? = null
    private var livePreview: FrameLayout? = null
    private var livePaneLogo: ImageView? = null
    private var livePaneName: TextView? = null
    private var livePaneMeta: TextView? = null
    private var livePaneNow: TextView? = null
    private var livePaneBar: View? = null
    private var livePaneBarFill: View? = null
    private var livePaneTime: TextView? = null
    private var livePaneDesc: TextView? = null
    private var livePaneNext: LinearLayout? = null
    /**
     * URL of the channel currently shown in the live pane. showLiveDetail sets it, and a tab
     * change clears it. The pane's EPG coroutine checks it before writing, and selectGroup only
     * fills the pane on its own while it is null.
     */
    var paneUrl: String? = null

    private var previewBox: FrameLayout? = null
    private var previewView: PlayerView? = null
    /**
     * Created on the first startPreview and reused at 640 by 360. stopPreview releases it and sets
     * it to null, so a pause or a tab switch always ends with no player held.
     */
    private var previewPlayer: ExoPlayer? = null
    private var previewSlot: FrameLayout? = null
    /**
     * URL last started in the preview; null means nothing has been started since the last stop or
     * reschedule. The condition passed to Players.start stays true only while this URL and the
     * same player are current.
     */
    private var previewUrl: String? = null
    /**
     * Channel that previewStart starts once the 900 ms delay set in schedulePreview runs out.
     */
    private var pendingPreview: Channel? = null
    private val previewStart: Runnable = MainRunnable(this, 2)

    /**
     * Replaced on every edit of the search field, so removeCallbacks always removes the one search
     * still queued.
     */
    internal var searchRun: Runnable = StaticActionRunnable(1)

    /**
     * Each job is cancelled before it is relaunched and again in onPause, so a late result from an
     * earlier channel cannot overwrite newer text.
     */
    private var heroJob: Job? = null
    private var paneJob: Job? = null
    private var nowJob: Job? = null
    private var exitDialog: Dialogs.Handle? = null

    /**
     * Redraws the clock and posts itself again every 20 s. An empty text hides the clock view.
     * applyLook starts the cycle and onPause stops it.
     */
    private val clockTick = object : Runnable {
        override fun run() {
            val t = Ui.clockText()
            clock.text = t
            clock.visibility = if (t.isEmpty()) View.GONE else View.VISIBLE
            handler.postDelayed(this, 20_000L)
        }
    }

    // Category list and per-group counts, cached per list kind (radio / tv)
    private val catCache = HashMap<Boolean, Pair<List<String>, Map<String, Int>>>()
    /**
     * Version of ChannelStore that catCache was built from. buildCategories clears both cached
     * kinds when this value no longer matches.
     */
    private var catCacheVersion = -1

    /**
     * Runs Updater.autoCheck and posts itself again after 30 min plus 5 s, that is 1,805,000 ms.
     * onResume schedules the first run 1.5 s after resuming, and onPause removes it.
     */
    private val updateTick = object : Runnable {
        override fun run() {
            Updater.autoCheck(this@MainActivity, lifecycleScope)
            handler.postDelayed(this, 30 * 60_000L + 5_000L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tv = Ui.isTv(this)
        // TV and phone use different layouts, so some views looked up below, such as heroNow or
        // the pane views, may be absent and are kept nullable.
        setContentView(if (tv) R.layout.activity_main else R.layout.activity_main_phone)
        createdLook = Store.look
        createdSize = Store.uiSize

        val root = findViewById<View>(R.id.root)
        Ui.themeViews(root)
        repo = PlaylistRepository(this)
        autoplayPending = intent.getBooleanExtra(EXTRA_AUTOPLAY, false)

        logo = findViewById(R.id.logo)
        clock = findViewById(R.id.clock)
        greeting = findViewById(R.id.greeting)
        heroTitle = findViewById(R.id.heroTitle)
        heroMeta = findViewById(R.id.heroMeta)
        heroNow = findViewById(R.id.heroNow)
        previewSlot = findViewById(R.id.previewSlot)
        liveBadge = findViewById(R.id.liveBadge)
        status = findViewById(R.id.status)
        tabsBox = findViewById(R.id.tabs)
        forYou = findViewById(R.id.forYou)
        hero = findViewById(R.id.hero)
        liveTv = findViewById(R.id.liveTv)
        recentTitle = findViewById(R.id.recentTitle)
        favTitle = findViewById(R.id.favTitle)
        forYouEmpty = findViewById(R.id.forYouEmpty)
        recentRow = findViewById(R.id.recentRow)
        favRow = findViewById(R.id.favRow)
        categories = findViewById(R.id.categories)
        grid = findViewById(R.id.grid)
        gridEmpty = findViewById(R.id.gridEmpty)
        searchField = findViewById(R.id.searchField)
        loading = findViewById(R.id.loading)
        errorBox = findViewById(R.id.errorBox)
        errorText = findViewById(R.id.errorText)
        livePane = findViewById(R.id.livePane)
        livePreview = findViewById(R.id.livePreview)
        livePaneLogo = findViewById(R.id.livePaneLogo)
        livePaneName = findViewById(R.id.livePaneName)
        livePaneMeta = findViewById(R.id.livePaneMeta)
        livePaneNow = findViewById(R.id.livePaneNow)
        livePaneBar = findViewById(R.id.livePaneBar)
        livePaneBarFill = findViewById(R.id.livePaneBarFill)
        livePaneTime = findViewById(R.id.livePaneTime)
        livePaneDesc = findViewById(R.id.livePaneDesc)
        livePaneNext = findViewById(R.id.livePaneNext)
        // These setup calls read the fields assigned just above, so they must stay after the
        // findViewById block.
        setupLivePane()
        setupMultiPane()
        setupSearchAndErrors()

        seasons = findViewById(R.id.seasons)
        liveBadge.background = Ui.rounded(0xFFFF3B30.toInt(), Ui.dpf(this, 5f))
        liveBadge.setTextColor(Color.WHITE)
        liveBadge.visibility = View.GONE
        heroMeta.text = ""
        // On TV the tab bar has no background. On phones it gets one of two translucent fills,
        // chosen by Ui.light.
        tabsBox.background = if (tv) null
        else Ui.rounded(if (Ui.light) 0xE6FFFFFF.toInt() else 0xB30B0C10.toInt(), 0f)

        root.background = Ui.backdrop()

        // glowA starts tinted with glowColor near the top-right corner. glowB starts fully
        // transparent at the bottom-left until applyLook gives it the theme's second glow colour.
        glowA = GradientDrawable().apply {
            gradientType = GradientDrawable.RADIAL_GRADIENT
            setGradientCenter(0.82f, 0.12f)
            colors = intArrayOf(withAlpha(glowColor, GLOW_ALPHA), 0x00000000)
        }
        glowB = GradientDrawable().apply {
            gradientType = GradientDrawable.RADIAL_GRADIENT
            setGradientCenter(0.05f, 1.0f)
            colors = intArrayOf(0x00000000, 0x00000000)
        }
        findViewById<View>(R.id.glowA).background = glowA
        findViewById<View>(R.id.glowB).background = glowB
        // The glow layers and the scrim start hidden; their drawables are still assigned, so only
        // visibility has to change to show them.
        findViewById<View>(R.id.glowA).visibility = View.GONE
        findViewById<View>(R.id.glowB).visibility = View.GONE
        findViewById<View>(R.id.scrim).visibility = View.GONE
        // The scrim darkens or lightens the left edge and fades to transparent towards the right,
        // with stops chosen for the light or dark palette.
        findViewById<View>(R.id.scrim).background = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT, if (Ui.light) intArrayOf(
                withAlpha(Ui.BG, 0xB3), withAlpha(Ui.BG, 0x40), 0x00000000) else intArrayOf(
                0x99000000.toInt(), 0x33000000, 0x00000000))

        // Radial glows scale with the root width once it is laid out
        root.post(SocketRunnable(this, 2, root))

        // This first pass builds the bar while tab still holds its default. The second call, after
        // the intent is read, refreshes the activated state.
        buildTabs()
        // The avatar is appended to the clock's row, so it needs clock assigned first.
        addProfileAvatar()

        // Recent and favourite tiles measure 200 by 112 on TV and 140 by 76 on phones.
        val tileWidth = if (tv) 200f else 140f
        val tileHeight = if (tv) 112f else 76f
        recentAdapter = TileAdapter(row = true,
            onFocusChannel = ShowHeroRef(this),
            onClick = { pos -> onRecentClick(this, pos) },
            onLongClick = { pos -> onRecentOptions(this, pos) },
            rowWidthDp = tileWidth, cardHeightDp = tileHeight)
        recentRow.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recentRow.adapter = recentAdapter
        // With no item animator, resubmitted rows redraw in place without change animations.
        recentRow.itemAnimator = null
        favAdapter = TileAdapter(row = true,
            onFocusChannel = ShowHeroRef(this),
            onClick = { pos -> onFavClick(this, pos) },
            onLongClick = { pos -> onFavOptions(this, pos) },
            rowWidthDp = tileWidth, cardHeightDp = tileHeight)
        favRow.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        favRow.adapter = favAdapter
        favRow.itemAnimator = null

        // On TV, moving right from a category sends focus to the grid. Choosing a category goes
        // through selectGroupSoon, which delays the grid on TV only.
        catAdapter = CategoryAdapter(
            onLong = { pos -> onGroupOptions(this, pos) },
            onRight = if (tv) ({ focusListAction(this) }) else null,
            onOpen = { pos -> selectGroupLater(this, pos) })
        categories.layoutManager = TvLayoutManager(this)
        categories.adapter = catAdapter
        categories.itemAnimator = null

        // The second callback plays the row, except on the multiview tab, where it toggles the
        // channel's slot. The last callback is set on TV only and moves focus back to the category
        // column.
        gridAdapter = ChannelListAdapter(
            ShowLiveDetailRef(this),
            { pos -> onGridClick(this, pos) },
            { pos -> onGridOptions(this, pos) },
            if (tv) ({ focusCategories(this) }) else null)
        val gridLm = TvLayoutManager(this)
        gridLm.initialPrefetchItemCount = 12
        grid.layoutManager = gridLm
        grid.adapter = gridAdapter
        // The grid's own size does not depend on its contents. Twelve off-screen rows are cached,
        // and up to 30 recycled rows of view type 0 are pooled, which keeps fast scrolling through
        // long channel lists from inflating new rows.
        grid.setHasFixedSize(true)
        grid.setItemViewCacheSize(12)
        grid.recycledViewPool.setMaxRecycledViews(0, 30)
        grid.itemAnimator = null

        heroTitle.text = ""

        // Only live TV, radio and multiview can be opened from the intent. Any other value,
        // including the default when the extra is missing, falls back to 1.
        tab = intent.getIntExtra(EXTRA_TAB, TopBar.LIVE).let { if (it in listOf(TopBar.LIVE, TAB_RADIO, TAB_MULTI)) it else TopBar.LIVE }
        buildTabs()
        selectTab(tab)
        // A normal load without force; the retry button and Store.reloadNeeded use force = true.
        loadPlaylist(false)

        // Delayed by 900 ms and skipped if the activity is finishing by then. showTutorial then
        // chains its own pages.
        if (!Store.tutorialSeen) window.decorView.postDelayed(MainRunnable(this, 1), 900)
    }

    /**
     * On the "for you" view the preview goes into previewSlot under the hero; on every other tab
     * it goes into livePreview. Either may be null when the layout has no such slot.
     */
    private fun activeSlot(): FrameLayout? = if (tab == 0) previewSlot else livePreview

    private fun addProfileAvatar() {
        // Without a LinearLayout around the clock no avatar is added. avatar then stays null and
        // updateAvatar returns at once.
        val row = clock.parent as? LinearLayout ?: return
        val size = Ui.dp(this, if (tv) 34f else 28f)
        val view = TextView(this)
        view.gravity = Gravity.CENTER
        view.textSize = if (tv) 14f else 12f
        view.setTextColor(Color.WHITE)
        view.typeface = Typeface.create("sans-serif-black", Typeface.NORMAL)
        view.isFocusable = true
        view.isClickable = true
        view.setOnClickListener(MainClickListener(this, 0))
        Ui.tvFocus(view, 1.15f)
        val params = LinearLayout.LayoutParams(size, size)
        params.marginStart = Ui.dp(this, 12f)
        row.addView(view, params)
        avatar = view
        updateAvatar()
    }

    /**
     * Returns at once when the target equals glowColor. glowColor is set to the target before the
     * animation runs, so a second call during the 600 ms animation starts from the previous
     * target, not from the colour on screen. Only the inner stop of glowA is animated; the outer
     * stop stays transparent.
     */
    private fun animateGlow(color: Int) {
        if (color == glowColor) return
        glowAnim?.cancel()
        val from = glowColor
        glowColor = color
        val animator = ValueAnimator.ofObject(ArgbEvaluator(), from, color)
        animator.duration = 600
        animator.addUpdateListener {
            glowA.colors = intArrayOf(withAlpha(it.animatedValue as Int, GLOW_ALPHA), 0)
        }
        animator.start()
        glowAnim = animator
    }

    /**
     * Resets pendingGroup before selecting, so a later call from focusList or enterContentFromBar
     * finds -1 and does nothing.
     */
    private fun applyGroup() {
        val pos = pendingGroup
        pendingGroup = -1
        if (pos >= 0) selectGroup(pos)
    }

    /**
     * Runs on every resume and reapplies everything that depends on the theme or settings: logo
     * colour, clock, avatar, the phone tab bar, the season overlay, the browse preview slot and
     * glowB.
     */
    private fun applyLook() {
        val theme = Seasons.current()
        // When the season theme key is "off" the logo takes the accent colour; otherwise it takes
        // the theme's dot colour.
        Ui.logo(logo, if (theme.key == "off") Ui.accent() else theme.dot)
        greeting.text = ""
        greeting.visibility = if (tv) View.GONE else View.INVISIBLE
        // Removing before posting restarts the 20 s clock cycle without running two cycles at
        // once.
        handler.removeCallbacks(clockTick)
        handler.post(clockTick)
        updateAvatar()
        if (!tv) buildTabs()
        seasons.fadeTo = if (tv) 0.42f else 0.3f
        seasons.softness = 0.7f
        seasons.setTheme(theme.key, Store.themeAmount)
        // The preview slot under the hero is shown only on TV with previews enabled in Store.
        previewSlot?.visibility = if (tv && Store.previewOnBrowse) View.VISIBLE else View.GONE
        glowB.colors = if (theme.key == "off") intArrayOf(0, 0)
        else intArrayOf(withAlpha(theme.glow2, 48), 0)
    }

    /**
     * Lists the groups of the radio or TV channels with per-group counts. The (ordered, counts)
     * pair is cached per kind until ChannelStore.version changes. Example: groups News, Sport,
     * News give counts {News=2, Sport=1}; with two groups, groups becomes [ALL, News, Sport] in
     * orderedGroups order and the adapter gets (ALL, 3), (News, 2), (Sport, 1).
     */
    private fun buildCategories(forRadio: Boolean) {
        catsForRadio = forRadio
        val source = if (forRadio) ChannelStore.radio else ChannelStore.tv
        var cached = catCache[forRadio]?.takeIf { catCacheVersion == ChannelStore.version }
        if (cached == null) {
            if (catCacheVersion != ChannelStore.version) {
                catCache.clear()
                catCacheVersion = ChannelStore.version
            }
            val ordered = ChannelStore.orderedGroups(source.map { it.group }.distinct())
            val counts = buildCategoriesGrouping(source).eachCount()
            cached = ordered to counts
            catCache[forRadio] = cached
        }
        val (ordered, counts) = cached
        // An empty source leaves groups empty, and selectTab then shows its empty-list text
        // instead of selecting a row.
        if (source.isEmpty()) {
            groups = emptyList()
            catAdapter.submit(emptyList())
            singleGroup = false
            return
        }
        // With a single group, no ALL row is added, groups equals ordered, and singleGroup makes
        // selectTab hide the column.
        if (ordered.size <= 1) {
            singleGroup = true
            groups = ordered
            catAdapter.submit(ordered.map { it to (counts[it] ?: 0) })
            return
        }
        singleGroup = false
        val allLabel = if (forRadio) ALL_RADIO else ALL
        groups = listOf(allLabel) + ordered
        catAdapter.submit(listOf(allLabel to source.size) + ordered.map { it to (counts[it] ?: 0) })
    }

    /**
     * Rebuilds the bar from TAB_ORDER; ids 0 and TAB_SEARCH are not in it and get no view. Each id
     * also indexes TAB_NAMES, TAB_NAMES_PHONE and TAB_ICONS, and the full TV name always becomes
     * the content description.
     */
    private fun buildTabs() {
        tabsBox.removeAllViews()
        tabViews.clear()
        for (id in TAB_ORDER) {
            val label = (if (tv) TAB_NAMES else TAB_NAMES_PHONE)[id]
            val view = TextView(this)
            view.text = label
            view.contentDescription = TAB_NAMES[id]
            view.isFocusable = true
            view.isClickable = true
            if (tv) {
                // On TV the search and settings tabs show only their icon. The other tabs pass 0
                // instead of an icon resource to TopBar.styleTab.
                if (id == TAB_SEARCH || id == TAB_SETTINGS) view.text = ""
                TopBar.styleTab(view, this, if (id != TAB_SEARCH && id != TAB_SETTINGS) 0 else TAB_ICONS[id])
            } else {
                view.textSize = 10.5f
                view.maxLines = 1
                view.ellipsize = TextUtils.TruncateAt.END
                view.gravity = Gravity.CENTER
                view.setPadding(0, Ui.dp(view.context, 8f), 0, Ui.dp(view.context, 4f))
                view.setCompoundDrawablesWithIntrinsicBounds(0, TAB_ICONS[id], 0, 0)
                view.compoundDrawablePadding = Ui.dp(view.context, 3f)
                view.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                // Phone tabs colour their text and icon by the activated state. The active tab
                // uses the accent, or Ui.TEXT when the accent is white; inactive tabs use Ui.DIM.
                view.setTextColor(ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_activated), intArrayOf()),
                    intArrayOf(if (Ui.accent() == Color.WHITE) Ui.TEXT else Ui.accent(), Ui.DIM)))
                view.compoundDrawableTintList = view.textColors
            }
            // On TV, moving focus onto live TV, radio or multiview switches to that tab right
            // away. The other tabs act only on click.
            if (tv) {
                Ui.tvFocus(view, 1.03f) { hasFocus -> onTabFocusChanged(id, this, hasFocus) }
            }
            // Media and settings open their own activities. Archive and EPG do nothing while no
            // channels are loaded.
            view.setOnClickListener(ClickDispatcher(this, id))
            // TV tabs wrap their content with 4 dp between them. Phone tabs take zero height with
            // weight 1, so they share the bar's height equally.
            val params = if (tv) {
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply { marginEnd = Ui.dp(this@MainActivity, 4f) }
            } else {
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
            }
            tabsBox.addView(view, params)
            tabViews[id] = view
        }
        // Marks the current tab after the rebuild, since the new views start inactive.
        for ((id, view) in tabViews) view.isActivated = id == tab
    }

    /**
     * ALL and ALL_RADIO map to the whole TV or radio list; any other label goes through
     * ChannelStore.inGroup.
     */
    private fun channelsFor(group: String): List<Channel> = when (group) {
        ALL -> ChannelStore.tv
        ALL_RADIO -> ChannelStore.radio
        else -> ChannelStore.inGroup(group)
    }

    private fun clearHero() {
        // The EPG job is cancelled first so that a late result cannot refill heroNow after the
        // clear.
        heroJob?.cancel()
        heroTitle.text = ""
        heroMeta.text = ""
        heroNow?.text = ""
        liveBadge.visibility = View.GONE
    }

    private fun confirmExit() {
        // A second Back press while the dialog is open does nothing. Choosing to close stops the
        // preview before finish.
        if (exitDialog?.dialog?.isShowing == true) return
        exitDialog = Dialogs.show(this, tr("Fenraro schließen?"), tr("Möchtest du die App wirklich beenden?"),
            listOf(
                tr("Abbrechen") to { ignoreExit() },
                tr("Schließen") to { exitApp(this) }))
    }

    /**
     * Returns the one preview container. An existing box is moved into activeSlot when it sits
     * under another parent. On first use it builds a black rounded frame holding a PlayerView with
     * no controller and no focus. The frame starts at alpha 0 until startPreview fades it in.
     */
    private fun ensurePreviewBox(): FrameLayout {
        previewBox?.let { box ->
            val slot = activeSlot()
            if (slot != null && box.parent !== slot) {
                (box.parent as? ViewGroup)?.removeView(box)
                slot.addView(box, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))
            }
            return box
        }
        val radius = Ui.dpf(this, 14f)
        val box = FrameLayout(this)
        box.background = Ui.rounded(Color.BLACK, radius)
        box.clipToOutline = true
        box.alpha = 0f
        val view = PlayerView(this, null)
        view.useController = false
        view.isFocusable = false
        view.setShutterBackgroundColor(Color.BLACK)
        box.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))
        val slot = activeSlot()
        if (slot != null) {
            slot.addView(box, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
        } else {
            // When the layout has no slot, the box floats over the content root at 256 by 144 dp
            // in the top end corner.
            findViewById<ViewGroup>(android.R.id.content).addView(box,
                FrameLayout.LayoutParams(Ui.dp(this, 256f), Ui.dp(this, 144f), Gravity.TOP or Gravity.END))
        }
        previewBox = box
        previewView = view
        return box
    }

    /**
     * Fills the live pane from a programme list. A null list means EPG is not loaded yet and
     * leaves the "now" line blank. An empty list instead shows the radio label or the no-programme
     * text, depending on channel.isRadio.
     */
    fun fillPane(channel: Channel, progs: List<Prog>?) {
        val now = Epg.nowNext(progs ?: emptyList()).first
        val fmt = Ui.hm()
        livePaneNow?.text = now?.title
            ?: if (progs == null) "" else tr(if (channel.isRadio) "Radio" else "Kein Programm verfügbar")
        livePaneNow?.setTextColor(if (now != null) Ui.TEXT else Ui.DIM)
        // Remaining minutes use integer division: an end 125,000 ms away shows 2, and a programme
        // already past its end shows 0.
        livePaneTime?.text = now?.let {
            tr("{0}  ·  noch {1} Min", it.timeText(),
                ((it.end - System.currentTimeMillis()) / 60_000L).coerceAtLeast(0L))
        } ?: ""
        livePaneDesc?.text = now?.desc ?: ""
        livePaneDesc?.visibility = if (!now?.desc.isNullOrBlank()) View.VISIBLE else View.GONE

        val bar = livePaneBar
        val fill = livePaneBarFill
        if (bar != null && fill != null) {
            if (now == null) {
                bar.visibility = View.INVISIBLE
            } else {
                bar.visibility = View.VISIBLE
                val progress = now.progress()
                // The bar's width is only known after layout, so the fill is sized in a post.
                // Example: progress 0.25 on a 400 px bar gives a 100 px fill.
                bar.post {
                    val lp = fill.layoutParams
                    lp.width = (bar.width * progress).toInt()
                    fill.layoutParams = lp
                }
            }
        }

        // Upcoming rows are programmes starting no earlier than 1 s before the current one ends,
        // or before now when none is running. The first four are taken in list order, and the
        // header is added only when at least one exists.
        livePaneNext?.let { next ->
            next.removeAllViews()
            val nowMs = System.currentTimeMillis()
            val upcoming = (progs ?: emptyList())
                .filter { it.start >= (now?.end ?: nowMs) - 1000 }
                .take(4)
            if (upcoming.isNotEmpty()) {
                val head = TextView(this)
                head.text = "DANACH"
                head.textSize = 11f
                head.letterSpacing = 0.08f
                head.setTextColor(Ui.DIM)
                head.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                val headParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                headParams.bottomMargin = Ui.dp(this, 6f)
                next.addView(head, headParams)
                for (prog in upcoming) {
                    val row = LinearLayout(this)
                    row.orientation = LinearLayout.HORIZONTAL
                    val time = TextView(this)
                    time.text = fmt.format(Date(prog.start))
                    time.textSize = 13f
                    time.setTextColor(Ui.DIM)
                    time.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    row.addView(time, LinearLayout.LayoutParams(Ui.dp(this, 52f), ViewGroup.LayoutParams.WRAP_CONTENT))
                    val title = TextView(this)
                    title.text = prog.title
                    title.textSize = 13f
                    title.setTextColor(Ui.TEXT)
                    title.setSingleLine(true)
                    title.ellipsize = TextUtils.TruncateAt.END
                    row.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                    val rowParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                    rowParams.bottomMargin = Ui.dp(this, 7f)
                    next.addView(row, rowParams)
                }
            }
        }
    }

    /**
     * A selected index of -1 is treated as 0. Focus is requested in a post because the row's view
     * holder only exists after the scroll's layout pass.
     */
    private fun focusCategory() {
        if (categories.visibility != View.VISIBLE) return
        val pos = catAdapter.selected.coerceAtLeast(0)
        categories.scrollToPosition(pos)
        categories.post(MainIndexedRunnable(this, pos, 1))
    }

    /**
     * Any pending debounced group is applied first, so the grid holds the category the user
     * stopped on. Focus goes to the last played channel's row if present, otherwise to the first
     * visible row, otherwise to row 0. The row lands 80 dp below the top; if its holder is still
     * unbound, the first child takes focus.
     */
    private fun focusList() {
        handler.removeCallbacks(groupRun)
        if (pendingGroup >= 0) applyGroup()
        val items = gridAdapter.items
        if (items.isEmpty()) return
        val pos = items.indexOfFirst { it.url == Store.lastUrl }.takeIf { it >= 0 }
            ?: (grid.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()?.coerceAtLeast(0)
            ?: 0
        (grid.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(pos, Ui.dp(this, 80f))
        grid.post(MainIndexedRunnable(this, pos, 0))
    }

    /**
     * Offers options for real groups only; the ALL rows are ignored. Moves work on the visible
     * order without ALL entries: -1 moves up one, 1 down one, Int.MIN_VALUE to the top. Every
     * action reruns onChannels with the full list so categories and grid rebuild.
     */
    private fun groupOptions(pos: Int) {
        val group = groups.getOrNull(pos) ?: return
        if (group == ALL || group == ALL_RADIO) return
        val real = ArrayList(groups.filter { it != ALL && it != ALL_RADIO })
        val reload = MainSupplier(this, 3)
        Dialogs.show(this, group, tr("Kategorie"), listOf(
            tr("↑  Nach oben") to {
                moveGroupUp(group, real, reload)
            },
            tr("↓  Nach unten") to {
                moveGroupDown(group, real, reload)
            },
            tr("⤒  Ganz nach oben") to {
                moveGroupTop(group, real, reload)
            },
            tr("⊘  Kategorie ausblenden") to {
                hideGroup(group, this, reload)
            },
            tr("Abbrechen") to { ignoreGroupOption() }
        ))
    }

    /**
     * Loads now-playing data for the first 40 channels of each list, one at a time in a single
     * coroutine, and calls refreshNow on the owning list after each. A new call cancels the
     * previous batch, and nothing starts when Epg is not supported.
     */
    private fun loadNow(vararg lists: NowList) {
        nowJob?.cancel()
        if (!Epg.supported()) return
        val work = lists.flatMap { list -> list.items.take(40).map { list to it } }
        nowJob = lifecycleScope.launch { com.fenraro.player.loadNow(work) }
    }

    /**
     * With no active playlist it shows a hint, clears the hero and stops. Otherwise it loads in a
     * lifecycle coroutine through the top-level loadPlaylist: stored or cached channels first,
     * then the download when forced or overdue. Cancellation ends the coroutine instead of showing
     * as an error; a failure while no channels are shown puts its message into errorBox. finally
     * always hides the loading view.
     */
    private fun loadPlaylist(force: Boolean) {
        val entry = Store.activePlaylist()
        if (entry == null) {
            status.text = tr("Keine Playlist – bitte unter Einstellungen → Playlists eine hinzufügen.")
            status.visibility = View.VISIBLE
            clearHero()
            return
        }
        errorBox.visibility = View.GONE
        lifecycleScope.launch {
            try {
                com.fenraro.player.loadPlaylist(force, this@MainActivity, entry)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Failures outside the download itself (reading the cache, rebuilding the lists).
                errorText.text = e.message.orEmpty()
                errorBox.visibility = View.VISIBLE
            } finally {
                loading.visibility = View.GONE
            }
        }
    }

    fun onChannels(list: List<Channel>) {
        // Passing the same instance that is already ChannelStore.full skips the assignment, unless
        // ChannelStore.all is empty.
        if (list !== ChannelStore.full || ChannelStore.all.isEmpty()) ChannelStore.full = list
        val all = ChannelStore.all
        shownProfile = Store.profile
        buildCategories(tab == TAB_RADIO)
        refreshForYou()
        // Tab 0 was already handled by refreshForYou above. The other tabs go through selectTab
        // again to rebuild their categories and grid.
        if (tab != 0) selectTab(tab)
        val shown = heroTitle.text?.toString() ?: ""
        // The hero changes only when it is empty or names a channel no longer in ChannelStore.all.
        // It then shows the last played channel, falls back to the first channel, or is cleared.
        if (shown.isEmpty() || all.none { it.name == shown }) {
            val channel = ChannelStore.byUrl(Store.lastUrl) ?: all.firstOrNull()
            if (channel != null) showHero(channel) else clearHero()
        }
        // Autoplay uses the full list with the channel's index in it. When Store.lastUrl no longer
        // resolves, nothing plays, but the flag is still cleared.
        if (autoplayPending) {
            autoplayPending = false
            val channel = ChannelStore.byUrl(Store.lastUrl)
            if (channel != null) play(all, all.indexOf(channel))
        }
    }

    private fun openArchive() {
        if (ChannelStore.all.isEmpty()) return
        SoundFx.swoosh()
        startActivity(Intent(this, ArchiveActivity::class.java))
    }

    /**
     * Picks the list handed to the EPG screen: the remembered group on the live TV tab unless it
     * is ALL; the radio channels on the radio tab, or everything when there are none; otherwise
     * all channels. The list is stored in ChannelStore.current before the activity starts.
     */
    private fun openEpg() {
        if (ChannelStore.all.isEmpty()) return
        val lastGroup = Store.lastGroup
        val list = if (tab == TopBar.LIVE && lastGroup != null && lastGroup != ALL) {
            ChannelStore.inGroup(lastGroup)
        } else if (tab == TAB_RADIO) {
            ChannelStore.all.filter { it.isRadio }.ifEmpty { ChannelStore.all }
        } else {
            ChannelStore.all
        }
        ChannelStore.current = list
        SoundFx.swoosh()
        startActivity(Intent(this, EpgActivity::class.java))
    }

    /**
     * fromFav is true only for the favourites row on the "for you" view, checked by instance
     * identity against favAdapter.items. The scope is "fav" or "g:" plus the group, with the
     * matching siblings list. The second callback rebuilds lists and tiles after a change.
     */
    private fun options(list: List<Channel>, pos: Int) {
        val channel = list.getOrNull(pos) ?: return
        val fromFav = tab == 0 && list === favAdapter.items
        val scope = if (fromFav) "fav" else "g:" + channel.group
        val siblings = if (fromFav) ChannelStore.favorites() else ChannelStore.inGroup(channel.group)
        Dialogs.channelOptions(this, channel, scope, siblings, { playFromOptions(this, list, pos) },
            { refreshTileRows(this) })
    }

    /**
     * Out-of-range positions are ignored. ChannelStore.current is set to exactly this list because
     * the "index" extra refers to a position in it.
     */
    private fun play(list: List<Channel>, pos: Int) {
        if (pos < 0 || pos >= list.size) return
        gridAdapter.activeUrl = list[pos].url
        ChannelStore.current = list
        SoundFx.swoosh()
        startActivity(Intent(this, PlayerActivity::class.java).putExtra("index", pos))
        overridePendingTransition(android.R.anim.fade_in, 0)
    }

    /**
     * With no channels at all, every row and the empty text are hidden. Otherwise recent URLs that
     * no longer resolve are dropped before take(8), so up to eight valid tiles remain. The empty
     * text shows only when both rows are empty.
     */
    private fun refreshForYou() {
        if (ChannelStore.all.isEmpty()) {
            recentTitle.visibility = View.GONE
            recentRow.visibility = View.GONE
            favTitle.visibility = View.GONE
            favRow.visibility = View.GONE
            forYouEmpty.visibility = View.GONE
            clearHero()
            return
        }
        val recents = Store.recents().mapNotNull { ChannelStore.byUrl(it) }.take(8)
        val favs = ChannelStore.favorites()
        recentAdapter.submit(recents)
        favAdapter.submit(favs)
        loadNow(recentAdapter, favAdapter)
        recentTitle.visibility = if (recents.isEmpty()) View.GONE else View.VISIBLE
        recentRow.visibility = recentTitle.visibility
        favTitle.visibility = if (favs.isEmpty()) View.GONE else View.VISIBLE
        favRow.visibility = favTitle.visibility
        forYouEmpty.visibility = if (recents.isNotEmpty() || favs.isNotEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Always draws four slots. Slot i shows multiSel[i] when that URL still resolves, otherwise
     * the free label. Example: with one channel chosen, the button asks for 1 more and is disabled
     * at alpha 0.45; from two on it shows the count and is enabled.
     */
    private fun refreshMultiPane() {
        val slots = multiSlots ?: return
        slots.removeAllViews()
        for (i in 0 until 4) {
            val channel = multiSel.getOrNull(i)?.let { ChannelStore.byUrl(it) }
            val row = LinearLayout(this)
            row.orientation = LinearLayout.HORIZONTAL
            row.gravity = Gravity.CENTER_VERTICAL
            row.background = Ui.rounded(if (channel != null) Ui.SURFACE_HI else Ui.SURFACE, Ui.dpf(this, 10f))
            row.setPadding(Ui.dp(this, 12f), 0, Ui.dp(this, 12f), 0)
            val number = TextView(this)
            number.text = (i + 1).toString()
            number.textSize = 12f
            number.setTextColor(Ui.DIM)
            number.typeface = Typeface.create("sans-serif-black", Typeface.NORMAL)
            row.addView(number, LinearLayout.LayoutParams(Ui.dp(this, 22f), ViewGroup.LayoutParams.WRAP_CONTENT))
            val name = TextView(this)
            name.text = channel?.let { "${it.num}  ${it.name}" } ?: tr("Frei")
            name.textSize = 13.5f
            name.setTextColor(if (channel != null) Ui.TEXT else Ui.DIM)
            name.setSingleLine(true)
            name.ellipsize = TextUtils.TruncateAt.END
            row.addView(name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Ui.dp(this, 40f))
            params.bottomMargin = Ui.dp(this, 6f)
            slots.addView(row, params)
        }
        val count = multiSel.size
        multiStart?.text = if (count >= 2) tr("▶  Multiview starten  ({0})", count)
        else tr("Noch {0} Sender wählen", 2 - count)
        multiStart?.isEnabled = count >= 2
        multiStart?.alpha = if (count < 2) 0.45f else 1f
    }

    /**
     * The query is trimmed. An empty query clears the grid and shows the usage hint. The
     * no-results text is always set, but it is shown only when nothing was found.
     */
    fun runSearch(query: String) {
        val q = query.trim()
        if (q.isEmpty()) {
            gridAdapter.submit(emptyList())
            gridEmpty.text = tr("Tippe einen Sendernamen ein,\nz. B. „Sport“ oder „ORF“.")
            gridEmpty.visibility = View.VISIBLE
            return
        }
        val found = ChannelStore.search(q)
        gridAdapter.submit(found)
        loadNow(gridAdapter)
        gridEmpty.text = tr("Nichts gefunden für „{0}“.", q)
        gridEmpty.visibility = if (found.isNotEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Previews run only on TV with previews enabled and a slot present. A radio channel stops the
     * preview at once with no delay. The same URL already in the active slot is left playing.
     * Otherwise the old preview stops and fades out over 150 ms, and the new one starts after
     * focus has rested for 900 ms; each new focus restarts that wait.
     */
    private fun schedulePreview(channel: Channel) {
        if (!tv || !Store.previewOnBrowse || activeSlot() == null) return
        if (channel.isRadio) {
            handler.removeCallbacks(previewStart)
            previewPlayer?.stop()
            previewBox?.alpha = 0f
            previewUrl = null
            return
        }
        if (channel.url == previewUrl && previewBox?.parent === activeSlot()) return
        pendingPreview = channel
        handler.removeCallbacks(previewStart)
        previewPlayer?.stop()
        previewBox?.animate()?.alpha(0f)?.setDuration(150)?.start()
        previewUrl = null
        handler.postDelayed(previewStart, 900)
    }

    /**
     * Remembers the group, fills and rewinds the grid and refreshes now-playing data. The pane
     * gets the last played channel of this group, or its first channel, but only while paneUrl is
     * null, so browsing groups does not replace a channel the user already focused.
     */
    private fun selectGroup(pos: Int) {
        val group = groups.getOrNull(pos) ?: return
        catAdapter.selected = pos
        if (catsForRadio) radioGroup = group else Store.lastGroup = group
        val list = channelsFor(group)
        gridAdapter.submit(list)
        loadNow(gridAdapter)
        grid.scrollToPosition(0)
        gridEmpty.text = tr("Keine Sender in dieser Kategorie.")
        gridEmpty.visibility = if (list.isNotEmpty()) View.GONE else View.VISIBLE
        val target = list.firstOrNull { it.url == Store.lastUrl } ?: list.firstOrNull()
        if (target != null && paneUrl == null) showLiveDetail(target)
    }

    // On TV the grid only follows the category after focus rests briefly
    private fun selectGroupSoon(pos: Int) {
        if (!tv) {
            selectGroup(pos)
            return
        }
        // The highlight moves at once while the grid waits 220 ms. Focus landing on another row
        // within that time replaces the pending position.
        catAdapter.selected = pos
        pendingGroup = pos
        handler.removeCallbacks(groupRun)
        handler.postDelayed(groupRun, 220)
    }

    private fun selectTab(id: Int) {
        val previous = tab
        tab = id
        // Visibility for every section is set on each call, so any tab can follow any other.
        for ((key, view) in tabViews) view.isActivated = key == id
        val forYouView = findViewById<View>(R.id.forYouScroll) ?: forYou
        forYouView.visibility = if (id == 0) View.VISIBLE else View.GONE
        hero?.visibility = if (id == 0) View.VISIBLE else View.GONE
        liveTv.visibility = if (id == 0) View.GONE else View.VISIBLE
        categories.visibility = if (id != TopBar.LIVE && id != TAB_RADIO && id != TAB_MULTI) View.GONE else View.VISIBLE
        livePane?.visibility = if (id == TAB_MULTI) View.GONE else View.VISIBLE
        multiPane?.visibility = if (id == TAB_MULTI) View.VISIBLE else View.GONE
        // The live multiSel instance is shared, so later toggles show in the grid without
        // reassigning it.
        gridAdapter.checked = if (id == TAB_MULTI) multiSel else emptyList()
        if (id == TAB_MULTI) refreshMultiPane()
        searchField.visibility = if (id == TAB_SEARCH) View.VISIBLE else View.GONE
        gridAdapter.showGroup = id == TAB_SEARCH
        gridAdapter.activeUrl = Store.lastUrl
        // A real tab change stops the preview and clears paneUrl so the new tab's first group can
        // fill the pane. Reselecting the same tab keeps both.
        if (previous != id) {
            stopPreview()
            paneUrl = null
        }
        if (id != 0) sizePreview()
        // Tab 0 and search finish here. Live TV, radio and multiview continue to the category
        // setup; any other id stops.
        when (id) {
            0 -> {
                refreshForYou()
                return
            }
            TAB_SEARCH -> {
                runSearch(searchField.text?.toString() ?: "")
                return
            }
            TopBar.LIVE, TAB_RADIO, TAB_MULTI -> Unit
            else -> return
        }
        buildCategories(id == TAB_RADIO)
        categories.visibility = if (!singleGroup) View.VISIBLE else View.GONE
        val current = if (id == TAB_RADIO) radioGroup else Store.lastGroup
        // Uses the remembered group's row, or row 0 (the ALL row when present) when it is unknown
        // or no longer listed.
        val index = current?.let { groups.indexOf(it).takeIf { i -> i >= 0 } } ?: 0
        if (groups.isNotEmpty()) {
            selectGroup(index)
            return
        }
        gridAdapter.submit(emptyList())
        // The text stays blank when no channels are loaded at all, so only a loaded but empty list
        // gets a message.
        gridEmpty.text = if (ChannelStore.all.isEmpty()) ""
        else if (id == TAB_RADIO) tr("Keine Radiosender in deiner Playlist.")
        else tr("Keine Sender.")
        gridEmpty.visibility = View.VISIBLE
    }

    private fun setupLivePane() {
        // Layouts without a live pane skip all styling. The preview is sized to 16:9 after layout.
        val preview = livePreview ?: return
        preview.background = Ui.rounded(if (Ui.light) Ui.SURFACE_HI else 0xFF111114.toInt(), Ui.dpf(this, 14f))
        preview.clipToOutline = true
        sizePreview()
        val bar = Ui.dpf(this, 1.5f)
        livePaneBar?.background = Ui.rounded(if (Ui.light) 0x1F000000 else 0x2EFFFFFF, bar)
        livePaneBarFill?.background = Ui.rounded(Ui.TEXT, bar)
        livePaneName?.setTextColor(Ui.TEXT)
        livePaneNow?.setTextColor(Ui.TEXT)
        livePaneMeta?.setTextColor(Ui.DIM)
        livePaneTime?.setTextColor(Ui.DIM)
        livePaneDesc?.setTextColor(Ui.DIM)
    }

    private fun setupMultiPane() {
        multiPane = findViewById(R.id.multiPane)
        multiSlots = findViewById(R.id.multiSlots)
        multiStart = findViewById(R.id.multiStart)
        val radius = Ui.dpf(this, 12f)
        // The start button takes FOCUS_FG on FOCUS_BG when focused and onAccent on the accent
        // otherwise; refreshMultiPane later sets its text and enabled state.
        multiStart?.let {
            it.setTextColor(ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
                intArrayOf(Ui.FOCUS_FG, Ui.onAccent())))
            it.background = StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_focused), Ui.rounded(Ui.FOCUS_BG, radius))
                addState(intArrayOf(), Ui.rounded(Ui.accent(), radius))
            }
            Ui.tvFocus(it, 1.02f)
            it.setOnClickListener(MainClickListener(this, 1))
        }
        findViewById<TextView>(R.id.multiClear)?.let {
            it.setTextColor(Ui.pillText())
            it.background = Ui.pill(this, 12f)
            Ui.tvFocus(it, 1.0f)
            // Clearing empties the shared selection, redraws the slots and rebinds the grid so
            // check marks disappear.
            it.setOnClickListener(MainClickListener(this, 2))
        }
        findViewById<TextView>(R.id.multiTitle)?.setTextColor(Ui.TEXT)
        findViewById<TextView>(R.id.multiHint)?.setTextColor(Ui.DIM)
    }

    private fun setupSearchAndErrors() {
        val radius = Ui.dpf(this, 16f)
        searchField.background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_focused),
                Ui.rounded(Ui.FIELD, radius, Ui.dp(this@MainActivity, 2f), Ui.FOCUS_BG))
            addState(intArrayOf(), Ui.rounded(
                if (Ui.light) Ui.SURFACE else 0x1AFFFFFF, radius, Ui.dp(this@MainActivity, 1f), Ui.STROKE))
        }
        // Each edit replaces the queued search with one that captures the current text; it only
        // runs if the search tab is still active then.
        searchField.addTextChangedListener(SearchWatcher(this))
        val btn = findViewById<TextView>(R.id.retryBtn)
        btn.background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_focused),
                Ui.rounded(Ui.FOCUS_BG, Ui.dpf(this@MainActivity, 22f)))
            addState(intArrayOf(), Ui.rounded(Ui.SURFACE_HI, Ui.dpf(this@MainActivity, 22f)))
        }
        btn.setTextColor(Ui.pillText())
        Ui.tvFocus(btn, 1.06f)
        // Retry forces a fresh load rather than a cached one.
        btn.setOnClickListener(MainClickListener(this, 3))
    }

    /**
     * Names and meta appear at once, and the "now" line fills in when EPG arrives. Cancelling
     * heroJob keeps only the latest channel's result when focus moves quickly. The glow colour is
     * taken from the channel name, and the preview is rescheduled.
     */
    fun showHero(channel: Channel) {
        heroTitle.text = channel.name
        heroMeta.text = "${channel.num} · ${channel.groupLabel}"
        heroNow?.text = ""
        liveBadge.visibility = View.VISIBLE
        heroJob?.cancel()
        heroJob = lifecycleScope.launch { loadHero(this@MainActivity, channel) }
        animateGlow(Ui.channelGlow(channel.name))
        schedulePreview(channel)
    }

    fun showLiveDetail(channel: Channel) {
        // The "for you" view shows details in the hero, and multiview has no pane, so both return
        // early.
        if (tab == 0) {
            showHero(channel)
            return
        }
        if (tab == TAB_MULTI) return
        val name = livePaneName
        // Without pane views in the layout, only the preview is scheduled.
        if (name == null) {
            schedulePreview(channel)
            return
        }
        paneUrl = channel.url
        name.text = channel.name
        livePaneMeta?.text = "${channel.num}  ·  ${channel.groupLabel}".uppercase(Localizer.locale)
        val fallback = Logos.tile(channel.name)
        // dispose cancels any earlier Coil request on this view, so an older logo cannot land
        // after the new one. A channel without a logo gets the fallback tile directly.
        livePaneLogo?.let { logoView ->
            logoView.dispose()
            if (channel.logo == null) {
                logoView.setImageDrawable(fallback)
            } else {
                logoView.load(channel.logo) {
                    crossfade(true)
                    placeholder(fallback)
                    error(fallback)
                }
            }
        }
        // Cached programmes fill the pane at once; the fresh load replaces them only if the pane
        // still shows the same URL.
        fillPane(channel, Epg.cached(channel))
        paneJob?.cancel()
        paneJob = lifecycleScope.launch { loadLiveDetail(this@MainActivity, channel) }
        schedulePreview(channel)
    }

    private fun showTutorial(step: Int) {
        val pages = if (tv) {
            listOf(
                tr("Willkommen bei Fenraro") to
                    tr("Links wählst du die Kategorie, in der Mitte den Sender. OK startet ihn."),
                tr("Sender wechseln") to
                    tr("Im Vollbild: Hoch/Runter wechselt den Sender, OK zeigt Infos und Knöpfe."),
                tr("Zurückspulen") to
                    tr("Bei Sendern mit Archiv: Links/Rechts spult zurück. „Zu Live“ bringt dich zurück."),
                tr("Menü & Einstellungen") to
                    tr("Mit der Zurück-Taste erreichst du die Leiste oben: Filme, TV-Programm, Einstellungen."))
        } else {
            listOf(
                tr("Willkommen bei Fenraro") to
                    tr("Tippe auf eine Kategorie und dann auf einen Sender."),
                tr("Sender wechseln") to
                    tr("Im Vollbild: nach oben/unten wischen wechselt den Sender. Tippen zeigt die Knöpfe."),
                tr("Zurückspulen") to
                    tr("Bei Sendern mit Archiv kannst du zurückspulen. „Zu Live“ bringt dich zurück."),
                tr("Menü & Einstellungen") to
                    tr("Oben findest du Filme, TV-Programm und Einstellungen."))
        }
        // An out-of-range step ends the chain. Each "next" press opens the following page. The
        // last page, and "skip" on any earlier page, set Store.tutorialSeen.
        val (title, text) = pages.getOrNull(step) ?: return
        val last = step == pages.size - 1
        val buttons = ArrayList<Pair<String, () -> Unit>>()
        buttons.add(tr(if (last) "Los geht’s" else "Weiter") to {
            if (last) Store.tutorialSeen = true else showTutorial(step + 1)
        })
        if (!last) buttons.add(tr("Überspringen") to { Store.tutorialSeen = true })
        Dialogs.show(this, title, "${step + 1}/${pages.size} · $text", buttons, cancelable = false)
    }

    // Keeps the live preview at 16:9 of its measured width
    private fun sizePreview() {
        val preview = livePreview ?: return
        preview.post(ViewRunnable(4, preview))
    }

    private fun startMulti() {
        // Fewer than two channels only shows a hint. Otherwise the URLs are copied into the "urls"
        // extra in slot order.
        if (multiSel.size < 2) {
            Hud.show(this, tr("Bitte mindestens 2 Sender wählen"))
            return
        }
        SoundFx.swoosh()
        startActivity(Intent(this, MultiviewActivity::class.java)
            .putStringArrayListExtra("urls", ArrayList(multiSel)))
    }

    private fun startPreview() {
        // Nothing happens without a pending channel, while finishing, or after previews were
        // switched off. The player is created once and attached to the view; previewUrl is set
        // before start so the condition passed to Players.start holds for this channel.
        val channel = pendingPreview ?: return
        if (isFinishing || !Store.previewOnBrowse) return
        val box = ensurePreviewBox()
        val player = previewPlayer ?: Players.small(this, 640, 360).also {
            previewPlayer = it
            previewView?.player = it
        }
        player.volume = 1f
        previewUrl = channel.url
        Players.start(lifecycleScope, player, channel.url) { isPreviewCurrent(this, channel, player) }
        box.animate().alpha(1f).setDuration(300).start()
    }

    private fun stopPreview() {
        // The delayed start is removed as well, so a queued preview cannot begin after a stop.
        handler.removeCallbacks(previewStart)
        previewPlayer?.release()
        previewPlayer = null
        previewView?.player = null
        previewBox?.alpha = 0f
        previewUrl = null
    }

    private fun toggleFav(channel: Channel) {
        // Store.toggleFav's result picks the message. On the "for you" view the rows are rebuilt
        // so the favourites row matches.
        val added = Store.toggleFav(channel.url)
        Hud.show(this, tr(if (added) "★ Zu Favoriten hinzugefügt" else "Aus Favoriten entfernt"))
        gridAdapter.notifyDataSetChanged()
        recentAdapter.notifyDataSetChanged()
        if (tab == 0) refreshForYou()
    }

    private fun toggleMulti(channel: Channel) {
        // Selecting a fifth channel is refused with a hint. Layouts without a multi pane offer to
        // start as soon as two channels are chosen, and ask again on every later toggle.
        if (multiSel.contains(channel.url)) {
            multiSel.remove(channel.url)
        } else {
            if (multiSel.size >= 4) {
                Hud.show(this, tr("Höchstens 4 Sender – zuerst einen abwählen"))
                return
            }
            multiSel.add(channel.url)
        }
        SoundFx.tick()
        gridAdapter.refreshNow(channel)
        gridAdapter.notifyItemChanged(gridAdapter.items.indexOf(channel))
        refreshMultiPane()
        if (multiPane == null && multiSel.size >= 2) {
            Dialogs.show(this, tr("Multiview"), tr("{0} Sender ausgewählt", multiSel.size), listOf(
                tr("▶  Starten") to { onMultiStart(this) },
                tr("Weiter auswählen") to { ignoreMultiToggle() }))
        }
    }

    /**
     * Shows the first character of the profile name in upper case under Locale.ROOT, on an oval in
     * the profile colour. A focus ring is added only in the focused state.
     */
    private fun updateAvatar() {
        val view = avatar ?: return
        val color = Store.currentProfile().color
        view.text = Store.profileName().take(1).uppercase(Locale.ROOT)
        val background = StateListDrawable()
        background.addState(intArrayOf(android.R.attr.state_focused), GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
            setStroke(Ui.dp(this@MainActivity, 3f), Ui.FOCUS_BG)
        })
        background.addState(intArrayOf(), GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
        })
        view.background = background
    }

    /**
     * TV only. An error box takes focus on its retry button. Otherwise any pending group is
     * applied, then focus goes to the category column, or to the grid when there are no
     * categories. Returning false leaves focus where it is.
     */
    override fun enterContentFromBar(): Boolean {
        if (!tv) return false
        if (errorBox.visibility == View.VISIBLE) return findViewById<View>(R.id.retryBtn).requestFocus()
        handler.removeCallbacks(groupRun)
        if (pendingGroup >= 0) applyGroup()
        if (categories.visibility == View.VISIBLE && groups.isNotEmpty()) {
            focusCategory()
            return true
        }
        if (gridAdapter.items.isNotEmpty()) {
            focusList()
            return true
        }
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Repeated Back events from a held key are swallowed. On TV, Back first moves from the
        // grid to the categories, then up to the tab bar, and only asks to exit once the bar
        // already has focus. Phones go straight to the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((event?.repeatCount ?: 0) > 0) return true
            if (tv) {
                if (grid.hasFocus() && categories.visibility == View.VISIBLE && groups.isNotEmpty()) {
                    focusCategory()
                    SoundFx.tick()
                    return true
                }
                val bar = tabsBox.parent as? View
                if (bar == null || !bar.hasFocus()) {
                    (tabViews[tab] ?: tabViews.values.firstOrNull())?.requestFocus()
                    SoundFx.tick()
                    return true
                }
            }
            confirmExit()
            return true
        }
        // The search key opens the search view with the keyboard on its field.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // Focus goes to the field first: a focused category hidden by selectTab would hand it to
            // the "Live-TV" tab, whose focus selects tab 1 again.
            searchField.visibility = View.VISIBLE
            searchField.requestFocus()
            selectTab(TAB_SEARCH)
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            startActivity(Intent(this, SettingsActivity::class.java))
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only live TV, radio and multiview ids switch the tab; focus then moves to that tab's
        // view.
        val id = intent.getIntExtra(EXTRA_TAB, -1)
        if (id in listOf(TopBar.LIVE, TAB_RADIO, TAB_MULTI)) {
            selectTab(id)
            tabViews[id]?.requestFocus()
        }
    }

    override fun onPause() {
        super.onPause()
        // Recording the version here lets onResume spot channel changes made by other screens.
        seenVersion = ChannelStore.version
        handler.removeCallbacks(clockTick)
        handler.removeCallbacks(updateTick)
        nowJob?.cancel()
        paneJob?.cancel()
        heroJob?.cancel()
        stopPreview()
    }

    override fun onResume() {
        super.onResume()
        // Recreating returns at once, since the new instance runs its own onCreate and onResume.
        if (createdLook != Store.look || createdSize != Store.uiSize) {
            recreate()
            return
        }
        // Without access the paywall opens in blocking mode and this activity finishes.
        if (!License.hasAccess) {
            startActivity(Intent(this, PaywallActivity::class.java).putExtra("blocking", true))
            finish()
            return
        }
        // A profile switch or a newer ChannelStore.version rebuilds everything from the full list;
        // both checks need a list loaded.
        if (shownProfile != -1 && shownProfile != Store.profile && ChannelStore.full.isNotEmpty()) {
            onChannels(ChannelStore.full)
        } else if (seenVersion != -1 && seenVersion != ChannelStore.version && ChannelStore.full.isNotEmpty()) {
            onChannels(ChannelStore.full)
        }
        applyLook()
        refreshForYou()
        // The radio tab is rebuilt in full through selectTab; the other non-home tabs only refresh
        // now-playing data for the rows already in the grid.
        if (tab == TAB_RADIO) selectTab(TAB_RADIO)
        else if (tab != 0) loadNow(gridAdapter)
        // Store.reloadNeeded is cleared before the forced load starts, so the reload runs only
        // once per request.
        if (Store.reloadNeeded) {
            Store.reloadNeeded = false
            loadPlaylist(true)
        }
        handler.removeCallbacks(updateTick)
        handler.postDelayed(updateTick, 1500)
        CrashLog.offerIfCrashed(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && !tv) Ui.immersive(this)
    }

    override fun topBarView(): View? {
        // The isInitialized check makes this return null when called before onCreate has assigned
        // tabsBox.
        if (tv && ::tabsBox.isInitialized) return tabsBox.parent as? View
        return null
    }

    /**
     * Replaces the alpha byte and keeps RGB. Example: 0xFFEBF550 with alpha 44 (0x2C) gives
     * 0x2CEBF550.
     */
    private fun withAlpha(color: Int, alpha: Int): Int = (color and 0xFFFFFF) or (alpha shl 24)

    companion object {
        private const val ALL = "Alle Sender"
        private const val ALL_RADIO = "Alle Radios"
        const val EXTRA_AUTOPLAY = "autoplay"
        const val EXTRA_TAB = "tab"
        private const val GLOW_ALPHA = 44
        // Tab ids follow TopBar's numbering, so the "tab" extra that TopBar.go sends means the same
        // tab here.
        private const val TAB_ARCHIVE = TopBar.ARCHIVE
        private const val TAB_EPG = TopBar.EPG
        private const val TAB_MEDIA = TopBar.MEDIA
        const val TAB_MULTI = TopBar.MULTI
        private const val TAB_RADIO = TopBar.RADIO
        private const val TAB_SEARCH = TopBar.SEARCH
        private const val TAB_SETTINGS = TopBar.SETTINGS

        // Order of the built tab views. Tab ids are also indices into TAB_ICONS, TAB_NAMES and
        // TAB_NAMES_PHONE, so those lists must keep nine entries in id order, 0 to 8.
        private val TAB_ORDER = listOf(TopBar.LIVE, TAB_RADIO, TAB_MEDIA, TAB_MULTI, TAB_ARCHIVE, TAB_EPG, TAB_SETTINGS)
        private val TAB_ICONS = intArrayOf(
            R.drawable.ic_nav_home, R.drawable.ic_nav_live, R.drawable.ic_nav_radio,
            R.drawable.ic_nav_film, R.drawable.ic_nav_archive, R.drawable.ic_nav_epg,
            R.drawable.ic_nav_search, R.drawable.ic_nav_settings, R.drawable.ic_nav_multi)

        // A getter, so the list is rebuilt and tr is called again on every access.
        private val TAB_NAMES: List<String>
            get() = listOf(tr("Für dich"), tr("Live-TV"), tr("Radio"), tr("Filme & Serien"), tr("Archiv"),
                tr("Programm"), tr("Suche"), tr("Einstellungen"), tr("Multiview"))

        private val TAB_NAMES_PHONE: List<String>
            get() = listOf(tr("Für dich"), tr("Live-TV"), tr("Radio"), tr("Filme"), tr("Archiv"),
                tr("Programm"), tr("Suche"), tr("Optionen"), tr("Multi"))

        // ---- Callback bodies; the Java callback classes (MainRunnable, MainSupplier, ...) call
        // these, and the Kotlin above hands those classes on or calls the members directly.

        /** TV: moving focus onto live TV, radio or multiview switches to that tab right away. */
        @JvmStatic
        fun onTabFocusChanged(id: Int, activity: MainActivity, hasFocus: Boolean) {
            if (hasFocus && id in listOf(TopBar.LIVE, TAB_RADIO, TAB_MULTI) && id != activity.tab) activity.selectTab(id)
        }

        /**
         * Media and settings open their own activities. Archive and EPG do nothing while no
         * channels are loaded. Every other tab is shown in place.
         */
        @JvmStatic
        fun onTabClick(id: Int, activity: MainActivity, view: View) {
            when (id) {
                TAB_MEDIA -> {
                    SoundFx.swoosh()
                    activity.startActivity(Intent(activity, MediaActivity::class.java))
                }
                TAB_ARCHIVE -> activity.openArchive()
                TAB_EPG -> activity.openEpg()
                TAB_SETTINGS -> {
                    SoundFx.swoosh()
                    activity.startActivity(Intent(activity, SettingsActivity::class.java))
                }
                else -> activity.selectTab(id)
            }
        }

        /** "Abspielen" in the channel options: plays the list the options were opened from. */
        @JvmStatic
        fun playFromOptions(activity: MainActivity, list: List<Channel>, pos: Int) {
            activity.play(list, pos)
        }

        /** Group moves work on the visible order without ALL entries, then rebuild the lists. */
        @JvmStatic
        fun moveGroupUp(group: String, groups: List<String>, reload: MainSupplier) {
            ChannelStore.moveGroup(group, groups, -1)
            reload.invoke()
        }

        @JvmStatic
        fun moveGroupDown(group: String, groups: List<String>, reload: MainSupplier) {
            ChannelStore.moveGroup(group, groups, 1)
            reload.invoke()
        }

        /** Int.MIN_VALUE moves the group to the top. */
        @JvmStatic
        fun moveGroupTop(group: String, groups: List<String>, reload: MainSupplier) {
            ChannelStore.moveGroup(group, groups, Int.MIN_VALUE)
            reload.invoke()
        }

        /**
         * The hidden group is added to Store.hiddenGroups. If it was remembered as lastGroup or
         * radioGroup, that entry is reset so selectTab falls back to another row.
         */
        @JvmStatic
        fun hideGroup(group: String, activity: MainActivity, reload: MainSupplier) {
            Store.hiddenGroups = Store.hiddenGroups + group
            if (Store.lastGroup == group) Store.lastGroup = ALL
            if (activity.radioGroup == group) activity.radioGroup = null
            Hud.show(activity, tr("„{0}“ ausgeblendet – zurückholen unter Einstellungen › Playlists", group), true)
            reload.invoke()
        }

        /**
         * The condition passed to Players.start: true only while this channel is still the one
         * previewed and the same player is still held.
         */
        @JvmStatic
        fun isPreviewCurrent(activity: MainActivity, channel: Channel, player: ExoPlayer): Boolean =
            activity.previewUrl == channel.url && activity.previewPlayer === player

        @JvmStatic
        fun onAvatarClick(activity: MainActivity, view: View) {
            activity.startActivity(Intent(activity, ProfileActivity::class.java))
        }

        @JvmStatic
        fun onStartMultiClick(activity: MainActivity, view: View) {
            activity.startMulti()
        }

        /**
         * Clearing empties the shared selection, redraws the slots and rebinds the grid so check
         * marks disappear.
         */
        @JvmStatic
        fun onClearMultiClick(activity: MainActivity, view: View) {
            activity.multiSel.clear()
            activity.refreshMultiPane()
            activity.gridAdapter.notifyDataSetChanged()
        }

        /** Retry forces a fresh load rather than a cached one. */
        @JvmStatic
        fun onRetryClick(activity: MainActivity, view: View) {
            activity.loadPlaylist(true)
        }

        /** Posted by focusCategory: the row's holder exists only after the scroll's layout pass. */
        @JvmStatic
        fun focusCategoryItem(activity: MainActivity, index: Int) {
            activity.categories.findViewHolderForAdapterPosition(index)?.itemView?.requestFocus()
        }

        /** Posted by focusList; if the row's holder is still unbound, the first child takes focus. */
        @JvmStatic
        fun focusListItem(activity: MainActivity, index: Int) {
            val itemView = activity.grid.findViewHolderForAdapterPosition(index)?.itemView
            if (itemView != null) itemView.requestFocus()
            else activity.grid.getChildAt(0)?.requestFocus()
        }

        @JvmStatic
        fun onRecentClick(activity: MainActivity, pos: Int) {
            activity.play(activity.recentAdapter.items, pos)
        }

        @JvmStatic
        fun onRecentOptions(activity: MainActivity, pos: Int) {
            activity.options(activity.recentAdapter.items, pos)
        }

        @JvmStatic
        fun onFavClick(activity: MainActivity, pos: Int) {
            activity.play(activity.favAdapter.items, pos)
        }

        @JvmStatic
        fun onFavOptions(activity: MainActivity, pos: Int) {
            activity.options(activity.favAdapter.items, pos)
        }

        @JvmStatic
        fun onGroupOptions(activity: MainActivity, pos: Int) {
            activity.groupOptions(pos)
        }

        @JvmStatic
        fun selectGroupLater(activity: MainActivity, pos: Int) {
            activity.selectGroupSoon(pos)
        }

        /** A grid row plays, except on the multiview tab, where it toggles the channel's slot. */
        @JvmStatic
        fun onGridClick(activity: MainActivity, pos: Int) {
            if (activity.tab == TAB_MULTI) activity.gridAdapter.items.getOrNull(pos)?.let { activity.toggleMulti(it) }
            else activity.play(activity.gridAdapter.items, pos)
        }

        @JvmStatic
        fun onGridOptions(activity: MainActivity, pos: Int) {
            activity.options(activity.gridAdapter.items, pos)
        }

        /** The debounced group selection (groupRun). */
        @JvmStatic
        fun applyGroupRun(activity: MainActivity) {
            activity.applyGroup()
        }

        /** The first tutorial page, skipped if the activity is finishing by then. */
        @JvmStatic
        fun showFirstTutorial(activity: MainActivity) {
            if (!activity.isFinishing) activity.showTutorial(0)
        }

        /** The delayed preview start (previewStart). */
        @JvmStatic
        fun runPreviewStart(activity: MainActivity) {
            activity.startPreview()
        }

        /** TV: Left from the grid moves focus back to the category column. */
        @JvmStatic
        fun focusCategories(activity: MainActivity) {
            activity.focusCategory()
        }

        /** TV: Right from a category sends focus to the grid. */
        @JvmStatic
        fun focusListAction(activity: MainActivity) {
            activity.focusList()
        }

        /** "Schließen" in the exit dialog stops the preview before finish. */
        @JvmStatic
        fun exitApp(activity: MainActivity) {
            activity.stopPreview()
            activity.finish()
        }

        /** Reruns onChannels with the full list so categories and grid rebuild. */
        @JvmStatic
        fun reloadChannels(activity: MainActivity) {
            activity.onChannels(ChannelStore.full)
        }

        /** After a change in the channel options: lists and tiles are rebuilt. */
        @JvmStatic
        fun refreshTileRows(activity: MainActivity) {
            activity.onChannels(ChannelStore.full)
            activity.recentAdapter.notifyDataSetChanged()
            activity.favAdapter.notifyDataSetChanged()
        }

        @JvmStatic
        fun onMultiStart(activity: MainActivity) {
            activity.startMulti()
        }

        /** Radial glows scale with the root width once it is laid out. */
        @JvmStatic
        fun onRootLayout(activity: MainActivity, root: View) {
            activity.glowA.gradientRadius = root.width * 0.6f
            activity.glowB.gradientRadius = root.width * 0.5f
        }

        /** The queued search; it only runs if the search tab is still active. */
        @JvmStatic
        fun runSearchIfActive(activity: MainActivity, text: String) {
            if (activity.tab == TAB_SEARCH) activity.runSearch(text)
        }

        /** The search runnable before the first edit: nothing has been typed, so nothing runs. */
        @JvmStatic
        fun noopSearchRun() = Unit

        /** "Abbrechen" in a menu leaves everything as it is. */
        @JvmStatic
        fun ignoreMenuChoice() = Unit

        /** "Abbrechen" in the exit dialog keeps the app open. */
        @JvmStatic
        fun ignoreExit() = Unit

        /** "Abbrechen" in the group options leaves the group as it is. */
        @JvmStatic
        fun ignoreGroupOption() = Unit

        /** "Weiter auswählen" keeps the multiview selection open. */
        @JvmStatic
        fun ignoreMultiToggle() = Unit

        /**
         * Keeps the live preview at 16:9 of its measured width. Example: a 640 px wide preview
         * gets 360 px of height, and 641 px also gives 360 through integer division. A width of
         * 0, before layout, leaves the height unchanged.
         */
        @JvmStatic
        fun applyPreviewSize(preview: FrameLayout) {
            val width = preview.width
            if (width > 0) {
                val height = width * 9 / 16
                if (preview.layoutParams.height != height) {
                    val lp = preview.layoutParams
                    lp.height = height
                    preview.layoutParams = lp
                }
            }
        }
    }
}
