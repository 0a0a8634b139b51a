/*
 * Robolectric tests of choosing channels on the multi tab of MainActivity and playing them in
 * MultiviewActivity, against a portal provider. main() loads the portal channels, opens the main
 * screen and switches to the tab, labelled "Multiview" on a TV and "Multi" on a phone. The
 * selected channels reach MultiviewActivity as a "urls" list. resolved() waits until each
 * PlayerView plays the portal's play link for the given stream ids, in cell order. All activities
 * started through open() are torn down in @After.
 */
package com.fenraro.player

import android.app.Activity
import android.app.UiModeManager
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

/** Picking channels on the Multi tab and watching them in MultiviewActivity (portal links, resolved per cell). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class MultiviewTest {
    /**
     * Holds every controller started through open(), for teardown.
     */
    private val screens = ArrayList<ActivityController<*>>()
    /** starts [cls] with [intent] as Android does; @After closes it, so no load of it outlives the test */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).also { screens += it }.setup().get()
    @After fun close() { screens.forEach { runCatching { it.pause().stop().destroy() } }; TestApp.settle(1000) }

    /**
     * An empty channel list makes the next main() load the portal.
     */
    @Before fun fresh() { Localizer.setLang("de"); ChannelStore.full = emptyList() }

    private fun main(tv: Boolean): MainActivity {
        // Only the TV case sets the UI mode; the phone test relies on its phone qualifiers.
        if (tv) shadowOf(TestApp.ctx.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        TestApp.setUp(TestApp.portal()); Store.tutorialSeen = true
        val a = open(MainActivity::class.java, Intent(TestApp.ctx, MainActivity::class.java))
        assertTrue(TestApp.until { TestApp.texts(a).contains("Fenraro News") })
        TestApp.click(a, if (tv) "Multiview" else "Multi"); TestApp.settle(400)
        return a
    }
    /**
     * Clicks the names in order; clicking a channel that is already chosen removes it.
     */
    private fun pick(a: MainActivity, vararg names: String) = names.forEach { TestApp.click(a, it); TestApp.settle(200) }
    /**
     * Keeps the texts at odd positions (1, 3, ...) of the slot area.
     */
    private fun slots(a: MainActivity) = TestApp.texts(a.findViewById(R.id.multiSlots)).filterIndexed { i, _ -> i % 2 == 1 }
    private fun inDialog(text: String) {
        var v = TestApp.find(ShadowDialog.getLatestDialog().window!!.decorView, text); while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick(); TestApp.settle(300)
    }
    /**
     * Collects the PlayerViews depth-first, so the list follows the cells' layout order.
     */
    private fun players(v: View): List<PlayerView> =
        if (v is PlayerView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { players(v.getChildAt(it)) } else emptyList()
    /**
     * Yields null for a player that has no current item.
     */
    private fun links(m: MultiviewActivity) = players(m.window.decorView).map { it.player?.currentMediaItem?.localConfiguration?.uri?.toString() }
    private fun volumes(m: MultiviewActivity) = players(m.window.decorView).map { it.player!!.volume }
    /**
     * Cuts each link before "&extension" and compares it, in order, with the play link for each
     * id.
     */
    private fun resolved(m: MultiviewActivity, vararg ids: Int) = TestApp.until {
        links(m).map { it?.substringBefore("&extension") } == ids.map { TestApp.provider.base() + "/play/live.php?mac=00%3A1A%3A79%3A12%3A34%3A56&stream=$it" } }

    @Test fun pickCheckClearAndStart() {
        val a = main(tv = true)
        pick(a, "Fenraro News")
        assertEquals(listOf("1  Fenraro News", "Frei", "Frei", "Frei"), slots(a))
        // With one channel chosen, the start button counts the missing picks; pressing it shows a
        // hint and starts nothing.
        TestApp.click(a, "Noch 1 Sender wählen"); TestApp.settle(200)
        assertTrue(TestApp.texts(a).contains("Bitte mindestens 2 Sender wählen"))
        assertNull(shadowOf(a).nextStartedActivity)
        pick(a, "Sport Arena", "Fenraro News", "Goal TV", "World Report")
        // Fenraro News was clicked a second time and so was removed; the other three fill the
        // slots in the order they were clicked.
        assertEquals(listOf("3  Sport Arena", "4  Goal TV", "2  World Report", "Frei"), slots(a))
        // World Report's chip shows ✓ with its slot number, 3.
        assertTrue(TestApp.texts(a).containsAll(listOf("World Report", "✓  3")))
        TestApp.click(a, "Auswahl leeren"); TestApp.settle(200)
        assertEquals(listOf("Frei", "Frei", "Frei", "Frei"), slots(a))
        // Clearing removes the chips' check marks.
        assertFalse(TestApp.texts(a).contains("✓  1"))
        pick(a, "Goal TV", "Fenraro News")
        TestApp.click(a, "▶  Multiview starten  (2)")
        val urls = shadowOf(a).nextStartedActivity.getStringArrayListExtra("urls")
        // The "urls" extra keeps the order in which the channels were picked.
        assertEquals(listOf("Goal TV", "Fenraro News"), urls!!.map { ChannelStore.byUrl(it)!!.name })
    }

    @Test fun eachCellPlaysItsChannelAndTheFocusedOneIsHeard() {
        val a = main(tv = true)
        pick(a, "Fenraro News", "Sport Arena", "Goal TV")
        TestApp.click(a, "▶  Multiview starten  (3)")
        val m = open(MultiviewActivity::class.java, shadowOf(a).nextStartedActivity)
        // Each cell resolves its own portal link, in the order of the picks.
        assertTrue(links(m).toString(), resolved(m, 101, 201, 202))
        assertTrue(players(m.window.decorView).all { it.player!!.playWhenReady })
        // Only the first cell is heard at the start.
        assertEquals(listOf(1f, 0f, 0f), volumes(m))
        (players(m.window.decorView)[1].parent as View).requestFocusFromTouch(); TestApp.settle(300)
        assertEquals(listOf(0f, 1f, 0f), volumes(m))
        assertTrue(TestApp.texts(m).containsAll(listOf("1  Fenraro News", "3  Sport Arena", "4  Goal TV")))
        TestApp.screenshot(m, "multiview-tv")
    }

    @Test @Config(qualifiers = "w400dp-h860dp-port-hdpi")
    fun aCellTakesAnotherChannelAndLeavingReleasesThePlayers() {
        val a = main(tv = false)
        pick(a, "Fenraro News", "Goal TV")
        inDialog("Weiter auswählen")              // a phone has no multi pane: it asks from two on
        pick(a, "Sport Arena")
        inDialog("▶  Starten")
        val mv = Robolectric.buildActivity(MultiviewActivity::class.java, shadowOf(a).nextStartedActivity).setup()
        val m = mv.get()
        // The ids follow the order of the picks, including the one made after the dialog.
        assertTrue(resolved(m, 101, 202, 201))
        val cell = players(m.window.decorView)[1].parent as View
        cell.performClick(); TestApp.settle(300)     // the first tap on a muted cell makes it heard
        assertEquals(listOf(0f, 1f, 0f), volumes(m))
        // A second tap on the cell it already hears opens the channel chooser.
        cell.performClick(); TestApp.settle(300)
        inDialog("3  Sport Arena")
        // The second cell now plays Sport Arena, so stream 201 appears twice.
        assertTrue(links(m).toString(), resolved(m, 101, 201, 201))
        assertTrue(TestApp.texts(m).contains("3  Sport Arena"))
        TestApp.screenshot(m, "multiview-phone")
        // The players are captured before teardown, because the views no longer yield them
        // afterwards.
        val ps = players(m.window.decorView).map { it.player as ExoPlayer }
        mv.pause().stop().destroy()
        // Destroying MultiviewActivity releases every cell's player.
        assertTrue(ps.all { it.isReleased })
    }
}
