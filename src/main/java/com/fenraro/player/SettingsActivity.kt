/*
 * Settings screen, built in code. A menu of sections sits on the left (on phones: a row of chips
 * above the content), the chosen section's rows on the right. Focusing a menu entry on TV shows its
 * section after a short debounce; a click or DPAD right moves focus into the content. Every row
 * reads and writes the Store property of its name. The rows use the app's Java callback classes:
 * SettingsGetterAction / SettingsValueAction for row actions, FunctionDispatcher and
 * StaticValueAction / StaticCallAction for switch setters and getters, ListClickListener for
 * choice rows and chips. The static members in the companion are those callbacks' bodies.
 */
package com.fenraro.player

import android.content.ComponentName
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import coil.Coil
import java.util.ArrayList
import java.util.TimeZone
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Einstellungen: links die Kapitel, rechts deren Zeilen. Im Kinderprofil mit PIN gesperrt.
 */
class SettingsActivity : BaseActivity() {

    /**
     * Set once in onCreate from Ui.isTv. It chooses between the two-column layout with a vertical
     * menu and the phone layout with a chip row. Only when it is true do dispatchKeyEvent and
     * onKeyDown move focus between menu and content, and only then does scheduleSection build a
     * section on menu focus.
     */
    private var tv = true
    /**
     * Holds one entry per SECTIONS item: a vertical column on TV, a horizontal strip on phones.
     * dispatchKeyEvent checks whether focus lies inside it to decide what DPAD right does.
     */
    private lateinit var menuBox: LinearLayout
    /**
     * The column that showSection empties and refills. Every builder adds to it unless given
     * another parent. Focus handling treats "inside content" as the right-hand side of the screen.
     */
    private lateinit var content: LinearLayout
    /**
     * Parent of content. scrollToTop, toggleExpander and openAddForm scroll it, and
     * showSectionFromClick scrolls it on phones.
     */
    private lateinit var contentScroll: ScrollView
    /**
     * Parallel to SECTIONS: entry i opens section i. Because of this, menuItems.getOrNull(current)
     * is the entry that focus returns to from the content, the back key or the top bar.
     */
    private val menuItems = ArrayList<TextView>()

    /** Index of the section shown; -1 before the first one is built. */
    private var current = -1
    /** Section waiting for the focus debounce on the menu; -1 = none. */
    private var pendingSection = -1
    /**
     * Main-thread handler used only for the menu focus debounce. onDestroy removes everything
     * pending on it, so no section is built after the screen has gone.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The runnable that scheduleSection posts 180 ms after a menu entry gains focus.
     * showSectionFromClick and enterContentFromMenu cancel it. When it runs it reads
     * pendingSection, so only the last focused entry counts.
     */
    private val pendingRun = SettingsActionRunnable(this, 1)
    /** Set once the PIN was entered here; protected sections then stay open. */
    private var unlocked = false
    /** Whether the next rebuild keeps the scroll position (refresh) instead of going to the top. */
    private var keepScroll = false
    /**
     * Skips the refresh on the first onResume. That call comes straight after onCreate, which has
     * just built the section.
     */
    private var resumedOnce = false
    /** Holder of this activity for the SettingsCallback rows. */
    private val selfRef = Ref.ObjectRef<SettingsActivity>()

    // Views of the shown section that setters update in place.
    private var greetPreview: TextView? = null
    /**
     * Note in the clock section that should be visible only while both clock and date are switched
     * off. updateClockNote sets its visibility whenever either switch changes.
     */
    private var clockNote: TextView? = null
    /**
     * Frame of the season preview. buildSeasonPreview adds it to content the first time it runs in
     * a section. After that it only swaps the frame's children, so the preview keeps its place
     * above the theme choices.
     */
    private var seasonBox: FrameLayout? = null
    /**
     * Body of the "Selbst eingeben" expander in the playlists section. buildAddPlaylistForm fills
     * it, and openAddForm opens it; both return early while it is null.
     */
    private var addBody: LinearLayout? = null
    /**
     * Show/hide label of that expander. expander records it only when the build action is a
     * SettingsGetterAction of kind 4, so openAddForm can toggle the expander as if it had been
     * clicked.
     */
    private var addLabel: TextView? = null
    /**
     * Box inside the add form that holds only the fields of the chosen type. fillTypeFields
     * empties and refills it, so the name and EPG fields around it keep their place and focus.
     */
    private var formBox: LinearLayout? = null

