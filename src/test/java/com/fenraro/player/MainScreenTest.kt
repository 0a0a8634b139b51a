/*
 * Robolectric tests of MainActivity, the app's first screen, on TV and phone configurations
 * against a local provider. Before each test the German language is set and the channel, guide and
 * XMLTV caches are cleared. main() loads channels through TestApp.setUp only when
 * ChannelStore.full is empty, then waits until a channel name appears. Every activity is started
 * through open(), so @After can pause, stop and destroy each one. The helpers find a text, climb
 * to its clickable or long-clickable ancestor, and send key presses as down/up pairs; grid() reads
 * the grid adapter directly, so it also lists rows that are not on screen.
 */
package com.fenraro.player

import android.app.Activity
import android.app.Dialog
import android.app.UiModeManager
import android.content.Intent
import android.content.res.Configuration
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.media3.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import provider.ProviderServer
import java.net.ServerSocket
import java.nio.file.Path

/** The main screen from the app's start against the provider replacement (M3U: News 2, Sport 2, Radio 1). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class MainScreenTest {
    /**
     * Holds the controller of every activity started through open(), in order, for teardown.
     */
    private val screens = ArrayList<ActivityController<*>>()
    /** starts [cls] with [intent] as Android does; @After closes it, so no load of it outlives the test */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).also { screens += it }.setup().get()
    /**
     * runCatching keeps one failing teardown from skipping the rest, and the final settle lets
     * pending loads end before the next test.
     */
    @After fun close() { screens.forEach { runCatching { it.pause().stop().destroy() } }; TestApp.settle(1000) }

    @Before fun fresh() {
        Localizer.setLang("de")
        // Empty caches make the first main() of each test load the playlist and guide afresh.
        ChannelStore.full = emptyList(); ChannelStore.refreshedThisSession = false; Epg.clear(); XmlTv.clear()
    }

    /** the main screen as IntroActivity opens it, on a TV (the UI mode the app reads) or a phone */
    private fun main(tv: Boolean = true, shown: String = "Fenraro News"): MainActivity {
        // When a test calls main() a second time, this skips reloading, so the second screen reads
        // what the first one saved.
        if (ChannelStore.full.isEmpty()) TestApp.setUp()
        // Only the TV case changes the UI mode; phone tests keep Robolectric's default mode along
        // with their phone qualifiers.
        if (tv) shadowOf(TestApp.ctx.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        Store.tutorialSeen = true
        val a = open(MainActivity::class.java, Intent(TestApp.ctx, MainActivity::class.java))
        assertTrue(TestApp.until { TestApp.texts(a).contains(shown) })
        return a
    }

    /**
     * The latest dialog's decor view; this throws if no dialog has been created yet.
     */
    private fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /**
     * Clicks the nearest clickable view at or above [v]; the settle lets the result show.
     */
    private fun press(v: View?) { var x = v; while (x != null && !x.isClickable) x = x.parent as? View; x!!.performClick(); TestApp.settle(400) }
    private fun inDialog(text: String) = press(TestApp.find(dialog(), text) ?: error("no \"$text\" in " + TestApp.texts(dialog())))
    private fun longPress(a: Activity, text: String) {
        // Long presses are handled by an ancestor of the text, so the loop climbs to the first
        // long-clickable view.
        var v = TestApp.find(a.window.decorView, text); while (v != null && !v.isLongClickable) v = v.parent as? View
        v!!.performLongClick(); TestApp.settle(400)
    }
    /**
     * Sends a down event and then an up event, as a real key press does; some handlers react only
     * to the up event.
     */
    private fun key(a: Activity, code: Int) { a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)); a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code)); TestApp.settle(400) }
    /**
     * Each call removes the intent it returns from the queue of started activities.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity
    /** the title of the programme the provider's guide runs now on [channel] */
    private fun now(channel: String) = Epg.nowNext(Epg.cached(ChannelStore.all.first { it.name == channel }).orEmpty()).first?.title
    /** the texts of the grid row that shows [name]: number, name, programme, star */
    private fun row(a: Activity, name: String) = TestApp.find(a.window.decorView, name)?.let { TestApp.texts(it.parent.parent as View) }
    /**
     * The preview's player sits two levels down: livePreview's first child, then that child's
     * first child as a PlayerView. Any other layout yields null.
     */
    private fun preview(a: MainActivity) = ((a.findViewById<FrameLayout>(R.id.livePreview).getChildAt(0) as? ViewGroup)?.getChildAt(0) as? PlayerView)?.player
    /**
     * Reads the adapter's items, so rows scrolled off screen are included.
     */
    private fun grid(a: MainActivity) = a.gridAdapter.items.map { it.name }

    @Test fun browseTabsCategoriesAndGrid() {
        val a = main()   // the M3U playlist with its XMLTV guide: the first load fills the guide of every row
        // number, name and running programme (loadNow) of a later row
        assertTrue(TestApp.until { now("Goal TV") != null && row(a, "Goal TV") == listOf("4", "Goal TV", now("Goal TV")) })
        val t = TestApp.texts(a)
        // categories with counts: the app's own "Alle Sender" first, then the playlist's groups
        assertEquals(listOf("Alle Sender", "4", "News", "2", "Sport", "2"), t.subList(t.indexOf("Alle Sender"), t.indexOf("Alle Sender") + 6))
        TestApp.screenshot(a, "main-tv")
        TestApp.click(a, "Sport"); TestApp.settle(500)
        assertEquals(listOf("Sport Arena", "Goal TV"), grid(a))
        TestApp.click(a, "Radio"); TestApp.settle(500)
        // Radio shows only the single radio channel.
        assertEquals(listOf("Radio Melody"), grid(a))
        TestApp.click(a, "Live-TV"); TestApp.settle(500)
        // Returning to Live-TV shows the Sport group again, not every channel.
        assertEquals(listOf("Sport Arena", "Goal TV"), grid(a))   // the last group is remembered
    }

    @Test fun focusedChannelFillsThePaneAndPlaysInThePreview() {
        val a = main()
        // The name's parent's parent is the whole grid row, which takes the focus.
        val row = TestApp.find(a.window.decorView, "Sport Arena")!!.parent.parent as View
        row.requestFocusFromTouch()
        val url = ChannelStore.all.first { it.name == "Sport Arena" }.url
        // Waits until the guide has loaded and the preview plays the focused channel's url.
        assertTrue(TestApp.until { now("Sport Arena") != null && preview(a)?.currentMediaItem?.localConfiguration?.uri?.toString() == url })
        // The pane shows the channel's number and its upper-case group, "3  ·  SPORT", together
        // with the running programme.
        assertTrue(TestApp.texts(a.findViewById(R.id.livePane)).containsAll(listOf("Sport Arena", "3  ·  SPORT", now("Sport Arena"))))
        assertTrue(preview(a)!!.playWhenReady)
        // the focused row's pill turns white: its texts take the focused colour and stay readable
        assertEquals(Ui.FOCUS_FG, (TestApp.find(row, "Sport Arena") as TextView).currentTextColor)
        TestApp.screenshot(a, "main-tv-focused")
    }

    @Test fun channelsAndTopBarOpenTheirScreens() {
        val a = main()
        TestApp.click(a, "Sport"); TestApp.settle(500)
        TestApp.click(a, "Goal TV")
        val play = started(a)
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        // Index 1 refers to the Sport group's list, now ChannelStore.current, where Goal TV comes
        // second.
        assertEquals(1, play.getIntExtra("index", -1))
        assertEquals(listOf("Sport Arena", "Goal TV"), ChannelStore.current.map { it.name })
        // Each top-bar tab must start its own screen; started() reads the intent each click fired.
        for ((tab, screen) in listOf("Filme & Serien" to MediaActivity::class.java, "Archiv" to ArchiveActivity::class.java,
                "Programm" to EpgActivity::class.java)) {
            TestApp.click(a, tab)
            assertEquals(screen.name, started(a).component!!.className)
        }
        val tabs = a.findViewById<ViewGroup>(R.id.tabs)
        (0 until tabs.childCount).map { tabs.getChildAt(it) }.first { it.contentDescription == "Einstellungen" }.performClick()
        assertEquals(SettingsActivity::class.java.name, started(a).component!!.className)
        // The profile button shows the first letter of the profile name in upper case.
        TestApp.click(a, Store.profileName().take(1).uppercase())
        assertEquals(ProfileActivity::class.java.name, started(a).component!!.className)
    }

    @Test fun searchListsMatchesAcrossGroups() {
        val a = main()
        // The text's parent is the category chip, which takes the focus.
        val sport = TestApp.find(a.window.decorView, "Sport")!!.parent as View
        sport.requestFocusFromTouch(); TestApp.settle(500)
        assertTrue(sport.isFocused)
        assertEquals(Ui.FOCUS_FG, (TestApp.find(sport, "Sport") as TextView).currentTextColor)
        key(a, KeyEvent.KEYCODE_SEARCH)
        val field = a.findViewById<EditText>(R.id.searchField)
        field.setText("re"); TestApp.settle(600)
        // "re" matches one channel from News and one from Sport, in grid order.
        assertEquals(listOf("World Report", "Sport Arena"), grid(a))
        field.setText("xyz"); TestApp.settle(600)
        assertEquals(emptyList<String>(), grid(a))
        // An empty result shows a message naming the query.
        assertTrue(TestApp.texts(a).contains("Nichts gefunden für „xyz“."))
    }

    @Test fun channelOptionsTakeEffect() {
        val a = main()
        longPress(a, "World Report")
        inDialog("☆  Zu Favoriten hinzufügen")
        // The favourite star appears as the row's last text.
        assertTrue(TestApp.until { row(a, "World Report")!!.last() == "★" })
        longPress(a, "Fenraro News")
        inDialog("↓  Eine Position nach hinten")
        // Fenraro News has moved one place back, behind World Report.
        assertEquals(listOf("World Report", "Fenraro News", "Sport Arena", "Goal TV"), grid(a))
        longPress(a, "Goal TV")
        inDialog("⊘  Sender ausblenden")
        assertEquals(listOf("World Report", "Fenraro News", "Sport Arena"), grid(a))
        // The hidden channel leaves the grid, and "Alle Sender" now counts 3.
        assertTrue(TestApp.texts(a).containsAll(listOf("Alle Sender", "3")))
    }

    @Test fun groupOptionsMoveAndHideGroups() {
        val a = main()
        longPress(a, "News")
        // Moving News down puts Sport first, both in the category list and in the grid's order.
        inDialog("↓  Nach unten")
        val t = TestApp.texts(a)
        assertTrue(t.indexOf("Sport") < t.indexOf("News"))
        assertEquals(listOf("Sport Arena", "Goal TV", "Fenraro News", "World Report"), grid(a))
        // the saved order holds for the next start
        val b = main()
        assertEquals(listOf("Sport Arena", "Goal TV", "Fenraro News", "World Report"), grid(b))
        longPress(b, "Sport")
        inDialog("⊘  Kategorie ausblenden")
        assertEquals(listOf("Fenraro News", "World Report"), grid(b))
        // A hidden category disappears from the list along with its channels.
        assertFalse(TestApp.texts(b).contains("Sport"))
    }

    @Test fun aFailingProviderShowsTheErrorAndRetryLoads() {
        // Reserves a free port and closes it at once, so the playlist url refuses connections
        // until the provider starts on that same port.
        val port = ServerSocket(0).use { it.localPort }
        val entry = PlaylistEntry("late", "Late M3U", "M3U", "http://127.0.0.1:$port/playlist.m3u")
        Store.language = "de"; Store.savePlaylists(listOf(entry)); Store.activePlaylistId = entry.id
        shadowOf(TestApp.ctx.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        Store.tutorialSeen = true
        val a = open(MainActivity::class.java, Intent(TestApp.ctx, MainActivity::class.java))
        assertTrue(TestApp.until { a.errorBox.visibility == View.VISIBLE })
        // The message begins with the load failure, followed on a new line by the connection
        // error.
        assertTrue(a.errorText.text.startsWith("Die Senderliste konnte nicht geladen werden.\nKeine Verbindung zum Server"))
        // The provider now listens on the port the stored playlist points to.
        val server = ProviderServer.start(port, Path.of("stubs/provider-data"))
        try {
            TestApp.click(a, "⟳  Erneut versuchen")
            // Four rows are the News and Sport channels.
            assertTrue(TestApp.until { grid(a).size == 4 })
            assertEquals(View.GONE, a.errorBox.visibility)
        } finally { server.stop() }
    }

    @Test @Config(qualifiers = "w400dp-h860dp-port-hdpi")
    fun backAsksBeforeLeaving() {
        val a = main(tv = false)
        // The long settle lets loading finish before the screenshot.
        TestApp.settle(2500)
        TestApp.screenshot(a, "main-phone")
        key(a, KeyEvent.KEYCODE_BACK)
        // Back does not leave at once; it opens a confirmation dialog.
        assertTrue(TestApp.texts(dialog()).contains("Fenraro schließen?"))
        inDialog("Abbrechen")
        // Cancelling keeps the activity open.
        assertFalse(a.isFinishing)
        key(a, KeyEvent.KEYCODE_BACK)
        inDialog("Schließen")
        assertTrue(a.isFinishing)
    }

    @Test @Config(qualifiers = "w400dp-h860dp-port-hdpi")
    fun filmsOnAPhoneShowTheirHeaderWhole() {
        // Loads an Xtream provider instead of the M3U one, so the films tab has content.
        TestApp.setUp(TestApp.xtream())
        val a = main(tv = false)
        TestApp.click(a, "Filme")
        // The media screen is built from the intent the main screen fired.
        val m = open(MediaActivity::class.java, started(a))
        assertTrue(TestApp.until { "Night Chase" in TestApp.texts(m) })
        TestApp.screenshot(m, "vod-phone")
        // the head's chips, its search field and the first category chip show their whole text on the screen
        fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        // Collects the header chips by their text, plus the first EditText found depth-first,
        // which is the search field.
        val heads = listOf("‹  Zurück", "Filme & Serien", "Filme", "Serien", "Neu hinzugefügt")
            .map { TestApp.find(m.window.decorView, it) as TextView } + edit(m.window.decorView)!!
        for (t in heads) {
            // getLocationOnScreen fills the array with the view's x and y.
            val at = IntArray(2).also { t.getLocationOnScreen(it) }
            // The view must lie within the window's width, and its width minus padding must hold
            // the measured text. The hint is measured when the field is empty.
            assertTrue(t.text.ifEmpty { t.hint }.toString(), at[0] >= 0 && at[0] + t.width <= m.window.decorView.width &&
                t.width - t.totalPaddingLeft - t.totalPaddingRight >= t.paint.measureText(t.text.ifEmpty { t.hint }.toString()))
        }
    }
}