    // Add-playlist form: the type chosen and the text of each field.
    private var newType = "M3U"
    /**
     * The form texts are activity fields and are written on every keystroke. They therefore
     * outlive a type change or a rebuild of the fields. submitNewPlaylist clears all of them
     * except newType and newMac after a successful add.
     */
    private var newName = ""
    private var newUrl = ""
    private var newEpg = ""
    private var newServer = ""
    private var newUser = ""
    private var newPass = ""
    private var newPortal = ""
    /**
     * Left empty until the MAC fields are first built, which fills it with Store.deviceMac. A
     * blank value at submit falls back to the same address.
     */
    private var newMac = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before any view is made, because padding, text sizes, layout and key handling all
        // branch on it.
        tv = Ui.isTv(this)
        // The switch setters in the companion reach this instance through selfRef. It must be set
        // before the first section builds its switches.
        selfRef.element = this
        // On TV the side padding is 36 dp, on phones 16 dp. The top padding is 20 dp or 10 dp; the
        // bottom padding is 0 so the content can scroll to the edge.
        val pad = dp(if (tv) 36f else 16f)
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL; background = Ui.backdrop()
            // fitsSystemWindows keeps the layout clear of the status and navigation bars on
            // phones.
            setPadding(pad, dp(if (tv) 20f else 10f), pad, 0); fitsSystemWindows = true
        }
        // TV gets the app's shared top bar, opened on the settings tab. Phones get their own
        // header row: a back pill and a title.
        if (tv) {
            root.addView(TopBar.build(this, TopBar.SETTINGS),
                LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dp(12f) })
        } else {
            // Kopfzeile: Zurück + Titel
            val head = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            }
            head.addView(TextView(this).apply {
                text = tr("‹  Zurück"); textSize = 14f; setTextColor(Ui.pillText())
                background = Ui.focusBg(this@SettingsActivity, 18f, Ui.SURFACE)
                setPadding(dp(14f), dp(7f), dp(14f), dp(7f)); isFocusable = true; isClickable = true
                // The back pill runs SettingsValueAction kind 0 through NavClickListener kind 6,
                // the same path runRowClick serves for every row.
                setOnClickListener(NavClickListener(SettingsValueAction(this@SettingsActivity, 0), 6))
            }, LinearLayout.LayoutParams(-2, -2).apply { marginEnd = dp(10f) })
            head.addView(TextView(this).apply {
                text = tr("Einstellungen"); textSize = 20f; setTextColor(Ui.TEXT)
                typeface = Typeface.create("sans-serif-black", Typeface.NORMAL); letterSpacing = -0.03f
            })
            root.addView(head)
        }

        // The 40 dp bottom padding leaves space under the last row. Unclipped children let focus
        // backgrounds and effects extend past a row's bounds without being cut off.
        content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(4f), dp(4f), dp(4f), dp(40f)); clipChildren = false; clipToPadding = false
        }
        // The scroll bar is hidden. The ScrollView holds the content column at wrap height, so
        // long sections scroll while short ones leave blank space below.
        contentScroll = ScrollView(this).apply {
            isVerticalScrollBarEnabled = false; clipChildren = false; clipToPadding = false
            addView(content, FrameLayout.LayoutParams(-1, -2))
        }
        if (tv) {
            menuBox = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL; setPadding(0, dp(4f), 0, dp(30f))
            }
            val cols = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
            // The menu column is fixed at 250 dp with a 28 dp gap. The content takes the remaining
            // width through weight 1.
            cols.addView(ScrollView(this).apply { isVerticalScrollBarEnabled = false; addView(menuBox) },
                LinearLayout.LayoutParams(dp(250f), -1).apply { marginEnd = dp(28f) })
            cols.addView(contentScroll, LinearLayout.LayoutParams(0, -1, 1f))
            // Height 0 with weight 1 makes the two columns fill the space below the top bar.
            root.addView(cols, LinearLayout.LayoutParams(-1, 0, 1f))
        } else {
            // Handy: Kapitel als Chips über dem Inhalt.
            menuBox = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL; setPadding(0, dp(10f), 0, dp(10f))
            }
            // On phones the section chips scroll sideways without a bar; the content fills the
            // rest of the height below them.
            root.addView(HorizontalScrollView(this).apply {
                isHorizontalScrollBarEnabled = false; addView(menuBox)
            }, LinearLayout.LayoutParams(-1, -2))
            root.addView(contentScroll, LinearLayout.LayoutParams(-1, 0, 1f))
        }
        // The menu is built before the first section, because showSection marks the current entry
        // as activated through menuItems.
        buildMenu()
        setContentView(root)

        // EXTRA_ADD is checked first, so setup always lands on the playlists section with the
        // form, even if EXTRA_SECTION is also present.
        val add = intent.getBooleanExtra(EXTRA_ADD, false)
        // Start section, in this order: playlists for EXTRA_ADD; the requested section clamped to
        // 0..10 (a stored 15 opens SYSTEM); playlists when none exist yet; otherwise GENERAL.
        // setUiSizeChoice and selectLook put EXTRA_SECTION into the intent before recreate, so the
        // same section comes back.
        val start = when {
            add -> PLAYLISTS
            intent.hasExtra(EXTRA_SECTION) -> intent.getIntExtra(EXTRA_SECTION, GENERAL).coerceIn(0, SECTIONS.lastIndex)
            Store.playlists().isEmpty() -> PLAYLISTS
            else -> GENERAL
        }
        // showSection sets current, which onResume, refreshCurrent and the menu handling rely on
        // from here on.
        showSection(start)
        // With EXTRA_ADD the add form is opened and focused. Otherwise, on TV, focus starts on the
        // menu entry of the start section, so DPAD right leads straight into it.
        if (add) openAddForm(this)
        else if (tv) menuItems.getOrNull(start)?.requestFocus()
    }

    /**
     * Returning from the sort screen, the paywall, the language screen, setup or the system
     * settings rebuilds the shown section in place, keeping scroll position and focus.
     */
    override fun onResume() {
        super.onResume()
        // Back from the sort screen, the paywall or the language screen: counts and texts may have
        // changed.
        if (resumedOnce && current >= 0) refreshCurrent()
        resumedOnce = true
    }

    /**
     * Removes the pending debounced section change as well as anything else posted on this
     * handler.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    // ── Menü ─────────────────────────────────────────────────────────────

    private fun buildMenu() {
        // Clearing first allows refreshSections to rebuild the menu after a language change
        // without duplicating entries. The entries are recreated in SECTIONS order, so indices
        // stay aligned.
        menuBox.removeAllViews(); menuItems.clear()
        // Each title is passed through tr when built, so a rebuild picks up a new language.
        SECTIONS.forEachIndexed { i, name ->
            val item = TextView(this).apply {
                text = tr(name); textSize = if (tv) 17f else 14f
                setTextColor(Ui.pillText()); background = Ui.pill(this@SettingsActivity, if (tv) 12f else 18f)
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
                setPadding(dp(16f), dp(if (tv) 11f else 7f), dp(16f), dp(if (tv) 11f else 7f))
                isFocusable = true; isClickable = true
                // Activated marks the entry of the shown section. showSection updates this flag on
                // every change.
                isActivated = i == current
                // A click goes to showSectionFromClick with index i.
                setOnClickListener(ClickDispatcher(i, 3, this@SettingsActivity))
            }
            // Fokus zeigt das Kapitel verzögert (TV).
            Ui.tvFocus(item, 1f) { has -> scheduleSection(i, this, has) }
            // Added in index order, keeping menuItems[i] aligned with section i.
            menuItems.add(item)
            // On TV the entries stack with a 4 dp gap; on phones they sit side by side as chips
            // with 6 dp between them.
            menuBox.addView(item, if (tv) LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dp(4f) }
                else LinearLayout.LayoutParams(-2, -2).apply { marginEnd = dp(6f) })
        }
    }

    /** Builds section [i] into the content column. */
    fun showSection(i: Int) {
        // Set before building, so refreshCurrent, setUiSizeChoice, selectLook and
        // checkPinForSettings can rebuild or reopen the same section later.
        current = i
        // Exactly one menu entry is activated: the one at index i.
        menuItems.forEachIndexed { k, v -> v.isActivated = k == i }
        // Every section starts from an empty column; nothing of the previous section is kept.
        content.removeAllViews()
        // Views of the previous section are forgotten before the new one is built. Setters such as
        // updateClockNote then do nothing instead of touching removed views, and
        // buildSeasonPreview creates a fresh frame.
        greetPreview = null; clockNote = null; seasonBox = null
        addBody = null; addLabel = null; formBox = null
        // Each section opens with its translated title, 26 sp on TV and 22 sp on phones.
        content.addView(TextView(this).apply {
            text = tr(SECTIONS[i]); textSize = if (tv) 26f else 22f; setTextColor(Ui.TEXT)
            typeface = Typeface.create("sans-serif-black", Typeface.NORMAL); letterSpacing = -0.03f
            setPadding(dp(4f), 0, 0, dp(6f))
        })
        // A locked section shows only the PIN prompt and never runs its builder. For example, in a
        // kids profile with a PIN set, even GENERAL shows the lock until unlocked is true.
        if (locked(i)) buildLock() else when (i) {
            // Any index not listed, including SYSTEM, builds the system section.
            GENERAL -> buildGeneral()
            PLAYLISTS -> buildPlaylists()
            LOOK -> buildLook()
            PLAYER -> buildPlayer()
            SORT -> buildSort()
            PROFILES -> buildProfiles()
            CLOCK -> buildClock()
            SOUNDS -> buildSounds()
            UPDATES -> buildUpdates()
            PRO -> buildPro()
            else -> buildSystem()
        }
        // Posted so it runs after the new rows are laid out. It scrolls to the top unless
        // refreshCurrent has set keepScroll, which it then clears.
        content.post(SocketRunnable(content, 6, this))
    }

    /** Rebuilds the shown section and puts focus back on the row that had it. */
    fun refreshCurrent() {
        // Does nothing before the first section exists.
        if (current < 0) return
        // The focused view may be a menu entry, a view in the top bar or null. Only focus inside
        // content is restored.
        val f = currentFocus
        // Focus is remembered as a position among the content's focusables in downward order,
        // because the rebuilt rows are new objects. -1 means there is nothing to restore.
        val idx = if (f != null && isInside(f, content)) content.getFocusables(View.FOCUS_DOWN).indexOf(f) else -1
        // Tells scrollToTop to leave the scroll position alone this one time.
        keepScroll = true
        showSection(current)
        // Posted so the rebuilt rows exist first. If the section shrank, for example from five
        // focusables to three while index 4 was focused, the last one gets focus instead.
        if (idx >= 0) content.post {
            // The focusables are collected again from the rebuilt content, not taken from the old
            // list.
            val list = content.getFocusables(View.FOCUS_DOWN)
            (list.getOrNull(idx) ?: list.lastOrNull())?.requestFocus()
        }
    }

    /** Profiles & kids always, every section in a kids profile: behind the PIN once one is set. */
    private fun locked(i: Int): Boolean =
        !unlocked && Store.pin.isNotEmpty() && (Store.isKids || i == PROFILES)

    /**
     * The note says why the section is locked. In a kids profile every section is locked;
     * otherwise only profiles and kids settings are.
     */
    private fun buildLock() {
        note(if (Store.isKids) tr("Einstellungen sind im Kinderprofil gesperrt")
             else tr("Das Kinderprofil ist geschützt"))
        // The button opens the PIN dialog. A correct PIN goes through checkPinForSettings, which
        // unlocks and rebuilds the current section.
        button(tr("PIN eingeben"), true) {
            Dialogs.pin(this, tr("PIN eingeben"), null) { checkPinForSettings(content, this, it) }
        }
    }

    /**
     * Called when focus leaves the top bar towards the content. It lands on the menu entry of the
     * shown section and returns false if there is none yet.
     */
    override fun enterContentFromBar(): Boolean = menuItems.getOrNull(current)?.requestFocus() == true

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key presses on TV are handled here. The isInitialized check keeps an early key
        // event from touching content before onCreate has assigned it.
        if (tv && event.action == KeyEvent.ACTION_DOWN && ::content.isInitialized) {
            // Everything below depends on whether focus is in the content or in the menu.
            val f = currentFocus
            when (event.keyCode) {
                // Links am Rand des Inhalts: zurück zum Kapitel.
                KeyEvent.KEYCODE_DPAD_LEFT -> if (f != null && isInside(f, content)) {
                    // Asks the framework for the left neighbour of the focused view. An exception
                    // is treated like "no neighbour".
                    val next = try { f.focusSearch(View.FOCUS_LEFT) } catch (_: Exception) { null }
                    // Only at the left edge of the content, where nothing focusable is to the left
                    // or the neighbour lies outside content, does focus jump to the current menu
                    // entry. Inside the content the normal search moves left.
                    if (next == null || !isInside(next, content)) {
                        // The event is consumed so the default handling does not move focus a
                        // second time.
                        menuItems.getOrNull(current)?.requestFocus(); return true
                    }
                }
                // Rechts im Menü: in den Inhalt.
                KeyEvent.KEYCODE_DPAD_RIGHT -> if (f != null && isInside(f, menuBox)) {
                    // Only the first press enters the content. A held key (repeatCount > 0) is
                    // swallowed, so it does not keep restarting the focus move.
                    if (event.repeatCount == 0) enterContentFromMenu(this, f)
                    // Consumed even on repeats, so DPAD right never walks from the menu into a
                    // neighbouring view by the default focus search.
                    return true
                }
            }
        }
        // Any other key, and every key on phones, gets the normal handling.
        return super.dispatchKeyEvent(event)
    }

    /**
     * On TV the first press of back inside the content returns to the menu. A second press, or
     * back from the menu, leaves the screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Zurück im Inhalt führt erst ins Menü.
        if (tv && keyCode == KeyEvent.KEYCODE_BACK && (event?.repeatCount ?: 0) == 0) {
            // Only an initial press (repeatCount 0) is handled here, so a held back key is not
            // consumed again and again.
            val f = currentFocus
            // Consumed only if the menu entry accepted focus. Otherwise back finishes the screen
            // as usual.
            if (f != null && isInside(f, content) && menuItems.getOrNull(current)?.requestFocus() == true) return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // ── Kapitel ──────────────────────────────────────────────────────────

    private fun buildGeneral() {
        // General section: start behaviour, live preview and the greeting.
        header(tr("Beim Start"))
        // Each toggle pairs a getter (StaticValueAction or StaticCallAction) with a setter
        // (FunctionDispatcher). The switch reads the getter again after every click.
        toggle(tr("Letzten Sender öffnen"), tr("Nach dem Intro direkt weiterschauen"),
            StaticValueAction(23), FunctionDispatcher(7))
        // The profile question uses StaticCallAction 5 as its getter, unlike the neighbouring
        // switches.
        toggle(tr("Beim Start fragen"), tr("Zeigt „Wer schaut?“ nach dem Intro"),
            StaticCallAction(5), FunctionDispatcher(12))
        header(tr("Live-Vorschau"))
        // The live preview switch follows the same getter/setter pattern.
        toggle(tr("Live-Vorschau"), tr("Kleines Live-Bild rechts beim Durchblättern"),
            StaticValueAction(24), FunctionDispatcher(9))
        // The greeting part: a switch and the name row, which influence each other's preview.
        header(tr("Begrüßung im Intro"))
        // This switch's setter is SettingsCallback 0 on selfRef, so turning it changes the preview
        // text below as well as the stored flag.
        toggle(tr("Begrüßung anzeigen"), tr("Nur beim Start der App"),
            StaticValueAction(25), SettingsCallback(selfRef, 0))
        // An empty subtitle rather than null is passed so the row gets its "sub" TextView, which
        // then becomes the preview. The dialog result goes through handleTextInput.
        val r = row(tr("Name"), "", tr("Ändern  ›"), {
            Dialogs.input(this, tr("Begrüßung im Intro"),
                tr("Der Name wird auch für die Begrüßung verwendet. Leer lassen = keine Begrüßung."),
                Store.greetName, tr("Name, z. B. Maria")) { handleTextInput(this, it) }
        })
        // The subtitle of this row is what updateGreetPreview writes to.
        greetPreview = r.findViewWithTag("sub")
        // Fills the preview once right after building; later changes come from handleTextInput and
        // setGreetOnEnabled.
        updateGreetPreview()
        // Points to the profiles section, where the profile editor changes the name as well.
        note(tr("Den Namen änderst du unter Profile & Kinder."))
    }

    /**
     * Picks one of three texts for the preview row and does nothing when greetPreview is null, as
     * in any other section.
     */
    private fun updateGreetPreview() {
        // Trimmed only for this check and the preview; the stored name keeps its spaces.
        val name = Store.greetName.trim()
        // Order matters: a name of only spaces asks for a name even while the greeting is on. A
        // name with the greeting off shows the "ohne Begrüßung" preview. Only a name with the
        // greeting on shows Ui.greetingFor.
        greetPreview?.text = when {
            name.isEmpty() -> tr("Name eintragen, dann begrüßt dich die App")
            !Store.greetOn -> tr("Vorschau: {0}", tr("ohne Begrüßung"))
            else -> tr("Vorschau: {0}", Ui.greetingFor(name))
        }
    }

    /**
     * Playlists section: one row per stored playlist, test and reload rows, hidden items, then the
     * two ways to add a new one.
     */
    private fun buildPlaylists() {
        // The list header comes before any entry rows.
        header(tr("Deine Playlists"))
        // Null when no playlist is active; then no row is marked as active.
        val active = Store.activePlaylist()?.id
        // Rows follow the stored order of the playlists.
        Store.playlists().forEach { e ->
            val on = e.id == active
            val host = try { android.net.Uri.parse(Net.cleanUrl(e.url)).host ?: e.url } catch (_: Exception) { e.url }
            // The active row shows "● Aktiv"; the others offer "Aktivieren". The click action
            // receives the row's active flag and entry.
            val r = row(e.name, e.typeLabel() + " · " + host, if (on) tr("● Aktiv") else tr("Aktivieren"),
                PlaylistEntryAction(on, e, this))
            // Highlights the active playlist's row.
            r.isActivated = on
            // Long-click is enabled explicitly so the delete prompt below can be reached.
            r.isLongClickable = true
            // Lange drücken: löschen (mit Rückfrage).
            r.setOnLongClickListener {
                // The confirmation dialog names the playlist. Löschen runs the entry action;
                // Abbrechen runs a no-op and the dialog closes.
                Dialogs.show(this, tr("„{0}“ löschen?", e.name), null, listOf(
                    tr("Löschen") to { PlaylistEntryAction(this, on, e).invoke(); Unit },
                    tr("Abbrechen") to { noOpDelete() }
                ))
                // Returning true consumes the long press, so the normal click does not fire as
                // well.
                true
            }
        }
        // The long-press hint is shown only when there is something to delete, and it is worded
        // for remote or touch.
        if (Store.playlists().isNotEmpty()) note(if (tv) tr("Lange OK = löschen") else tr("Lange tippen = löschen"))
        // Testing opens a blocking progress dialog and checks every playlist; see runPlaylistTest.
        row(tr("Playlists testen"), tr("Prüft jede Playlist und zeigt, ob und warum sie nicht lädt"),
            tr("Testen ›"), SettingsGetterAction(this, 0))
        // The same summary row as in the sort section.
        hiddenRow()
        // Sets the reload flag instead of loading here; the list is fetched again once the user
        // goes back.
        row(tr("Playlist neu laden"), tr("Holt die Senderliste frisch vom Anbieter"), tr("Neu laden"),
            SettingsGetterAction(this, 16))

        // The add area: a phone transfer row and the manual form.
        header(tr("Neue Playlist"))
        // Opens the QR transfer screen.
        row(tr("Per Handy übertragen"), tr("QR-Code scannen – am einfachsten"), tr("Öffnen  ›"),
            SettingsGetterAction(this, 2))
        // The build action is kind 4, so expander also records addLabel. The form itself is built
        // only the first time the expander opens.
        addBody = expander(tr("Selbst eingeben"), tr("M3U-Link oder Xtream-Login"), SettingsGetterAction(this, 4))
    }

    /** Summary of hidden channels and groups; opens the list to bring them back. */
    private fun hiddenRow() {
        // Both counts are sizes of the stored hidden sets, e.g. 3 channels and 0 groups give "3
        // Sender · 0 Kategorien". Only when both are 0 does it read "Keine".
        val ch = Store.hiddenChannels.size; val gr = Store.hiddenGroups.size
        // The row opens the hidden-items dialog, where each entry can be brought back.
        row(tr("Ausgeblendete Sender & Kategorien"),
            if (ch + gr == 0) tr("Keine") else tr("{0} Sender · {1} Kategorien", ch, gr),
            tr("Ansehen ›"), SettingsGetterAction(this, 26))
    }

    /** The type-specific fields of the add form for [newType]. */
    private fun fillTypeFields() {
        // Returns when formBox is null, i.e. the add form has not been built in the shown section.
        val box = formBox ?: return
        // The previous type's fields are dropped. Their texts remain in the newX fields and
        // reappear if that type is chosen again.
        box.removeAllViews()
        // "XT" shows server, user and password; "MAC" shows portal and MAC; anything else shows
        // the single link field.
        when (newType) {
            "XT" -> {
                // Each field starts with the stored text and writes every change back through its
                // setter.
                field(tr("Server, z. B. http://server:8080"), newServer, box) { setNewServer(this, it) }
                field(tr("Benutzername"), newUser, box) { setNewUser(this, it) }
                // The password field masks its text but keeps the app's normal typeface.
                field(tr("Passwort"), newPass, box, password = true) { setNewPass(this, it) }
            }
            "MAC" -> {
                // The portal address, stored through setNewPortal.
                field(tr("Portal-Adresse, z. B. http://server:8080/c/"), newPortal, box) { setNewPortal(this, it) }
                // The device MAC is offered as the starting value the first time the MAC fields
                // appear.
                if (newMac.isEmpty()) newMac = Store.deviceMac
                // The MAC field starts with the stored or device MAC and writes every change back.
                field(tr("MAC-Adresse"), newMac, box) { setNewMac(this, it) }
                // The note goes into the type box, so it disappears with the MAC fields.
                note(tr("Gib dem Anbieter diese MAC-Adresse, damit er sie freischaltet – oder trag die MAC ein, die du vom Anbieter hast."), box)
            }
            else -> {
                // The single link field for M3U, also used for portal links that submitNewPlaylist
                // detects.
                field(tr("Playlist-Link, beginnt mit http://"), newUrl, box) { setNewPlaylistUrl(this, it) }
                // This note also lives in the type box and goes with the field.
                note(tr("Ein Link, der mit http beginnt. Xtream- und Portal-Links werden automatisch erkannt."), box)
            }
        }
    }

    /**
     * Look section: design choice, accent colour, season theme with preview, and interface size.
     */
    private fun buildLook() {
        // The design list comes first.
        header(tr("Design"))
        val looks = Ui.LOOKS
        // The current look's row gets the tick and the activated state.
        val cur = Ui.look()
        looks.forEach { (key, label) ->
            val r = choiceRow(label, Ui.lookNote(key), key == cur, content)
            // The click carries the look key to selectLook, which recreates the screen when the
            // key changes.
            r.setOnClickListener(AdapterClickListener(key, 8, this))
        }
        // The accent colour chips come next.
        header(tr("Akzentfarbe"))
        val accents = Ui.ACCENTS
        // The chip of the stored accent is marked; -1 marks none when the stored colour is not in
        // Ui.ACCENTS. The pick writes the colour at that index straight into Store.accent, without
        // rebuilding the screen.
        chips(accents.map { it.first }, accents.indexOfFirst { it.second == Store.accent }, content,
            accents.map { it.second }) { i: Int -> Store.accent = accents[i].second }

        // The theme part: preview first, then the choices.
        header(tr("Thema & Effekte"))
        // Builds the preview right here, so its frame sits above the theme choices. Later picks
        // only refill that frame.
        SettingsGetterAction(this, 28).invoke()
        // Each choice is a key/label pair; the key is what Store.theme receives.
        val seasons = Seasons.getChoices()
        // The "auto" entry names the season it currently resolves to, e.g. "Automatisch (<label of
        // the current season>)".
        val labels = seasons.map { (key, label) ->
            if (key == "auto") tr("Automatisch ({0})", Seasons.byKey(Seasons.autoKey()).label) else label
        }
        // The entry whose key matches Seasons.choiceKey is ticked. A pick stores that key and
        // refreshes the preview in place.
        choices(labels, seasons.indexOfFirst { it.first == Seasons.choiceKey() }, content) { i: Int ->
            Store.theme = seasons[i].first
            // seasonBox already exists at this point, so only its contents are replaced and
            // nothing moves.
            buildSeasonPreview(this)
        }
        // Explains the automatic choice.
        note(tr("Automatisch = passend zur Jahreszeit, zu Silvester mit Feuerwerk."))

        // Interface size chips follow.
        header(tr("Größe der Oberfläche"))
        // The stored size is clamped to 0..2 for marking, so a stored 5 marks "Groß". The pick
        // goes to setUiSizeChoice, which recreates the screen only when the size really changes.
        chips(listOf(tr("Klein"), tr("Mittel"), tr("Groß")), Store.uiSize.coerceIn(0, 2), content,
            null, SettingsStringAction(this, 11))
        // Explains the three sizes.
        note(tr("Mittel ist der Standard. Klein zeigt mehr Sender auf einmal."))
    }

    /**
     * Player section: aspect ratio, frame rate, hardware playback and the device display settings.
     */
    private fun buildPlayer() {
        // The aspect ratio choices come first.
        header(tr("Bildformat beim Fernsehen"))
        // Index i of ASPECTS is the stored aspectMode. An out-of-range stored value ticks the
        // nearest end, e.g. 7 ticks "Strecken".
        choices(ASPECTS.map { tr(it) }, Store.aspectMode.coerceIn(0, ASPECTS.lastIndex), content, FunctionDispatcher(6))
        // The smooth-picture switches follow.
        header(tr("Flüssiges Bild"))
        // Frame rate matching is a plain stored switch.
        toggle(tr("Bildfrequenz anpassen"), tr("Fernseher stellt sich auf 50 Hz um – dabei wird das Bild kurz schwarz"),
            StaticValueAction(26), FunctionDispatcher(10))
        // The second switch stores Store.tunneling, read back by isTunnelingEnabled.
        toggle(tr("Hardware-Wiedergabe"), tr("Schneller und flüssiger – bei Ton- oder Bildproblemen ausschalten"),
            StaticValueAction(27), FunctionDispatcher(5))
        // Opens the device's display settings, with a message if the device has none.
        row(tr("Bildschirm des Geräts"), tr("Öffnet die Android-Einstellungen"), tr("Öffnen  ›"),
            SettingsValueAction(this, 8))
    }

    /**
     * Sort section: opening the sort screen, resetting the orders, and hidden items.
     */
    private fun buildSort() {
        // The sort area header.
        header(tr("Sender & Kategorien ordnen"))
        // Opens SortActivity, or refuses while no channels are loaded.
        row(tr("Sender & Kategorien ordnen"), tr("Kategorien und Sender in deine Reihenfolge bringen oder ausblenden."),
            tr("Öffnen  ›"), SettingsGetterAction(this, 25))
        // Resets orders for every profile, not just the current one.
        row(tr("Eigene Sortierung zurücksetzen"), tr("Sender und Kategorien wieder in Original-Reihenfolge"),
            tr("Zurücksetzen"), SettingsGetterAction(this, 27))
        // The same summary row as in the playlists section. The unhide actions call
        // refreshCurrent, so whichever section shows it gets updated.
        hiddenRow()
        // The hint is worded for remote or touch.
        note(if (tv) tr("Sortieren & Ausblenden: OK auf einem Sender oder einer Kategorie lange drücken")
             else tr("Sortieren & Ausblenden: Sender oder Kategorie lange antippen"))
    }

    /**
     * Profiles section: one row per profile, new profiles, the PIN, and the groups locked for
     * kids.
     */
    private fun buildProfiles() {
        // The profile list comes first.
        header(tr("Profile"))
        // The active profile's id, compared with each row's profile.
        val mine = Store.profile
        // Rows follow the order of Store.profiles; the position is passed on to the click action.
        Store.profiles().forEachIndexed { i, p ->
            val on = p.id == mine
            // Only kids profiles get a subtitle. The click goes to selectProfile with the profile
            // and its position.
            val r = row(Store.profileName(p.id), if (p.kids) tr("Kinderprofil") else null,
                if (on) tr("● Aktiv") else tr("Wechseln"), DispatchSupplier(p, i, this))
            // Highlights the active profile's row.
            r.isActivated = on
            // Farbpunkt des Profils vor dem Namen.
            r.addView(View(this).apply {
                background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(p.color) }
            }, 0, LinearLayout.LayoutParams(dp(14f), dp(14f)).apply { marginEnd = dp(14f) })
            // Long-click is enabled explicitly for the editor.
            r.isLongClickable = true
            // A long press opens the editor to rename, change the kids flag or delete; it is
            // consumed.
            r.setOnLongClickListener { ProfileSettingsAction(p, this, 3).invoke(); true }
        }
        // The hint is worded for remote or touch.
        note((if (tv) tr("OK lange drücken") else tr("Lange tippen")) + tr(" = umbenennen oder löschen"))
        // Asks for a name; refused in a kids profile.
        row(tr("Neues Profil anlegen"), tr("Mit eigenem Namen und eigenen Favoriten"), tr("Hinzufügen"),
            SettingsValueAction(this, 2))
        // Asks for a name, starting with "Kinder"; refused in a kids profile.
        row(tr("Neues Kinderprofil"), tr("Gesperrte Kategorien sind hier ausgeblendet. PIN unter Einstellungen → Profile festlegen."),
            tr("Hinzufügen"), SettingsGetterAction(this, 13))

        // The kids lock area: PIN and locked groups.
        header(tr("Kindersperre"))
        // Without a PIN there is only "Festlegen". With one there are "Ändern", which asks for the
        // current PIN first, and "Entfernen".
        if (Store.pin.isEmpty()) {
            // Setting a PIN asks for it twice.
            row(tr("PIN"), tr("Noch keine PIN – ohne PIN kann jeder das Kinderprofil verlassen"), tr("Festlegen"),
                SettingsGetterAction(this, 14))
        } else {
            // Changing needs the current PIN first.
            row(tr("PIN"), tr("Wird zum Verlassen des Kinderprofils gebraucht"), tr("Ändern"),
                SettingsValueAction(this, 3))
            // Removing needs the current PIN as well.
            row(tr("PIN entfernen"), null, tr("Entfernen"), SettingsValueAction(this, 4))
        }
        // The subtitle counts the locked groups, e.g. 2 gives "2 gesperrt".
        val n = Store.lockedGroups.size
        // The row opens the group switches, behind the PIN when one is set and the screen is not
        // unlocked.
        row(tr("Kategorien für Kinder sperren"), if (n == 0) tr("Noch keine gesperrt") else tr("{0} gesperrt", n),
            tr("Ändern  ›"), SettingsGetterAction(this, 24))
    }

    /**
     * Clock section: clock and date display, format, time zone and the device time settings.
     */
    private fun buildClock() {
        // The display switches come first.
        header(tr("Anzeige oben rechts"))
        // Clock and date use SettingsCallback 1 and 2, so each switch also updates the note below.
        toggle(tr("Uhrzeit anzeigen"), tr("Neben deinem Profil-Symbol"), StaticValueAction(28), SettingsCallback(selfRef, 1))
        // The date switch works like the clock switch and also updates the note.
        toggle(tr("Datum anzeigen"), tr("z. B. „Mo, 9. Nov“"), StaticValueAction(29), SettingsCallback(selfRef, 2))
        // The note is kept so both switches can show or hide it without rebuilding.
        clockNote = note(tr("Oben rechts wird keine Uhr angezeigt."))
        // Sets the note's starting visibility from the two stored flags.
        updateClockNote()
        // The format choice follows.
        header(tr("Format"))
        // Index 0 means 24 hours and is ticked while clock24 is true. A pick goes to
        // onClockFormatChosen.
        choices(listOf(tr("24 Stunden  (20:15)"), tr("12 Stunden  (8:15 PM)")), if (Store.clock24) 0 else 1,
            content, SettingsCallback(selfRef, 3))
        // The time zone row follows.
        header(tr("Zeitzone"))
        // The subtitle names the stored zone, or the device's zone when none matches. The click
        // passes a copy of ZONE_IDS and a holder that starts with the stored zone.
        row(tr("Zeitzone"), zoneLabel(Store.timeZone), tr("Ändern  ›"), {
            showTimeZoneChoices(this, ArrayList(ZONE_IDS), Ref.ObjectRef<String>().apply { element = Store.timeZone })
        })
        // Opens the system date and time screen, with a message if the device has none.
        row(tr("Uhrzeit des Geräts einstellen"), tr("Öffnet die Android-Einstellungen"), tr("Öffnen  ›"),
            SettingsGetterAction(this, 11))
    }

    /**
     * The note is visible only when both clock and date are off, e.g. clock on and date off hides
     * it. It does nothing while clockNote is null.
     */
    private fun updateClockNote() {
        clockNote?.visibility = if (!Store.showClock && !Store.showDate) View.VISIBLE else View.GONE
    }

    /**
     * Sounds section: three sound switches and a volume level.
     */
    private fun buildSounds() {
        // The sound switches come first.
        header(tr("Klänge"))
        // Each sound switch plays its sound once when turned on.
        toggle(tr("Navigations-Tick"), tr("Beim Bewegen mit den Pfeiltasten"), StaticCallAction(6), FunctionDispatcher(13))
        // Same pattern as the tick switch.
        toggle(tr("Öffnen-Swoosh"), tr("Beim Öffnen von Sendern und Menüs"), StaticCallAction(7), FunctionDispatcher(14))
        // Same pattern for the intro sound.
        toggle(tr("Intro-Klang"), tr("Beim Start zusammen mit dem Logo"), StaticCallAction(8), FunctionDispatcher(15))
        // Volume chips 1 to 5 follow.
        header(tr("Lautstärke"))
        // Stufen 1 bis 5; jede Wahl spielt den Swoosh zur Probe.
        chips((1..5).map { it.toString() }, Store.volume - 1, content) { i: Int -> setVolumeLevel(i + 1) }
    }

    /**
     * Updates section: installed version with a check button, automatic checks, and the update
     * address.
     */
    private fun buildUpdates() {
        // The title shows the installed version name. The row checks for updates at once.
        row(tr("Installiert: Version {0}", Updater.currentName(this)), null, tr("Prüfen"),
            SettingsGetterAction(this, 21))
        // Automatic checks are a stored switch.
        toggle(tr("Beim Start nach Updates suchen"), tr("Höchstens alle 6 Stunden, im Hintergrund"),
            StaticCallAction(3), FunctionDispatcher(11))
        // The expander gets the update address row placed into its body right away. Because the
        // body is therefore never empty, toggleExpander never calls the StaticCallAction given as
        // build.
        val body = expander(tr("Erweitert"), null, StaticCallAction(2))
        // Compared against the built-in address to choose the subtitle.
        val custom = Store.updateUrl != DEFAULT_UPDATE_URL
        // Placed into body rather than content, so it shows only while the expander is open.
        row(tr("Update-Adresse"), if (custom) tr("Eigene Adresse") else tr("Standard"), tr("Ändern  ›"),
            SettingsGetterAction(this, 22), body)
    }

    /**
     * Plan section: current plan, paywall, restoring purchases.
     */
    private fun buildPro() {
        // The first row has no value text. Its subtitle appears only while sales are off, and a
        // click shows the plan text as a message.
        row(License.planText(),
            if (!License.salesEnabled) tr("Das ist deine private Version – alles ist frei. Abo und Lifetime werden erst aktiv, wenn die App im Store ist.") else null,
            null, SettingsGetterAction(this, 20))
        // Opens the paywall screen.
        row(tr("Abo oder Lifetime ansehen"), null, tr("Öffnen"), SettingsValueAction(this, 6))
        // Asks the store again what was bought, then rebuilds the section.
        row(tr("Käufe wiederherstellen"), tr("Nach Neuinstallation oder auf einem neuen Gerät"), tr("Prüfen"),
            SettingsValueAction(this, 7))
        // A note on cancelling subscriptions.
        note(tr("Kündigen kannst du jederzeit im Store unter „Abos“."))
    }

    /**
     * System section: language, restart, intro, cache, backup, crash reports and the version note.
     */
    private fun buildSystem() {
        // Language comes first.
        header(tr("Sprache"))
        // The subtitle shows the current language. The row opens the language screen; onResume
        // rebuilds the section on return.
        row(tr("Sprache der App"), Localizer.name(), tr("Ändern  ›"), SettingsGetterAction(this, 10))
        // The action rows follow.
        header(tr("Aktionen"))
        // Restarting ends the process; see restartApp.
        row(tr("App neu starten"), tr("Startet Fenraro komplett neu"), tr("Neustart"), SettingsGetterAction(this, 1))
        // Shows the intro again in a new task.
        row(tr("Intro noch einmal zeigen"), tr("Beim Start zusammen mit dem Logo"), tr("Öffnen  ›"),
            SettingsGetterAction(this, 15))
        // Clears images and saved lists in the background and marks the playlist for reload.
        row(tr("Zwischenspeicher leeren"), tr("Löscht Logos und gespeicherte Listen – Favoriten bleiben"), tr("Leeren"),
            SettingsGetterAction(this, 17))
        // Backup has its own panel on the setup screen.
        row(tr("Backup"), tr("Sichere Playlists, Favoriten, Profile und Einstellungen – oder spiel ein Backup von einem anderen Gerät ein."),
            tr("Öffnen  ›"), {
                // The setup screen is opened on its backup panel through EXTRA_MODE.
                startActivity(Intent(this, SetupActivity::class.java)
                    .putExtra(SetupActivity.EXTRA_MODE, SetupActivity.PANEL_BACKUP))
            })
        // Crash reports come last.
        header(tr("Fehlerberichte"))
        // The number of stored crash files decides between a single note and the share and delete
        // rows.
        val n = CrashLog.files().size
        // With no reports there is only the note; no share or delete rows.
        if (n == 0) note(tr("Keine Abstürze gespeichert 👍"))
        else {
            // The count is shown in the subtitle, e.g. 3 files give "3 Bericht(e) …".
            row(tr("Letzten Bericht teilen"), tr("{0} Bericht(e) auf dem Gerät · ohne Zugangsdaten", n), tr("Teilen"),
                SettingsGetterAction(this, 18))
            // Deleting clears the reports and rebuilds the section, which then shows the "none"
            // note.
            row(tr("Berichte löschen"), null, tr("Löschen"), SettingsGetterAction(this, 19))
        }
        // The version note closes the section.
        note(tr("Fenraro IPTV Player · Version {0}", Updater.currentName(this)))
    }

    // ── Bausteine ────────────────────────────────────────────────────────

    private fun dp(v: Float) = Ui.dp(this, v)

    /**
     * A small caps section heading added to parent, which defaults to content. The view is
     * returned in case a caller keeps it.
     */
    private fun header(text: String, parent: LinearLayout = content): TextView = TextView(this).apply {
        // Headings use the dim colour, all caps and a slight letter spacing.
        this.text = text; textSize = 12f; setTextColor(Ui.DIM); isAllCaps = true; letterSpacing = 0.06f
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        // 18 dp above a heading separates it from the rows before.
        setPadding(dp(6f), dp(18f), dp(6f), dp(8f))
    }.also { parent.addView(it, LinearLayout.LayoutParams(-1, -2)) }

    /**
     * Explanatory text in the dim colour. It returns the view so callers such as buildClock can
     * show or hide it later.
     */
    private fun note(text: String, parent: LinearLayout = content): TextView = TextView(this).apply {
        // Line spacing of 1.2 makes longer notes easier to read.
        this.text = text; textSize = 13f; setTextColor(Ui.DIM); setLineSpacing(0f, 1.2f)
        // Tighter padding than a heading.
        setPadding(dp(6f), dp(4f), dp(6f), dp(8f))
    }.also { parent.addView(it, LinearLayout.LayoutParams(-1, -2)) }

    /**
     * A settings row: title, optional subtitle (tag "sub") and a value on the right (tag "value").
     * With an [action] the row is focusable and runs it on click through NavClickListener.
     */
    private fun row(title: String, sub: String?, value: String?, action: (() -> Any?)?,
                    parent: LinearLayout = content): LinearLayout {
        // Rows are at least 60 dp high on TV and 54 dp on phones. The background reflects focus
        // and the activated state set by callers.
        val r = LinearLayout(this).apply {
            // The texts and the value are centred vertically in the row.
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            // The minimum height keeps short rows the same size as rows with a subtitle.
            setPadding(dp(18f), dp(11f), dp(16f), dp(11f)); minimumHeight = dp(if (tv) 60f else 54f)
            // The row background is built with the activated state enabled.
            background = Ui.focusBg(this@SettingsActivity, 14f, Ui.SURFACE, active = true)
        }
        // The texts copy the row's state, so focused or activated rows recolour their text along
        // with the background.
        val texts = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; isDuplicateParentStateEnabled = true }
        // The title always exists.
        texts.addView(TextView(this).apply {
            // The title uses the pill text colour and follows the row's state.
            text = title; textSize = if (tv) 16f else 15f; setTextColor(Ui.pillText())
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL); isDuplicateParentStateEnabled = true
        })
        // The "sub" TextView exists only for a non-null subtitle. An empty string still creates
        // it, which buildGeneral relies on for the greeting preview.
        if (sub != null) texts.addView(TextView(this).apply {
            // The subtitle uses the dim text colour and follows the row's state.
            text = sub; textSize = 13f; setTextColor(Ui.dimText()); isDuplicateParentStateEnabled = true
            // The "sub" tag lets callers find the subtitle again with findViewWithTag.
            tag = "sub"; setLineSpacing(0f, 1.15f)
        })
        // Weight 1 lets the text block take all free width, pushing the value, switch or tick to
        // the right edge.
        r.addView(texts, LinearLayout.LayoutParams(0, -2, 1f))
        // The value text on the right is tagged "value"; rows without one, like toggles, add their
        // own view there instead.
        if (value != null) r.addView(TextView(this).apply {
            // The value follows the row's state like the texts.
            text = value; textSize = 14f; setTextColor(Ui.pillText()); isDuplicateParentStateEnabled = true
            // The "value" tag allows the value text to be found later.
            tag = "value"; typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }, LinearLayout.LayoutParams(-2, -2).apply { marginStart = dp(12f) })
        // Only rows with an action become focusable here. toggle, choiceRow and expander pass null
        // and set up focus and clicks themselves.
        if (action != null) {
            // Both flags are needed: focusable for DPAD, clickable for OK and touch.
            r.isFocusable = true; r.isClickable = true
            // NavClickListener kind 6 only invokes the action, without a sound.
            r.setOnClickListener(NavClickListener(action, 6))
            // Registers the row for the shared TV focus effect.
            Ui.tvFocus(r, 1f)
        }
        // Rows are stacked with a 6 dp gap.
        parent.addView(r, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dp(6f) })
        // Returned so callers can mark, tag or extend the row.
        return r
    }

    /** A row with a switch; a click flips the value through [set], which reads back via [get]. */
    private fun toggle(title: String, sub: String?, get: () -> Any?, set: (Boolean) -> Any?,
                       parent: LinearLayout = content): LinearLayout {
        // Built as a plain row, without an action or value, so this method owns the click and the
        // focus.
        val r = row(title, sub, null, null, parent)
        // The track copies the row's state, so it can react to focus like the texts.
        val sw = FrameLayout(this).apply { isDuplicateParentStateEnabled = true }
        // The knob is a 20 dp white circle. setSwitch moves it by changing its gravity.
        sw.addView(View(this).apply {
            background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(Ui.WHITE) }
        }, FrameLayout.LayoutParams(dp(20f), dp(20f)).apply { leftMargin = dp(3f); rightMargin = dp(3f) })
        // The track is 46 × 26 dp, after the texts.
        r.addView(sw, LinearLayout.LayoutParams(dp(46f), dp(26f)).apply { marginStart = dp(12f) })
        // Only a Boolean true counts as on, so a getter returning null or anything else shows the
        // switch off.
        setSwitch(sw, get() == true)
        // Focus and clicks are set here because row was given no action.
        r.isFocusable = true; r.isClickable = true
        // Each click reads the stored value again instead of trusting the switch, so several
        // switches bound to the same value stay consistent.
        r.setOnClickListener {
            // The new value is the opposite of what the getter returns now.
            val on = get() != true
            // Plays the navigation tick on every flip.
            SoundFx.tick()
            set(on)
            // The switch shows what get returns after set, not what was asked for. If the setter
            // leaves the value unchanged, the switch does not move.
            setSwitch(sw, get() == true)
        }
        // The switch row joins the TV focus effect.
        Ui.tvFocus(r, 1f)
        return r
    }

    /**
     * Draws the track and knob for on or off and sets the spoken state.
     */
    private fun setSwitch(sw: FrameLayout, on: Boolean) {
        // A white accent is replaced by the text colour, so the on track does not disappear on
        // light backgrounds.
        val c = if (Ui.accent() == Ui.WHITE) Ui.TEXT else Ui.accent()
        // On uses the accent colour; off uses a fixed grey. The 13 dp radius makes the ends of the
        // 26 dp track round.
        sw.background = Ui.rounded(if (on) c else 0x668E8E93, Ui.dpf(this, 13f))
        // The knob is the only child of the track.
        val knob = sw.getChildAt(0)
        // The layout params are changed in place and reassigned, which triggers a new layout of
        // the track.
        knob.layoutParams = (knob.layoutParams as FrameLayout.LayoutParams).apply {
            // On pushes the knob to the end, off to the start.
            gravity = Gravity.CENTER_VERTICAL or (if (on) Gravity.END else Gravity.START)
        }
        // Accessibility services read "An" or "Aus".
        sw.contentDescription = if (on) tr("An") else tr("Aus")
    }

    /** One row of a choice list: activated and ticked when [selected]. */
    private fun choiceRow(label: String, sub: String?, selected: Boolean, parent: LinearLayout): LinearLayout {
        // Built as a plain row; clicks are wired by the caller: choices, or selectLook for the
        // design list.
        val r = row(label, sub, null, null, parent)
        r.addView(TextView(this).apply {
            // The tick is tagged "check" so onChoiceRowClicked can find it. It uses INVISIBLE
            // rather than GONE, so every row keeps the same width whether ticked or not.
            text = "✓"; textSize = 18f; tag = "check"; setTextColor(Ui.pillText()); isDuplicateParentStateEnabled = true
            visibility = if (selected) View.VISIBLE else View.INVISIBLE
        }, LinearLayout.LayoutParams(-2, -2).apply { marginStart = dp(12f) })
        // The selected row is activated as well as ticked.
        r.isActivated = selected
        // Made focusable and clickable here, because row was given no action.
        r.isFocusable = true; r.isClickable = true
        // The choice row joins the TV focus effect.
        Ui.tvFocus(r, 1f)
        return r
    }

    /** A choice list; a click marks the row and calls [onPick] with its index (ListClickListener kind 0). */
    private fun choices(labels: List<String>, selected: Int, parent: LinearLayout, onPick: (Int) -> Any?): ArrayList<View> {
        // Returned so callers could keep the rows; all the builders here ignore it.
        val items = ArrayList<View>()
        // At most one row starts ticked. A selected value of -1 or out of range ticks none.
        labels.forEachIndexed { i, l -> items.add(choiceRow(l, null, i == selected, parent)) }
        // Every row shares the same list, so a click can untick all the others. The click goes to
        // onChoiceRowClicked with the row's index.
        items.forEachIndexed { i, v -> v.setOnClickListener(ListClickListener(items, onPick, i, 0)) }
        // The rows are returned in label order.
        return items
    }

    /** A row of chips; [colors] adds a colour dot per chip (ListClickListener kind 1). */
    private fun chips(labels: List<String>, selected: Int, parent: LinearLayout, colors: List<Int>? = null,
                      onPick: (Int) -> Any?): ArrayList<View> {
        // The chips sit in one horizontal line inside a scroll view, so many chips can scroll
        // sideways.
        val line = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL; setPadding(dp(2f), dp(2f), dp(2f), dp(6f)) }
        // Collects the chips so each click handler can update the others.
        val items = ArrayList<View>()
        labels.forEachIndexed { i, l ->
            val c = TextView(this).apply {
                // The chip label uses the pill text colour.
                text = l; textSize = 14f; gravity = Gravity.CENTER; setTextColor(Ui.pillText())
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                // Like rows, chips use a focus background with the activated state enabled, so the
                // selected chip stays visible while another has focus.
                background = Ui.focusBg(this@SettingsActivity, 18f, Ui.SURFACE, active = true)
                // Chips are focusable and clickable for DPAD and touch.
                setPadding(dp(16f), dp(9f), dp(16f), dp(9f)); isFocusable = true; isClickable = true
                // A selected value of -1 leaves every chip unmarked, as for an accent not in the
                // list.
                isActivated = i == selected
                // A colour dot is added only where a colour exists for that index. A shorter
                // colour list leaves the remaining chips without a dot.
                colors?.getOrNull(i)?.let { col ->
                    val dot = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(col); setStroke(dp(1f), Ui.STROKE) }
                    // Bounds must be set by hand, because setCompoundDrawables uses the drawable's
                    // bounds as they are.
                    dot.setBounds(0, 0, dp(14f), dp(14f))
                    // The dot sits before the label with 8 dp padding.
                    setCompoundDrawables(dot, null, null, null); compoundDrawablePadding = dp(8f)
                }
            }
            // Each chip joins the TV focus effect.
            Ui.tvFocus(c, 1f)
            // Added in label order, so items[i] is chip i.
            items.add(c)
            // Chips are spaced 8 dp apart.
            line.addView(c, LinearLayout.LayoutParams(-2, -2).apply { marginEnd = dp(8f) })
        }
        // Same shared-list pattern as choices; the click goes to onChipClicked.
        items.forEachIndexed { i, v -> v.setOnClickListener(ListClickListener(items, onPick, i, 1)) }
        // The scroll view is added to parent, not content, so the add form can put its type chips
        // into its own body.
        parent.addView(HorizontalScrollView(this).apply {
            // Clipping is off so focus effects are not cut at the edges of the line.
            isHorizontalScrollBarEnabled = false; clipChildren = false; clipToPadding = false; addView(line)
        }, LinearLayout.LayoutParams(-1, -2))
        // Returned in label order; all the builders here ignore it.
        return items
    }

    /** Text field styled like Dialogs.input; every change goes to [onChange]. */
    private fun field(hint: String, initial: String, parent: LinearLayout, password: Boolean = false,
                      onChange: (String) -> Unit): EditText {
        // A 14 dp corner radius is shared by both background states.
        val radius = Ui.dpf(this, 14f)
        // A single-line field styled like the app's input dialog.
        val e = EditText(this).apply {
            // The initial text is set before the watcher is added, so filling the field does not
            // call onChange.
            setText(initial); this.hint = hint; textSize = 16f; setTextColor(Ui.TEXT); setHintTextColor(Ui.HINT)
            // Single line keeps Enter from adding line breaks.
            isSingleLine = true
            // Password fields mask their text; all others use the URI keyboard, which suits links
            // and server names.
            inputType = if (password) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            // A password input type switches to a monospace face; keep the app's face.
            typeface = Typeface.DEFAULT
            // IME "next" moves to the following field. NO_EXTRACT_UI keeps the keyboard from
            // replacing the screen with a full-screen editor.
            imeOptions = EditorInfo.IME_ACTION_NEXT or EditorInfo.IME_FLAG_NO_EXTRACT_UI
            // Inner padding of the field.
            setPadding(dp(16f), dp(12f), dp(16f), dp(12f))
            // When focused, the field gets a 2 dp border in the accent colour, or in the text
            // colour for a white accent on a light look. Otherwise it has a 1 dp border in the
            // stroke colour.
            background = android.graphics.drawable.StateListDrawable().apply {
                // The focused state is listed first, because a StateListDrawable uses the first
                // state that matches.
                addState(intArrayOf(android.R.attr.state_focused),
                    Ui.rounded(Ui.FIELD, radius, dp(2f), if (Ui.accent() == Ui.WHITE && Ui.light) Ui.TEXT else Ui.accent()))
                // The empty state list matches every state, so it is the fallback.
                addState(intArrayOf(), Ui.rounded(Ui.FIELD, radius, dp(1f), Ui.STROKE))
            }
            // Every change of the text, including deletions, is passed to onChange.
            addTextChangedListener(FieldTextWatcher(onChange))
        }
        // Fields are added full width with an 8 dp gap below.
        parent.addView(e, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dp(8f) })
        // Returned in case a caller keeps the field; the form does not.
        return e
    }

    /**
     * A full-width 50 dp button. A primary button is filled with the accent colour, others use the
     * raised surface colour.
     */
    private fun button(label: String, primary: Boolean, parent: LinearLayout = content, action: () -> Any?): TextView {
        // The button is a styled TextView.
        val b = TextView(this).apply {
            // The label is centred in the button.
            text = label; textSize = 16f; gravity = Gravity.CENTER
            // The label uses the medium typeface.
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            // The label switches to the focus foreground colour when focused. Otherwise it uses
            // the on-accent colour for primary buttons and the text colour for the rest.
            setTextColor(android.content.res.ColorStateList(arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
                intArrayOf(Ui.FOCUS_FG, if (primary) Ui.onAccent() else Ui.TEXT)))
            // The background follows the primary flag.
            background = Ui.focusBg(this@SettingsActivity, 16f, if (primary) Ui.accent() else Ui.SURFACE_HI)
            // Focusable and clickable for DPAD and touch.
            isFocusable = true; isClickable = true
            // NavClickListener kind 7 plays the swoosh before running the action, unlike row
            // clicks.
            setOnClickListener(NavClickListener(action, 7))
        }
        // The button joins the TV focus effect.
        Ui.tvFocus(b, 1f)
        // Buttons have 6 dp above and 8 dp below.
        parent.addView(b, LinearLayout.LayoutParams(-1, dp(50f)).apply { topMargin = dp(6f); bottomMargin = dp(8f) })
        // Returned in case a caller keeps it.
        return b
    }

    /**
     * A row that shows and hides the body below it (ItemClickDispatcher kind 1). [build] fills the body
     * the first time it opens, unless rows were already put into it.
     */
    private fun expander(title: String, sub: String?, build: () -> Any?): LinearLayout {
        // Built as a plain row; this method adds the label and owns the click.
        val r = row(title, sub, null, null)
        // The label on the right says "Anzeigen" or "Ausblenden"; toggleExpander switches it.
        val label = TextView(this).apply {
            // The label follows the row's state.
            text = tr("Anzeigen  ›"); textSize = 14f; setTextColor(Ui.pillText()); isDuplicateParentStateEnabled = true
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }
        // The label sits 12 dp after the texts.
        r.addView(label, LinearLayout.LayoutParams(-2, -2).apply { marginStart = dp(12f) })
        // The body starts hidden. The build action is stored as its tag, and toggleExpander
        // invokes it from there.
        val body = LinearLayout(this).apply {
            // The tag holds the build action.
            orientation = LinearLayout.VERTICAL; visibility = View.GONE; tag = build
            // The body is indented by 10 dp so its rows read as belonging to the expander.
            setPadding(dp(10f), dp(4f), 0, dp(6f))
        }
        // The body goes straight into content, directly under the row, so opening it pushes the
        // following rows down.
        content.addView(body, LinearLayout.LayoutParams(-1, -2))
        // Focusable and clickable for DPAD and touch.
        r.isFocusable = true; r.isClickable = true
        // A click goes to toggleExpander with this body and label.
        r.setOnClickListener(ItemClickDispatcher(1, this, body, label))
        // The expander row joins the TV focus effect.
        Ui.tvFocus(r, 1f)
        // Only the add-playlist expander, build kind 4, records its label. openAddForm needs both
        // the body and the label.
        if (build is SettingsGetterAction && build.kind == 4) addLabel = label
        // The body is returned, not the row, so callers can put rows into it or keep it as
        // addBody.
        return body
    }

    companion object {
        /** Int: section to open (index into [SECTIONS]). */
        const val EXTRA_SECTION = "section"
        /**
         * Boolean: opened from the setup (SetupActivity.EXTRA_SETTINGS_SETUP): the playlists section
         * with the add form open; after adding, the setup screen loads the list and goes on.
         */
        const val EXTRA_ADD = "setup"

        /**
         * These indices match positions in SECTIONS and in menuItems, and showSection dispatches
         * on them. Changing the order of either list means changing both.
         */
        const val GENERAL = 0
        const val PLAYLISTS = 1
        const val LOOK = 2
        const val PLAYER = 3
        const val SORT = 4
        const val PROFILES = 5
        const val CLOCK = 6
        const val SOUNDS = 7
        const val UPDATES = 8
        const val PRO = 9
        const val SYSTEM = 10

        /** Section titles (German keys, translated when shown), index = section constant. */
        val SECTIONS = listOf("Allgemein", "Playlists", "Aussehen", "Player", "Ordnen", "Profile & Kinder",
            "Datum & Uhrzeit", "Töne", "Updates", "Dein Plan", "System")

        /** Store.aspectMode values 0, 1, 2. */
        private val ASPECTS = listOf("Original", "Zoom (füllen)", "Strecken")

        /** Playlist types offered by the add form, in chip order. */
        private val TYPES = listOf("M3U", "XT", "MAC")

        /** Time zones offered; "" follows the device. */
        val ZONE_IDS = listOf("", "America/Chicago", "America/New_York", "Europe/London", "Europe/Berlin",
            "Europe/Sarajevo", "Europe/Athens", "Europe/Istanbul", "Europe/Moscow", "Asia/Dubai")
        /**
         * Parallel to ZONE_IDS: the name at i belongs to the id at i. The entry for "" is only
         * used by showTimeZoneChoices.
         */
        private val ZONE_NAMES = listOf("Automatisch", "Chicago", "New York", "London · Lissabon",
            "Wien · Berlin · Zürich", "Sarajevo · Belgrad · Zagreb", "Athen · Bukarest", "Istanbul", "Moskau", "Dubai")

        /** The address Store.updateUrl falls back to when none of the user's is set. */
        private const val DEFAULT_UPDATE_URL = "https://updates.example/app/version.json"

        /**
         * Looks the stored zone id up in the offered list.
         */
        private fun zoneLabel(id: String): String {
            // The position in ZONE_IDS selects the display name.
            val i = ZONE_IDS.indexOf(id)
            // An empty id, or one not in the list, reads as the device zone. For example, a stored
            // "Asia/Tokyo" shows "Wie das Gerät · <device zone id>".
            if (id.isEmpty() || i < 0) return tr("Wie das Gerät · {0}", TimeZone.getDefault().id)
            // The name is passed through tr.
            return tr(ZONE_NAMES[i])
        }

        // ── Menü & Fokus ────────────────────────────────────────────────

        /** Menu click (ClickDispatcher kind 3): show that section and, on TV, enter its content. */
        @JvmStatic
        fun showSectionFromClick(act: SettingsActivity, index: Int, view: View) {
            // A click wins over the focus debounce: the pending change is dropped, so it cannot
            // rebuild the section again after the click.
            act.handler.removeCallbacks(act.pendingRun); act.pendingSection = -1
            // Clicking the shown section does not rebuild it, so its state and scroll position
            // stay.
            if (index != act.current) act.showSection(index)
            // On TV a click also moves focus into the content. On phones the content scrolls to
            // its top with a tick.
            if (act.tv) enterContentFromMenu(act, view)
            else { SoundFx.tick(); act.contentScroll.smoothScrollTo(0, 0) }
        }

        /** Menu focus (BoolFunction kind 1): show the focused section once focus rests there. */
        @JvmStatic
        fun scheduleSection(index: Int, act: SettingsActivity, focused: Boolean) {
            // Phones have no focus-driven menu, and losing focus schedules nothing.
            if (!focused || !act.tv) return
            // Only the latest focused index is kept.
            act.pendingSection = index
            // A change already pending is cancelled, so only the last entry counts.
            act.handler.removeCallbacks(act.pendingRun)
            // With 180 ms between focus and build, moving the focus over three entries quickly
            // builds only the third.
            act.handler.postDelayed(act.pendingRun, 180L)
        }

        /** SettingsActionRunnable kind 1: the debounced section change. */
        @JvmStatic
        fun runPendingShow(act: SettingsActivity) {
            // The pending index is read and cleared in one go, so the change runs at most once.
            val i = act.pendingSection
            // Cleared before building, so a rebuild does not see the old index.
            act.pendingSection = -1
            // Skipped when nothing is pending, the section is already shown, or the screen is
            // finishing.
            if (i >= 0 && i != act.current && !act.isFinishing) act.showSection(i)
        }

        /** DialogClickListener kind 3: from the menu into the content, applying a pending section first. */
        @JvmStatic
        fun enterContentFromMenu(act: SettingsActivity, view: View) {
            // Cancelled so the change cannot run a second time after entering.
            act.handler.removeCallbacks(act.pendingRun)
            // A section still waiting on the debounce is built now, so focus enters the section
            // whose entry had focus, not the old one.
            if (act.pendingSection >= 0) runPendingShow(act)
            // Plays the open sound.
            SoundFx.swoosh()
            // Posted so the rows built just before exist when the first one is asked to take
            // focus.
            act.content.post(SettingsActionRunnable(act, 0))
        }

        /** SettingsActionRunnable kind 0: focus the first focusable row of the content. */
        @JvmStatic
        fun focusFirstContent(act: SettingsActivity) {
            // Focuses the first focusable of the content in downward order, usually the first row.
            // It does nothing in an empty section.
            act.content.getFocusables(View.FOCUS_DOWN).firstOrNull()?.requestFocus()
        }

        /** SocketRunnable kind 6: after a section is built, scroll it to the top (not on a refresh). */
        @JvmStatic
        fun scrollToTop(box: LinearLayout, act: SettingsActivity) {
            // keepScroll is used once and then cleared, so only the rebuild from refreshCurrent
            // keeps its position.
            if (act.keepScroll) { act.keepScroll = false; return }
            (box.parent as? ScrollView)?.scrollTo(0, 0)
        }

        /** NavClickListener kind 6: a row's action. */
        @JvmStatic
        fun runRowClick(source: () -> Any?, view: View) {
            // A plain row click runs the action and adds nothing else.
            source.invoke()
        }

        /** NavClickListener kind 7: a button's action, with the open sound. */
        @JvmStatic
        fun runPrimaryAction(source: () -> Any?, view: View) {
            // The open sound plays before the action, so actions that leave the screen still make
            // a sound.
            SoundFx.swoosh()
            // Then the action runs.
            source.invoke()
        }

        /** ListClickListener kind 0: mark the clicked row of a choice list, then report its index. */
        @JvmStatic
        fun onChoiceRowClicked(items: ArrayList<*>, action: (Int) -> Any?, index: Int, view: View) {
            // Updates every row of the list: the clicked one is activated and ticked, all others
            // are cleared.
            items.forEachIndexed { i, v ->
                (v as? View)?.let {
                    // Only the clicked row stays activated.
                    it.isActivated = i == index
                    // The tick uses INVISIBLE rather than GONE, so rows keep their width.
                    it.findViewWithTag<View>("check")?.visibility = if (i == index) View.VISIBLE else View.INVISIBLE
                }
            }
            // Plays the tick before the action.
            SoundFx.tick()
            // The rows are marked before the action runs. An action that recreates the screen,
            // such as a size or look change, still sees the rows marked already.
            action(index)
        }

        /** ListClickListener kind 1: mark the clicked chip, then report its index. */
        @JvmStatic
        fun onChipClicked(items: ArrayList<*>, action: (Int) -> Any?, index: Int, view: View) {
            // Only the clicked chip stays activated; the rest are cleared.
            items.forEachIndexed { i, v -> (v as? View)?.isActivated = i == index }
            // Plays the tick before the action.
            SoundFx.tick()
            // The action receives the chip's index.
            action(index)
        }

        /** ItemClickDispatcher kind 1: open or close an expander; the body is built on first open. */
        @JvmStatic
        fun toggleExpander(body: LinearLayout, label: TextView, act: SettingsActivity, view: View) {
            // Open and close alternate with the body's visibility.
            val open = body.visibility != View.VISIBLE
            // The build action runs only on an open with an empty body. A body that already has
            // rows, like the update address, or one that was filled earlier, is shown as it is.
            if (open && body.childCount == 0) (body.tag as? Function0<*>)?.invoke()
            // GONE when closed, so the body takes no space.
            body.visibility = if (open) View.VISIBLE else View.GONE
            // The label switches between "Ausblenden" and "Anzeigen".
            label.text = if (open) tr("Ausblenden  ⌃") else tr("Anzeigen  ›")
            // Plays the tick.
            SoundFx.tick()
            // Posted so the body is laid out first, then scrolls it to 80 dp below the top edge. A
            // body at 50 dp from the top scrolls to 0 because of the clamp.
            if (open) body.post { act.contentScroll.smoothScrollTo(0, (body.top - act.dp(80f)).coerceAtLeast(0)) }
        }

        /** SettingsValueAction kind 9: menu and section again, e.g. after the language or look changed. */
        @JvmStatic
        fun refreshSections(act: SettingsActivity) {
            // The menu is rebuilt first, so new titles appear.
            act.buildMenu()
            // Then the section is rebuilt in place, keeping focus and scroll.
            act.refreshCurrent()
        }

        @JvmStatic
        fun finishActivity(act: SettingsActivity) {
            // Closes the settings screen.
            act.finish()
        }

        /**
         * Each of these opens its section directly and scrolls it to the top.
         */
        @JvmStatic fun openGeneralSection(act: SettingsActivity) = act.showSection(GENERAL)
        @JvmStatic fun openLookSection(act: SettingsActivity) = act.showSection(LOOK)
        @JvmStatic fun openClockSection(act: SettingsActivity) = act.showSection(CLOCK)
        @JvmStatic fun openSoundsSection(act: SettingsActivity) = act.showSection(SOUNDS)
        @JvmStatic fun openUpdatesSection(act: SettingsActivity) = act.showSection(UPDATES)
        @JvmStatic fun openProSection(act: SettingsActivity) = act.showSection(PRO)
        @JvmStatic fun openSystemSection(act: SettingsActivity) = act.showSection(SYSTEM)
        @JvmStatic fun openSortSection(act: SettingsActivity) = act.showSection(SORT)
        @JvmStatic fun openProfilesSection(act: SettingsActivity) = act.showSection(PROFILES)
        @JvmStatic fun openPlaylistsSection(act: SettingsActivity) = act.showSection(PLAYLISTS)
        @JvmStatic fun openPlayerSection(act: SettingsActivity) = act.showSection(PLAYER)

        // ── Schalter: Werte lesen (StaticValueAction / StaticCallAction) ─

        @JvmStatic fun isResumeLastEnabled(): Boolean = Store.resumeLast
        /**
         * The switches call these getters when built and again after every click, so each switch
         * shows the stored value rather than its own state.
         */
        @JvmStatic fun isPreviewOnBrowse(): Boolean = Store.previewOnBrowse
        @JvmStatic fun isGreetOnEnabled(): Boolean = Store.greetOn
        @JvmStatic fun isMatchFrameRateEnabled(): Boolean = Store.matchFrameRate
        @JvmStatic fun isTunnelingEnabled(): Boolean = Store.tunneling
        @JvmStatic fun isShowClockEnabled(): Boolean = Store.showClock
        @JvmStatic fun isShowDateEnabled(): Boolean = Store.showDate
        @JvmStatic fun isAutoUpdateEnabled(): Boolean = Store.autoUpdate
        @JvmStatic fun isAskProfileEnabled(): Boolean = Store.askProfile
        @JvmStatic fun isSoundTickEnabled(): Boolean = Store.soundTick
        @JvmStatic fun isSoundSwooshEnabled(): Boolean = Store.soundSwoosh
        @JvmStatic fun isSoundIntroEnabled(): Boolean = Store.soundIntro

        // ── Schalter: Werte schreiben (FunctionDispatcher) ──────────────

        @JvmStatic fun setTunnelingEnabled(on: Boolean) { Store.tunneling = on }
        /**
         * The choice index from buildPlayer is stored as is: 0 Original, 1 Zoom, 2 Strecken.
         */
        @JvmStatic fun setAspectModeValue(mode: Int) { Store.aspectMode = mode }
        @JvmStatic fun setResumeLastEnabled(on: Boolean) { Store.resumeLast = on }
        /**
         * Surrounding spaces are trimmed before storing, so a field of only spaces becomes an
         * empty string.
         */
        @JvmStatic fun setUpdateUrl(url: String) { Store.updateUrl = url.trim() }
        @JvmStatic fun setPreviewOnBrowseEnabled(on: Boolean) { Store.previewOnBrowse = on }
        @JvmStatic fun setMatchFrameRateEnabled(on: Boolean) { Store.matchFrameRate = on }
        @JvmStatic fun setAutoUpdateEnabled(on: Boolean) { Store.autoUpdate = on }
        @JvmStatic fun setAskProfileEnabled(on: Boolean) { Store.askProfile = on }

        /** Each sound switch plays its sound once when turned on. */
        @JvmStatic fun setSoundTickEnabled(on: Boolean) { Store.soundTick = on; if (on) SoundFx.preview("tick") }
        /**
         * Same pattern as the tick switch: store, then play the sound once when turned on.
         */
        @JvmStatic fun setSoundSwooshEnabled(on: Boolean) { Store.soundSwoosh = on; if (on) SoundFx.preview("swoosh") }
        @JvmStatic fun setSoundIntroEnabled(on: Boolean) { Store.soundIntro = on; if (on) SoundFx.preview("intro") }

        /** Volume 1..5; the swoosh plays at the new level. */
        @JvmStatic fun setVolumeLevel(level: Int) { Store.volume = level; SoundFx.preview("swoosh") }

        /** ValueFunction kind 5: lock or unlock a group for kids profiles. */
        @JvmStatic
        fun setGroupLocked(group: String, locked: Boolean) {
            // Locking adds the group to the stored set and unlocking removes it. The new set is
            // assigned back, so the property setter sees every change.
            Store.lockedGroups = if (locked) Store.lockedGroups + group else Store.lockedGroups - group
        }

        // SettingsCallback: the rows that update other views of the section.
        @JvmStatic
        fun setGreetOnEnabled(target: Ref.ObjectRef<SettingsActivity>, on: Boolean) {
            // The switch value is stored before the preview is updated.
            Store.greetOn = on
            // The holder may be empty or the preview null when another section is shown; then only
            // the stored flag changes.
            target.element?.updateGreetPreview()
        }

        @JvmStatic
        fun setShowClockEnabled(target: Ref.ObjectRef<SettingsActivity>, on: Boolean) {
            // Stored first, then the note is updated.
            Store.showClock = on
            // The note is shown again once both flags are off.
            target.element?.updateClockNote()
        }

        @JvmStatic
        fun setShowDateEnabled(target: Ref.ObjectRef<SettingsActivity>, on: Boolean) {
            // Same as the clock switch, for the date.
            Store.showDate = on
            // The same note reacts to both switches.
            target.element?.updateClockNote()
        }

        /** 0 = 24 h, 1 = 12 h. */
        @JvmStatic
        fun onClockFormatChosen(target: Ref.ObjectRef<SettingsActivity>, index: Int) {
            // Index 1 stores false, which is the 12-hour format.
            Store.clock24 = index == 0
        }

        /** SettingsStringAction kind 11: interface size 0..2; the screen is rebuilt at the new size. */
        @JvmStatic
        fun setUiSizeChoice(act: SettingsActivity, size: Int) {
            // Picking the size already in use does nothing, so no recreate happens.
            if (size == Store.uiSize) return
            // The new size is stored before recreate.
            Store.uiSize = size
            // The shown section is written into the intent, so onCreate opens it again instead of
            // GENERAL.
            act.intent.putExtra(EXTRA_SECTION, act.current)
            // Recreating rebuilds all views, so dp sizes and text sizes follow the new interface
            // size.
            act.recreate()
        }

        /** AdapterClickListener kind 8: choose the look; the screen is rebuilt in its colours. */
        @JvmStatic
        fun selectLook(key: String, act: SettingsActivity, view: View) {
            // Choosing the current look does nothing.
            if (key == Ui.look()) return
            // The new look is stored before the rebuild.
            Store.look = key
            // Plays the open sound.
            SoundFx.swoosh()
            // Same as the size change: the section survives the recreate through the intent.
            act.intent.putExtra(EXTRA_SECTION, act.current)
            // Recreating rebuilds every view in the new look's colours.
            act.recreate()
        }

        /** SettingsGetterAction kind 28: the live preview of the season theme in the look section. */
        @JvmStatic
        fun buildSeasonPreview(act: SettingsActivity) {
            // The frame is created only while seasonBox is null, i.e. the first call in a section.
            // It is then appended to content at this moment, which places it above the theme
            // choices.
            val box = act.seasonBox ?: FrameLayout(act).apply {
                // The frame has a black rounded background.
                background = Ui.rounded(Ui.BLACK, Ui.dpf(act, 16f))
                // Clips the animated view to the rounded corners of the frame.
                clipToOutline = true
                // The frame is 140 dp high on TV and 120 dp on phones.
                act.content.addView(this, LinearLayout.LayoutParams(-1, act.dp(if (act.tv) 140f else 120f)).apply {
                    bottomMargin = act.dp(8f)
                })
                // Kept so the next call reuses this frame.
                act.seasonBox = this
            }
            // Later calls replace only the contents, so the frame keeps its position.
            box.removeAllViews()
            // The current theme is resolved after Store.theme was set, so "auto" shows the season
            // it resolves to now.
            val theme = Seasons.current()
            // The animated view fills the frame, with the stored effect amount.
            box.addView(SeasonView(act).apply { setTheme(theme.key, Store.themeAmount) }, FrameLayout.LayoutParams(-1, -1))
            // The label names the previewed theme.
            box.addView(TextView(act).apply {
                // White text with a shadow stays readable over any theme.
                text = tr("Vorschau: {0}", theme.label); textSize = 14f; setTextColor(Ui.WHITE)
                // The label uses the medium typeface.
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                // The shadow lifts the text off the animation.
                setShadowLayer(6f, 0f, 1f, Ui.BLACK)
            }, FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM or Gravity.START).apply {
                // The label sits in the lower left corner of the frame.
                leftMargin = act.dp(14f); bottomMargin = act.dp(10f)
            })
        }

        // ── Uhr & Zeitzone ──────────────────────────────────────────────

        /** The time zone list as a dialog; [current] holds the chosen id and is ticked. */
        @JvmStatic
        fun showTimeZoneChoices(act: SettingsActivity, ids: ArrayList<String>, current: Ref.ObjectRef<String>) {
            // The empty id is labelled "Automatisch" plus the device zone. Other ids use their
            // display names.
            val labels = ids.map { id -> if (id.isEmpty()) tr("Automatisch") + "  ·  " + zoneLabel(id) else zoneLabel(id) }
            // The choice values are the indices 0..n-1. The ticked entry is the stored id; -1 when
            // it is not in the list. The chosen value is cast back to Int and applied.
            ChoiceDialog(act, tr("Zeitzone"), labels, Array(ids.size) { it }, ids.indexOf(current.element ?: ""))
                { i -> applyTimeZone(act, current, i as Int) }.show()
        }

        /** RowFocusAction kind 5: apply the zone at [index] of the offered list. */
        @JvmStatic
        fun applyTimeZone(act: SettingsActivity, current: Ref.ObjectRef<String>, index: Int) {
            // An index outside ZONE_IDS does nothing.
            val id = ZONE_IDS.getOrNull(index) ?: return
            // The holder is updated along with the store.
            current.element = id
            // The chosen id is stored.
            Store.timeZone = id
            // The section is rebuilt in place, so the zone row's subtitle shows the new zone.
            act.refreshCurrent()
        }

        /** SettingsGetterAction kind 11: the device's own date and time settings. */
        @JvmStatic
        fun openDateSettings(act: SettingsActivity) {
            // Devices without this settings screen throw when it is started; the user then gets a
            // message instead.
            try { act.startActivity(Intent(Settings.ACTION_DATE_SETTINGS)) }
            catch (_: Exception) { Hud.show(act, tr("Auf diesem Gerät nicht möglich")) }
        }

        /** SettingsValueAction kind 8: the device's display (video output) settings. */
        @JvmStatic
        fun openDisplaySettings(act: SettingsActivity) {
            // Same fallback message for devices without display settings.
            try { act.startActivity(Intent(Settings.ACTION_DISPLAY_SETTINGS)) }
            catch (_: Exception) { Hud.show(act, tr("Auf diesem Gerät nicht möglich")) }
        }

        // ── Playlists ───────────────────────────────────────────────────

        /** PlaylistEntryAction kind 1: make [entry] the active playlist; it loads on return. */
        @JvmStatic
        fun activatePlaylistEntry(act: SettingsActivity, isActive: Boolean, entry: PlaylistEntry) {
            // The active entry is not activated again.
            if (isActive) return
            // The entry becomes the active playlist.
            Store.activePlaylistId = entry.id
            // Only marks the playlist for loading; nothing is fetched here.
            Store.reloadNeeded = true
            // Names the newly active playlist.
            Hud.show(act, tr("{0} ist jetzt aktiv", entry.name))
            // The rebuild moves "● Aktiv" to the new row.
            act.refreshCurrent()
        }

        /** PlaylistEntryAction kind 0: delete [entry]; the last one stays. */
        @JvmStatic
        fun deletePlaylistEntry(act: SettingsActivity, wasActive: Boolean, entry: PlaylistEntry) {
            // Read fresh from the store, not from the rows.
            val all = Store.playlists()
            // The last playlist is never deleted; the user gets a message instead.
            if (all.size <= 1) { Hud.show(act, tr("Die letzte Playlist kann nicht gelöscht werden")); return }
            // Every entry with this id is removed.
            val rest = all.filterNot { it.id == entry.id }
            // The remaining list is saved.
            Store.savePlaylists(rest)
            // The stored active id is checked too, in case the active playlist changed after the
            // row was built.
            if (wasActive || Store.activePlaylistId == entry.id) {
                // With two playlists, deleting the active A leaves B. B becomes active and is
                // marked for loading.
                Store.activePlaylistId = rest.first().id
                // The new active playlist is marked for loading.
                Store.reloadNeeded = true
            }
            // Names the deleted playlist.
            Hud.show(act, tr("{0} gelöscht", entry.name))
            // The rebuild removes the deleted row.
            act.refreshCurrent()
        }

        /** SettingsGetterAction kind 0: load every playlist once and show each one's result. */
        @JvmStatic
        fun runPlaylistTest(act: SettingsActivity) {
            // Read fresh from the store.
            val all = Store.playlists()
            // Without any playlist there is nothing to test.
            if (all.isEmpty()) { Hud.show(act, tr("Zuerst eine Playlist laden")); return }
            // The progress dialog has no buttons, shows an open-ended progress indicator and
            // cannot be cancelled. The test has to close it through the handle.
            val h = Dialogs.show(act, tr("Playlists werden geprüft …"), tr("Das kann bis zu einer Minute dauern."),
                listOf(), indeterminate = true, cancelable = false)
            // The test runs in the activity's lifecycle scope, so it is cancelled when the screen
            // is destroyed. It receives the list and the dialog handle.
            act.lifecycleScope.launch { act.runTestPlaylists(all, h) }
        }

        /** SettingsGetterAction kind 16: the playlist is loaded afresh when going back. */
        @JvmStatic
        fun markReloadOnReturn(act: SettingsActivity) {
            // Only sets the flag; the list is fetched when the user goes back.
            Store.reloadNeeded = true
            // Tells the user when the reload happens.
            Hud.show(act, tr("Wird beim Zurückgehen neu geladen"))
        }

        /** SettingsGetterAction kind 2: the phone transfer screen (QR code). */
        @JvmStatic
        fun openLocalSetup(act: SettingsActivity) {
            // Opens the setup screen on its phone panel.
            act.startActivity(Intent(act, SetupActivity::class.java)
                .putExtra(SetupActivity.EXTRA_MODE, SetupActivity.PANEL_PHONE))
        }

        /** Opens the playlists section with the add form open and focused (also EXTRA_ADD). */
        @JvmStatic
        fun openAddForm(act: SettingsActivity) {
            // Switches to the playlists section first if another one is shown.
            if (act.current != PLAYLISTS) act.showSection(PLAYLISTS)
            // Returns quietly when the section did not build its form, e.g. a locked kids profile
            // shows only the PIN prompt.
            val body = act.addBody ?: return
            // Same early return without the label.
            val label = act.addLabel ?: return
            // Opens the expander exactly as a click would, which builds the form on the first
            // open.
            if (body.visibility != View.VISIBLE) toggleExpander(body, label, act, body)
            // Posted so the opened form is laid out before scrolling and focusing.
            body.post {
                // Scrolls the form to the top.
                act.contentScroll.smoothScrollTo(0, body.top)
                // Focuses the first focusable of the form, the first type chip.
                body.getFocusables(View.FOCUS_DOWN).firstOrNull()?.requestFocus()
            }
        }

        /** SettingsGetterAction kind 4: the add form in its expander: type chips, fields, button. */
        @JvmStatic
        fun buildAddPlaylistForm(act: SettingsActivity) {
            // Returns when the expander body is not there.
            val body = act.addBody ?: return
            // Emptied first, so building twice never duplicates the form.
            body.removeAllViews()
            // Chip labels for the three types, in TYPES order.
            val labels = listOf(tr("M3U-Link"), tr("Xtream-Login"), tr("MAC-Portal"))
            // The chips report their index to selectPlaylistType (RowFocusAction kind 7).
            act.chips(labels, TYPES.indexOf(act.newType).coerceAtLeast(0), body, null, RowFocusAction(act, 7, TYPES))
            // The name field comes before the type fields.
            act.field(tr("Name, z. B. Zweitanbieter"), act.newName, body) { setNewName(act, it) }
            // The type box sits between the name field and the EPG field. fillTypeFields refills
            // only this box.
            act.formBox = LinearLayout(act).apply { orientation = LinearLayout.VERTICAL }
            // The box is added full width.
            body.addView(act.formBox, LinearLayout.LayoutParams(-1, -2))
            // Fills the box for the current type.
            act.fillTypeFields()
            // The EPG field is optional and comes after the type fields.
            act.field(tr("TV-Programm-Link (EPG) – freiwillig"), act.newEpg, body) { setNewEpg(act, it) }
            // The primary button submits the form through submitNewPlaylist.
            act.button(tr("Hinzufügen und laden"), true, body, SettingsGetterAction(act, 6))
            // Points to the phone transfer row.
            act.note(tr("Tipp: Eine M3U-Datei kannst du per Handy hochladen (oben „Per Handy übertragen“)."), body)
        }

        /** RowFocusAction kind 7: the type chip [index] of [types] was chosen. */
        @JvmStatic
        fun selectPlaylistType(act: SettingsActivity, types: List<*>, index: Int) {
            // An index outside the list, or a non-String entry, does nothing.
            val t = types.getOrNull(index) as? String ?: return
            // Picking the type already shown leaves the fields as they are.
            if (t == act.newType) return
            // The new type is stored.
            act.newType = t
            // Rebuilds the type box; the fields are filled from the stored texts.
            act.fillTypeFields()
        }

        /**
         * Each setter stores the live text of its field, so nothing is lost when the fields are
         * rebuilt.
         */
        @JvmStatic fun setNewName(act: SettingsActivity, text: String) { act.newName = text }
        @JvmStatic fun setNewPlaylistUrl(act: SettingsActivity, text: String) { act.newUrl = text }
        @JvmStatic fun setNewEpg(act: SettingsActivity, text: String) { act.newEpg = text }
        @JvmStatic fun setNewServer(act: SettingsActivity, text: String) { act.newServer = text }
        @JvmStatic fun setNewUser(act: SettingsActivity, text: String) { act.newUser = text }
        @JvmStatic fun setNewPass(act: SettingsActivity, text: String) { act.newPass = text }
        /** The portal address of a MAC playlist. */
        @JvmStatic fun setNewPortal(act: SettingsActivity, text: String) { act.newPortal = text }
        /**
         * The MAC text is stored as typed; submitNewPlaylist normalises it.
         */
        @JvmStatic fun setNewMac(act: SettingsActivity, text: String) { act.newMac = text }

        /**
         * SettingsGetterAction kind 6: checks the form, stores the playlist, makes it active and goes
         * back so it loads. A missing field is refused with its message and nothing is stored.
         */
        @JvmStatic
        fun submitNewPlaylist(act: SettingsActivity) {
            // A blank name gets a numbered default, e.g. "Playlist 3" when two playlists exist.
            val name = act.newName.trim().ifEmpty { tr("Playlist {0}", Store.playlists().size + 1) }
            // The EPG link is cleaned only when given; otherwise it stays empty.
            val epg = act.newEpg.trim().let { if (it.isEmpty()) "" else Net.cleanUrl(it) }
            // A fresh random id identifies the new entry.
            val id = UUID.randomUUID().toString()
            // Each branch either builds the entry or shows a message and returns, so nothing is
            // stored on a missing field.
            val entry: PlaylistEntry = when (act.newType) {
                "XT" -> {
                    // User and password are trimmed before the check.
                    val user = act.newUser.trim(); val pass = act.newPass.trim()
                    // Server, user and password are all required.
                    if (act.newServer.isBlank() || user.isEmpty() || pass.isEmpty()) {
                        // A missing field is refused and nothing is stored.
                        Hud.show(act, tr("Bitte Server, Benutzername und Passwort ausfüllen")); return
                    }
                    // The server is passed through Xtream.serverBase before storing.
                    PlaylistEntry(id, name, "XT", Xtream.serverBase(act.newServer), user, pass, epg)
                }
                "MAC" -> {
                    // A blank portal address is refused.
                    if (act.newPortal.isBlank()) { Hud.show(act, tr("Bitte die Portal-Adresse eingeben")); return }
                    // A blank MAC falls back to the device MAC before being normalised.
                    val mac = Stalker.normalizeMac(act.newMac.ifBlank { Store.deviceMac })
                    // A MAC that Stalker.normalizeMac rejects (returns null) is refused.
                    if (mac == null) { Hud.show(act, tr("Bitte eine gültige MAC-Adresse eingeben")); return }
                    // The cleaned portal address and the normalised MAC are stored with an empty
                    // password.
                    PlaylistEntry(id, name, "MAC", Net.cleanUrl(act.newPortal), mac, "", epg)
                }
                else -> {
                    // The link is cleaned before it is checked.
                    val url = Net.cleanUrl(act.newUrl)
                    if (url.length < 12 || !url.contains('.')) {
                        // Refused with a message; nothing is stored.
                        Hud.show(act, tr("Bitte einen gültigen Playlist-Link eingeben")); return
                    }
                    // Ein als Link eingefügtes Portal wird als MAC-Portal gespeichert.
                    if (Stalker.looksLikePortal(url)) PlaylistEntry(id, name, "MAC", url, Store.deviceMac, "", epg)
                    else PlaylistEntry(id, name, "M3U", url, epg = epg)
                }
            }
            // The new entry is added to the end of the list.
            Store.savePlaylists(Store.playlists() + entry)
            // The new entry becomes active.
            Store.activePlaylistId = entry.id
            // The new list is marked for loading.
            Store.reloadNeeded = true
            // The form texts are cleared so the next form starts empty. Type and MAC stay.
            act.newName = ""; act.newUrl = ""; act.newEpg = ""; act.newServer = ""
            // The remaining text fields are cleared as well.
            act.newUser = ""; act.newPass = ""; act.newPortal = ""
            // Confirms the add and says the list is loading.
            Hud.show(act, tr("{0} hinzugefügt – wird geladen", entry.name))
            // Plays the open sound.
            SoundFx.swoosh()
            // From the setup, the setup screen loads the list when shown again; from the main screen
            // it reloads on return (reloadNeeded). With nothing below, the main screen is started.
            if (!act.intent.getBooleanExtra(EXTRA_ADD, false) && act.isTaskRoot) {
                // Without setup and with no other activity below in this task, the main screen is
                // started so the user does not leave the app.
                act.startActivity(Intent(act, MainActivity::class.java))
            }
            // The screen closes in every case.
            act.finish()
        }

        // ── Ausgeblendet & Sortierung ───────────────────────────────────

        /** SettingsGetterAction kind 26: hidden groups and channels; a click brings one back. */
        @JvmStatic
        fun openHiddenDialog(act: SettingsActivity) {
            // Groups are sorted alphabetically.
            val groups = Store.hiddenGroups.sorted()
            // Channels are kept by URL.
            val urls = Store.hiddenChannels.toList()
            // With nothing hidden, only a message is shown.
            if (groups.isEmpty() && urls.isEmpty()) { Hud.show(act, tr("Keine")); return }
            // Names are looked up by URL in the full channel list.
            val byUrl = ChannelStore.full.associateBy { it.url }
            // Each item is a label paired with its action.
            val items = ArrayList<Pair<String, () -> Unit>>()
            // The first item brings everything back at once.
            items.add(tr("Alles wieder einblenden") to { SettingsGetterAction(act, 12).invoke(); Unit })
            // Each group gets an item with its display name; its action unhides that group.
            groups.forEach { g -> items.add(tr("Kategorie: {0}", Localizer.group(g)) to { SettingsStringGetter(g, act, 0).invoke(); Unit }) }
            // hidden channels by name, case-insensitively
            urls.map { it to (byUrl[it]?.name ?: it) }.sortedWith(HiddenDialogComparator())
                .forEach { (u, name) -> items.add(name to { SettingsStringGetter(u, act, 1).invoke(); Unit }) }
            // The last item only closes the dialog.
            items.add(tr("Abbrechen") to { doNothingHidden() })
            // primaryFirst = false keeps the items in this order, with "Alles wieder einblenden"
            // at the top.
            Dialogs.show(act, tr("Ausgeblendet"), tr("Antippen bzw. OK = wieder einblenden"), items, primaryFirst = false)
        }

        /** SettingsStringGetter kind 0. */
        @JvmStatic
        fun unhideGroup(act: SettingsActivity, group: String) {
            // The group is removed from the hidden set.
            Store.hiddenGroups = Store.hiddenGroups - group
            // Names the group that is visible again.
            Hud.show(act, tr("Kategorie „{0}“ wieder sichtbar", Localizer.group(group)))
            // The rebuild updates the summary counts.
            act.refreshCurrent()
            // The dialog opens again while anything is still hidden, so several items can be
            // restored one after another.
            if (Store.hiddenGroups.isNotEmpty() || Store.hiddenChannels.isNotEmpty()) openHiddenDialog(act)
        }

        /** SettingsStringGetter kind 1. */
        @JvmStatic
        fun unhideChannel(act: SettingsActivity, url: String) {
            // The name is taken before removal. A URL without a loaded channel shows the URL
            // itself.
            val name = ChannelStore.full.firstOrNull { it.url == url }?.name ?: url
            // The URL is removed from the hidden set.
            Store.hiddenChannels = Store.hiddenChannels - url
            // Names the channel that is visible again.
            Hud.show(act, tr("{0} wieder sichtbar", name))
            // The rebuild updates the summary counts.
            act.refreshCurrent()
            // Same reopening rule as for groups.
            if (Store.hiddenGroups.isNotEmpty() || Store.hiddenChannels.isNotEmpty()) openHiddenDialog(act)
        }

        /** SettingsGetterAction kind 12. */
        @JvmStatic
        fun unhideAll(act: SettingsActivity) {
            // Both hidden sets are emptied at once.
            Store.hiddenGroups = emptySet()
            // The channel set is emptied too.
            Store.hiddenChannels = emptySet()
            // Confirms the action.
            Hud.show(act, tr("Fertig! ✓"))
            // The rebuild shows "Keine" in the summary.
            act.refreshCurrent()
        }

        /** SettingsGetterAction kind 25. */
        @JvmStatic
        fun openSortActivity(act: SettingsActivity) {
            // Sorting needs loaded channels; otherwise the user is asked to load a playlist first.
            if (ChannelStore.full.isEmpty()) { Hud.show(act, tr("Zuerst eine Playlist laden")); return }
            // Opens the sort screen.
            act.startActivity(Intent(act, SortActivity::class.java))
        }

        /** SettingsGetterAction kind 27: own group and channel orders go, for every profile. */
        @JvmStatic
        fun resetSortOrder(act: SettingsActivity) {
            // The active profile is saved before the loop.
            val mine = Store.profile
            // Each profile is made current in turn, and clearOrders is called once per profile.
            Store.profiles().forEach { p ->
                Store.profile = p.id
                // Clears the orders while that profile is current.
                Store.clearOrders()
            }
            // The profile that was active before is restored afterwards.
            Store.profile = mine
            // Confirms the reset.
            Hud.show(act, tr("Sortierung zurückgesetzt"))
        }

        // ── Profile & PIN ───────────────────────────────────────────────

        /** DispatchSupplier kind 3: switch to [profile]. */
        @JvmStatic
        fun selectProfile(profile: Profile, position: Int, act: SettingsActivity) {
            // Selecting the active profile does nothing.
            if (profile.id == Store.profile) return
            // The chosen profile becomes active.
            Store.profile = profile.id
            // A kids profile is behind the PIN again.
            if (profile.kids) act.unlocked = false
            // Plays the open sound.
            SoundFx.swoosh()
            // Names the profile now active.
            Hud.show(act, Store.profileName(profile.id))
            // The rebuild applies the lock right away. Switching to a kids profile while a PIN
            // exists turns this section into the PIN prompt.
            act.refreshCurrent()
        }

        /** ProfileSettingsAction kind 3: rename, make kids / normal, or delete. */
        @JvmStatic
        fun openProfileEditor(profile: Profile, act: SettingsActivity) {
            // The input dialog renames the profile with OK. Its extra buttons change the kids flag
            // or ask to delete.
            Dialogs.input(act, tr("Profil bearbeiten"),
                tr("Der Name wird auch für die Begrüßung verwendet. Leer lassen = keine Begrüßung."),
                profile.name, tr("Name, z. B. Maria"),
                extra = listOf(
                    tr(if (profile.kids) "Zu normalem Profil machen" else "Zu Kinderprofil machen") to
                        { ProfileSettingsAction(profile, act, 0).invoke(); Unit },
                    tr("Profil löschen") to { ProfileSettingsAction(profile, act, 1).invoke(); Unit },
                )) { renameProfile(profile, act, it) }
        }

        /** RowFocusAction kind 6: the new name from the profile editor. */
        @JvmStatic
        fun renameProfile(profile: Profile, act: SettingsActivity, name: String) {
            // The profile is looked up again by id, so changes made since the dialog opened are
            // kept. A profile deleted in the meantime is ignored.
            val p = Store.profiles().firstOrNull { it.id == profile.id } ?: return
            // The name is trimmed before it is stored.
            Store.updateProfile(p.copy(name = name.trim()))
            // The rebuild shows the new name.
            act.refreshCurrent()
        }

        /** ProfileSettingsAction kind 0. */
        @JvmStatic
        fun toggleKidsProfile(profile: Profile, act: SettingsActivity) {
            // Looked up fresh by id; a missing profile is ignored.
            val p = Store.profiles().firstOrNull { it.id == profile.id } ?: return
            // Flips the kids flag.
            Store.updateProfile(p.copy(kids = !p.kids))
            // The rebuild shows or hides the "Kinderprofil" subtitle.
            act.refreshCurrent()
        }

        /** ProfileSettingsAction kind 1. */
        @JvmStatic
        fun confirmDeleteProfile(profile: Profile, act: SettingsActivity) {
            // The confirmation names the profile and says that its favourites and recently watched
            // items go with it.
            Dialogs.show(act, tr("Profil löschen"),
                tr("„{0}“ löschen?", Store.profileName(profile.id)) + "\n" +
                    tr("Favoriten und „Zuletzt gesehen“ dieses Profils werden entfernt."),
                listOf(tr("Löschen") to { ProfileSettingsAction(profile, act, 2).invoke(); Unit },
                       tr("Abbrechen") to { noOpDelete() }))
        }

        /** ProfileSettingsAction kind 2. */
        @JvmStatic
        fun deleteProfileAction(profile: Profile, act: SettingsActivity) {
            // The name is read before deleting, because afterwards the profile no longer exists.
            val name = Store.profileName(profile.id)
            // When deleteProfile returns false, only a failure message is shown and nothing else
            // changes.
            if (!Store.deleteProfile(profile.id)) { Hud.show(act, tr("Das hat nicht geklappt")); return }
            // Names the deleted profile.
            Hud.show(act, tr("{0} gelöscht", name))
            // The rebuild removes the row.
            act.refreshCurrent()
        }

        /** SettingsValueAction kind 2. */
        @JvmStatic
        fun promptNewProfile(act: SettingsActivity) {
            // A kids profile cannot add profiles.
            if (Store.isKids) { Hud.show(act, tr("Im Kinderprofil nicht möglich")); return }
            Dialogs.input(act, tr("Neues Profil"), tr("Wie heißt die Person? Der Name wird auch für die Begrüßung verwendet."),
                "", tr("Name, z. B. Maria"), okLabel = tr("Anlegen")) { addAdultProfileNamed(act, it) }
        }

        /** SettingsGetterAction kind 13. */
        @JvmStatic
        fun promptNewKidProfile(act: SettingsActivity) {
            // A kids profile cannot add kids profiles either.
            if (Store.isKids) { Hud.show(act, tr("Im Kinderprofil nicht möglich")); return }
            Dialogs.input(act, tr("Neues Kinderprofil"),
                tr("Gesperrte Kategorien sind hier ausgeblendet. PIN unter Einstellungen → Profile festlegen."),
                tr("Kinder"), tr("Name, z. B. Kinder"), okLabel = tr("Anlegen")) { addKidProfileNamed(act, it) }
        }

        /** SettingsStringAction kind 9. The first extra profile turns on the profile question at start. */
        @JvmStatic
        fun addAdultProfileNamed(act: SettingsActivity, name: String) {
            // A blank name is refused.
            if (name.isBlank()) { Hud.show(act, tr("Bitte einen Namen eingeben")); return }
            // The new profile is stored as a normal profile.
            Store.addProfile(name, false)
            // The first extra profile turns on the question at start and gets a longer message
            // saying so. Later profiles get the short message.
            if (!Store.askProfile) {
                Store.askProfile = true
                // The longer message explains that the question at start is now on.
                Hud.show(act, tr("Profil „{0}“ angelegt – beim Start wird jetzt gefragt, wer schaut", name.trim()), true)
            } else Hud.show(act, tr("Profil „{0}“ angelegt", name.trim()))
            // The rebuild shows the new profile.
            act.refreshCurrent()
        }

        /** SettingsStringAction kind 0. */
        @JvmStatic
        fun addKidProfileNamed(act: SettingsActivity, name: String) {
            // A blank name is refused.
            if (name.isBlank()) { Hud.show(act, tr("Bitte einen Namen eingeben")); return }
            // The new profile is stored as a kids profile.
            Store.addProfile(name, true)
            // Adding a kids profile always turns on the question at start.
            Store.askProfile = true
            // Confirms with the trimmed name.
            Hud.show(act, tr("Kinderprofil „{0}“ angelegt", name.trim()))
            // The rebuild shows the new profile.
            act.refreshCurrent()
        }

        /** SettingsStringAction default: the greeting name (the active profile's name). */
        @JvmStatic
        fun handleTextInput(act: SettingsActivity, text: String) {
            // Stored as typed; only the preview trims it.
            Store.greetName = text
            // The preview row updates in place.
            act.updateGreetPreview()
        }

        /** SettingsGetterAction kind 14: a new PIN, typed twice. */
        @JvmStatic
        fun promptNewPin(act: SettingsActivity) {
            // The first PIN must be exactly four characters long, e.g. "123" is refused before the
            // repeat is asked for.
            Dialogs.pin(act, tr("Neue PIN"), tr("4 Ziffern")) { first ->
                if (first.length != 4) { Hud.show(act, tr("Bitte 4 Ziffern")); return@pin }
                // The second entry is compared with the first in confirmNewPin.
                Dialogs.pin(act, tr("PIN wiederholen"), null) { confirmNewPin(first, act, it) }
            }
        }

        /** RowFocusAction kind 10: the repeated PIN must match [first]. */
        @JvmStatic
        fun confirmNewPin(first: String, act: SettingsActivity, second: String) {
            // A mismatch stores nothing.
            if (first != second) { Hud.show(act, tr("Die PINs stimmen nicht überein")); return }
            // The confirmed PIN is stored.
            Store.pin = first
            // Whoever has just set the PIN keeps the sections open on this screen.
            act.unlocked = true
            // Confirms the new PIN.
            Hud.show(act, tr("PIN gespeichert"))
            // The rebuild swaps "Festlegen" for "Ändern" and "Entfernen".
            act.refreshCurrent()
        }

        /** SettingsValueAction kind 3: the current PIN first, then a new one. */
        @JvmStatic
        fun changePinAction(act: SettingsActivity) {
            // A correct current PIN unlocks the screen and then runs kind 14, the two-step prompt
            // for the new PIN.
            Dialogs.pin(act, tr("Aktuelle PIN"), null) { verifyPinThen(SettingsGetterAction(act, 14), act, it) }
        }

        /** SettingsValueAction kind 4: remove the PIN after entering it. */
        @JvmStatic
        fun promptCurrentPin(act: SettingsActivity) {
            // The entered PIN is passed to removePinIfMatches.
            Dialogs.pin(act, tr("PIN entfernen"), tr("Aktuelle PIN")) { removePinIfMatches(act, it) }
        }

        /** SettingsStringAction kind 10. */
        @JvmStatic
        fun removePinIfMatches(act: SettingsActivity, entered: String) {
            // With PIN_REMOVE, checkPin clears the stored PIN before running the rebuild. A wrong
            // PIN only shows a message.
            Profiles.checkPin(Profiles.PIN_REMOVE, { act.refreshCurrent() }, act, entered)
        }

        /** RowFocusAction kind 8: run [action] once [entered] is the PIN. */
        @JvmStatic
        fun verifyPinThen(action: SettingsGetterAction, act: SettingsActivity, entered: String) {
            // A correct PIN marks the screen unlocked before the action runs, so gated actions
            // such as kind 24 do not ask again.
            Profiles.checkPin(Profiles.PIN_GATE, { act.unlocked = true; action.invoke() }, act, entered)
        }

        /** RowFocusAction kind 9: the PIN opens the locked settings shown in [box]. */
        @JvmStatic
        fun checkPinForSettings(box: LinearLayout, act: SettingsActivity, entered: String) {
            // A wrong PIN leaves everything locked.
            Profiles.checkPin(Profiles.PIN_GATE, {
                // Every section stays open for the rest of this screen's life.
                act.unlocked = true
                // The current section is rebuilt, now without the lock.
                act.showSection(act.current)
                // Posted, so the first row of the unlocked section takes focus after it is built.
                box.post(SettingsActionRunnable(act, 0))
            }, act, entered)
        }

        /** SettingsGetterAction kind 24: the groups locked for kids; behind the PIN when one is set. */
        @JvmStatic
        fun openLockedGroups(act: SettingsActivity) {
            // The groups of the full channel list, each once, in the order
            // ChannelStore.orderedGroups returns.
            val groups = ChannelStore.orderedGroups(ChannelStore.full.map { it.group }.distinct())
            // Without loaded channels there are no groups to lock.
            if (groups.isEmpty()) {
                // Asks the user to load a playlist first.
                Hud.show(act, tr("Lade zuerst eine Playlist – dann kannst du Kategorien für Kinder sperren."), true)
                return
            }
            // With a PIN set and the screen not unlocked, the PIN is asked first. A correct entry
            // runs this same action (kind 24) again, which then gets past this check.
            if (Store.pin.isNotEmpty() && !act.unlocked) {
                // The correct PIN unlocks and reruns this action.
                Dialogs.pin(act, tr("PIN eingeben"), null) { verifyPinThen(SettingsGetterAction(act, 24), act, it) }
                // Nothing is shown until the PIN is entered.
                return
            }
            // Passes a copy of the groups to MultiSupplier kind 6, which builds the group
            // switches.
            MultiSupplier(ArrayList(groups), 6, act).invoke()
        }

        /** MultiSupplier kind 6: one switch per group in the content; ValueFunction kind 5 stores it. */
        @JvmStatic
        fun buildGroupToggles(groups: ArrayList<*>, act: SettingsActivity) {
            // The switches replace the content, but current is left as PROFILES. The menu keeps
            // that entry marked, and refreshCurrent would rebuild the profiles section.
            val box = act.content
            // The content is emptied.
            box.removeAllViews()
            // Same reset as in showSection, so setters from the previous section find nothing to
            // update.
            act.greetPreview = null; act.clockNote = null; act.seasonBox = null
            // The add form references are cleared too.
            act.addBody = null; act.addLabel = null; act.formBox = null
            // A title like a section title.
            box.addView(TextView(act).apply {
                // Same title size as sections: 26 sp on TV, 22 sp on phones.
                text = tr("Kategorien für Kinder sperren"); textSize = if (act.tv) 26f else 22f; setTextColor(Ui.TEXT)
                typeface = Typeface.create("sans-serif-black", Typeface.NORMAL); letterSpacing = -0.03f
                // Same padding as section titles.
                setPadding(act.dp(4f), 0, 0, act.dp(6f))
            })
            // The back row rebuilds the profiles section.
            act.row(tr("Zurück"), null, "‹", { act.showSection(PROFILES) })
            // Explains that locked groups are hidden in kids profiles.
            act.note(tr("Im Kinderprofil ausgeblendet"))
            // One switch per group, in the given order.
            groups.forEach { g ->
                val group = g as? String ?: return@forEach
                // The switch reads membership in the locked set each time. ValueFunction kind 5
                // with the group name stores the change.
                act.toggle(Localizer.group(group), null, { group in Store.lockedGroups }, ValueFunction(5, group))
            }
            // Scrolls to the top unless keepScroll is set.
            box.post(SocketRunnable(box, 6, act))
            // Then the first row, the back row, takes focus.
            box.post(SettingsActionRunnable(act, 0))
        }

        // ── Updates, Plan, System ───────────────────────────────────────

        /** SettingsGetterAction kind 21. */
        @JvmStatic
        fun checkUpdatesNow(act: SettingsActivity) {
            // The check runs in the activity's lifecycle scope.
            Updater.checkNow(act, act.lifecycleScope)
        }

        /** SettingsGetterAction kind 22: an own update address; empty = the default. */
        @JvmStatic
        fun openUpdateUrlDialog(act: SettingsActivity) {
            // The stored address decides what the field starts with.
            val now = Store.updateUrl
            // The dialog starts empty when the built-in address is in use, so leaving it empty
            // keeps the default.
            Dialogs.input(act, tr("Update-Adresse"), tr("Leer lassen = {0}", tr("Standard")),
                if (now == DEFAULT_UPDATE_URL) "" else now, "https://…") {
                // The entered text goes to FunctionDispatcher kind 8.
                FunctionDispatcher(8).invoke(it)
                // The rebuild updates the subtitle to "Standard" or "Eigene Adresse".
                act.refreshCurrent()
            }
        }

        /** SettingsGetterAction kind 20. */
        @JvmStatic
        fun showPlanToast(act: SettingsActivity) {
            // Shows the current plan text as a message.
            Hud.show(act, License.planText())
        }

        /** SettingsValueAction kind 6. */
        @JvmStatic
        fun openPaywall(act: SettingsActivity) {
            // Opens the paywall; onResume rebuilds the section on return.
            act.startActivity(Intent(act, PaywallActivity::class.java))
        }

        /** SettingsValueAction kind 7: ask the store again what was bought. */
        @JvmStatic
        fun refreshLicense(act: SettingsActivity) {
            // Tells the user the search has started.
            Hud.show(act, tr("Suche Käufe…"))
            // Asks for the purchases again.
            License.refresh {
                // The result is handled on the UI thread, whatever thread the callback runs on.
                act.runOnUiThread {
                    // Skipped when the screen is already finishing. Otherwise the new plan text is
                    // shown and the section is rebuilt.
                    if (!act.isFinishing) { Hud.show(act, License.planText()); act.refreshCurrent() }
                }
            }
        }

        /** SettingsGetterAction kind 10. */
        @JvmStatic
        fun openLanguageScreen(act: SettingsActivity) {
            // Opens the language screen; onResume rebuilds the section on return.
            act.startActivity(Intent(act, LanguageActivity::class.java))
        }

        /** SettingsGetterAction kind 1: restart the app from the intro in a fresh process. */
        @JvmStatic
        fun restartApp(act: SettingsActivity) {
            // makeRestartActivityTask starts the intro as the root of a fresh task.
            act.startActivity(Intent.makeRestartActivityTask(ComponentName(act, IntroActivity::class.java)))
            // Finishes every activity of this task.
            act.finishAffinity()
            // Kills the process, so the next start begins in a fresh process.
            android.os.Process.killProcess(android.os.Process.myPid())
        }

        /** SettingsGetterAction kind 15: play the intro again, then on as after a start. */
        @JvmStatic
        fun restartIntro(act: SettingsActivity) {
            // The intro opens in a new task and clears the old one, so back does not lead back
            // here.
            act.startActivity(Intent(act, IntroActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            // A fade transition to the intro.
            act.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            // Closes this screen.
            act.finish()
        }

        /** SettingsGetterAction kind 17: images (memory and disk) and the saved lists; they load again. */
        @JvmStatic
        fun clearImageCache(act: SettingsActivity) {
            // Coil's shared image loader, whose caches are cleared.
            val loader = Coil.imageLoader(act)
            // The memory cache is cleared at once on the calling thread.
            loader.memoryCache?.clear()
            // The slow clearing runs in the activity's lifecycle scope.
            act.lifecycleScope.launch {
                // The disk cache and the saved lists are cleared on the IO dispatcher.
                withContext(Dispatchers.IO) {
                    // A failure while clearing the disk cache is ignored; the saved lists are
                    // still cleared.
                    try { loader.diskCache?.clear() } catch (_: Exception) {}
                    // The saved lists are removed.
                    PlaylistRepository(act).clearAll()
                }
                // Back on the main dispatcher, the playlist is marked to load again, since its
                // saved copy is gone.
                Store.reloadNeeded = true
                // Confirms that the caches are cleared.
                Hud.show(act, tr("Zwischenspeicher geleert"))
            }
        }

        /** SettingsGetterAction kind 18. */
        @JvmStatic
        fun shareCrashLog(act: SettingsActivity) {
            // Shares the latest crash report.
            CrashLog.share(act)
        }

        /** SettingsGetterAction kind 19. */
        @JvmStatic
        fun clearCrashLog(act: SettingsActivity) {
            // All stored crash reports are deleted.
            CrashLog.clear()
            // Confirms the deletion.
            Hud.show(act, tr("Gelöscht"))
            // The rebuild shows the "none" note instead of the share and delete rows.
            act.refreshCurrent()
        }

        // No-op results of dialog buttons that only close the dialog.
        @JvmStatic fun doNothingHidden() {}
        /**
         * Bodies for dialog buttons whose only effect is that the dialog closes.
         */
        @JvmStatic fun noOpDelete() {}
        @JvmStatic fun noOpExpander() {}
        @JvmStatic fun ignoreChoice() {}
    }
}
