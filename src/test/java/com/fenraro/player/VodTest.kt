/*
 * These tests drive the films and series screens of an Xtream playlist on a landscape television
 * configuration, from MediaActivity's grid through VodDetailActivity to VodPlayerActivity. Each
 * next screen is built from the intent the previous one recorded, so its extras reach it as the
 * app sent them. The player is found in the view tree and queried directly for URI, position and
 * duration, while D-pad and back keys are sent as key events. Resume points written to Store by
 * the player are read back both as values and as the detail screen's button text.
 */
package com.fenraro.player

import android.app.Activity
import android.app.UiModeManager
import android.content.res.Configuration
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.request.SuccessResult
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Films and series of an Xtream playlist: browse, detail, play and resume. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class VodTest {
    /**
     * Each test reports television mode through UiModeManager, in line with the class's TV
     * qualifiers.
     */
    @Before fun onTv() = shadowOf(TestApp.ctx.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)

    private fun media(): MediaActivity {
        val act = Robolectric.buildActivity(MediaActivity::class.java, Intent(TestApp.ctx, MediaActivity::class.java)).setup().get()
        // The result of until is ignored here, so a grid that never shows "Night Chase" is only
        // caught by later assertions.
        TestApp.until { "Night Chase" in TestApp.texts(act) }
        return act
    }

    /** the screen [from] opened last, started with the app's own intent */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // nextStartedActivity takes the recorded start, so each call consumes one intent.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun detail(m: MediaActivity, title: String): VodDetailActivity {
        TestApp.click(m, title)
        // The detail counts as loaded once a text starting with "▶" shows, which is its play
        // button.
        return next(m, VodDetailActivity::class.java).also { d -> TestApp.until { TestApp.texts(d).any { it.startsWith("▶") } } }
    }

    private fun <T : View> find(v: View, cls: Class<T>, ok: (T) -> Boolean = { true }): T? =
        if (cls.isInstance(v) && ok(cls.cast(v))) cls.cast(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), cls, ok) } }

    /**
     * The !! fails the test if the screen has no PlayerView or no player attached to it.
     */
    private fun player(a: Activity): Player = find(a.window.decorView, PlayerView::class.java)!!.player!!

    /**
     * Only the latest dialog is searched, so this taps within whatever dialog opened last.
     */
    private fun dialogClick(text: String) = TestApp.find(ShadowDialog.getLatestDialog().window!!.decorView, text)!!.performClick()
    private fun key(a: Activity, code: Int) {
        // Down and up are sent as a pair and then 300 ms of looper run, so the key's effect has
        // happened before the next check.
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)); a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code)); TestApp.settle(300)
    }

    /** with the player's controls shown, back hides them first, so that the arrows step through the film */
    private fun hideControls(a: Activity) {
        // Back is sent only while the controls are fully shown; otherwise it would open the exit
        // dialog, as it does later in the play test.
        if (find(a.window.decorView, PlayerView::class.java)!!.isControllerFullyVisible) key(a, KeyEvent.KEYCODE_BACK)
    }

    @Test fun browseByCategorySearchAndRecentFirst() {
        TestApp.setUp(TestApp.xtream())
        // a film watched before, as the player leaves it in the recent list
        Store.saveVodProgress(JSONObject().put("key", "mv_1004").put("title", "Uncle Otto Returns"), 600_000, 5_460_000)
        val m = media()
        // the posters come through coil from the provider
        val grid = find(m.window.decorView, RecyclerView::class.java) { it.layoutManager is GridLayoutManager }!!
        // Every poster cell in the grid must hold a coil SuccessResult before the screenshot is
        // taken.
        assertTrue(TestApp.until { (0 until grid.childCount).all { coil.util.CoilUtils.result(find(grid.getChildAt(it), ImageView::class.java)!!) is SuccessResult } })
        TestApp.settle(500)
        TestApp.screenshot(m, "vod-posters")
        val t = TestApp.texts(m)
        assertTrue(t.containsAll(listOf("Weiterschauen", "Alle", "Action", "Comedy", "The Wedding Mixup", "Iron Harbor")))
        // The recently watched film comes before the grid's other titles.
        assertTrue(t.indexOf("Uncle Otto Returns") < t.indexOf("Night Chase"))

        TestApp.click(m, "Action"); TestApp.settle(500)
        assertTrue("Iron Harbor" in TestApp.texts(m) && "The Wedding Mixup" !in TestApp.texts(m))

        val search = find(m.window.decorView, EditText::class.java)!!
        search.setText("mixup"); TestApp.settle(500)
        // The search is matched without regard to case, so "mixup" finds "The Wedding Mixup";
        // filtering to known titles keeps the category labels out of the comparison.
        assertEquals(listOf("The Wedding Mixup"), TestApp.texts(m).filter { it in listOf("Night Chase", "Iron Harbor", "The Wedding Mixup", "Uncle Otto Returns") })
        search.setText("zzz"); TestApp.settle(500)
        assertTrue("Nichts gefunden." in TestApp.texts(m))

        // The search is cleared first, so the series list shows unfiltered.
        search.setText(""); TestApp.click(m, "Serien")
        assertTrue(TestApp.until { "Harbor Lights" in TestApp.texts(m) })
    }

    @Test fun aPlaylistWithoutVodShowsTheNotice() {
        TestApp.setUp(TestApp.m3u())
        val m = Robolectric.buildActivity(MediaActivity::class.java, Intent(TestApp.ctx, MediaActivity::class.java)).setup().get()
        // An M3U entry carries no films or series, so the notice shows straight after setup
        // without any waiting.
        assertTrue("Filme & Serien gibt es nur mit einem Xtream-Zugang.\nDeine Playlist liefert keine." in TestApp.texts(m))
    }

    @Test fun detailOfAFilmAndOfASeriesWhoseEpisodeOpensThePlayer() {
        TestApp.setUp(TestApp.xtream())
        val m = media()
        val film = detail(m, "Night Chase")
        assertTrue(TestApp.texts(film).containsAll(listOf("A courier is hunted through the city for one long night.", "▶  Abspielen")))

        TestApp.click(m, "Serien"); TestApp.until { "Harbor Lights" in TestApp.texts(m) }
        val d = detail(m, "Harbor Lights")
        // Season 1 is shown by default, with its episodes and a play button for the first one.
        assertTrue(TestApp.texts(d).containsAll(listOf("Staffel 1", "Staffel 2", "Arrival", "Low Tide", "▶  Folge 1 abspielen")))
        TestApp.click(d, "Staffel 2"); TestApp.settle(300)
        // Choosing season 2 replaces the episode list, not extending it.
        assertTrue("Return" in TestApp.texts(d) && "Arrival" !in TestApp.texts(d))
        TestApp.screenshot(d, "vod-detail")
        TestApp.click(d, "Lighthouse")
        val p = next(d, VodPlayerActivity::class.java)
        // The episode URL is built from the Xtream entry's base, user and password, the episode id
        // and its extension.
        assertEquals(TestApp.provider.base() + "/series/demo/demo123/5202.mkv", player(p).currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(TestApp.texts(p).containsAll(listOf("Harbor Lights", "S2 F2 · Lighthouse")))
    }

    @Test fun playsFromTheStartHidesTheTitleAndResumesWhereSaved() {
        TestApp.setUp(TestApp.xtream())
        val m = media()
        val d = detail(m, "Night Chase")
        TestApp.click(d, "▶  Abspielen")
        val p = next(d, VodPlayerActivity::class.java)
        val url = TestApp.provider.base() + "/movie/demo/demo123/1001.mp4"
        assertEquals(url, player(p).currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(player(p).playWhenReady && TestApp.texts(p).containsAll(listOf("Night Chase", "2019")))
        // Playback must have moved past one second before the title's timeout is measured.
        assertTrue(TestApp.until { player(p).currentPosition > 1000 })
        TestApp.settle(4000)
        // After four more seconds the title overlay is gone.
        assertFalse("Night Chase" in TestApp.texts(p))

        // the film lasts its 102 minutes; two steps forward past the controls, then back out: the player keeps the point
        assertEquals(102L, Math.round(player(p).duration / 60_000.0))
        hideControls(p)
        key(p, KeyEvent.KEYCODE_DPAD_RIGHT); key(p, KeyEvent.KEYCODE_DPAD_RIGHT)
        // From a few seconds in, two forward steps must carry playback past 61 s while it keeps
        // playing.
        assertTrue(TestApp.until { player(p).isPlaying && player(p).currentPosition > 61_000 })
        key(p, KeyEvent.KEYCODE_BACK)
        dialogClick("Beenden")
        assertTrue(p.isFinishing)
        val pos = Store.vodPos("mv_1001")
        // The position saved on exit has to lie between 61 and 90 s.
        assertTrue("$pos", pos in 61_000..90_000)
        // the detail offers to go on from there
        val d2 = detail(m, "Night Chase")
        // A saved point between 61 and 90 s shows as whole minutes, so the button reads "ab 1
        // Min".
        TestApp.click(d2, "▶  Weiterschauen ab 1 Min")
        // Only create runs here, so the position checked below shows that the player seeks to the
        // saved point at creation.
        val c = Robolectric.buildActivity(VodPlayerActivity::class.java, shadowOf(d2).nextStartedActivity).create()
        assertEquals(pos, player(c.get()).currentPosition)
        c.start().postCreate(null).resume().visible()
        // For example, pos 75 000 formats as "weiter ab 1:15".
        assertTrue("weiter ab %d:%02d".format(pos / 60_000, pos / 1000 % 60) in TestApp.texts(c.get()))
        // held forward to the last half minute, the film runs to its end: saved as finished, its resume point goes
        assertTrue(TestApp.until { player(c.get()).isPlaying })
        hideControls(c.get())
        val film = player(c.get())
        // Only key-down events are sent, as when a key is held, until less than 30 s remain.
        while (film.duration - film.currentPosition > 30_000) c.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        // The rest of the film plays in real time through the looper, so up to 60 s is allowed for
        // the activity to finish.
        assertTrue(TestApp.until(60_000) { c.get().isFinishing })
        // Once the film has been watched to the end, its saved position reads 0.
        assertEquals(0L, Store.vodPos("mv_1001"))
        // With no resume point, the detail offers the plain play button again.
        assertTrue("▶  Abspielen" in TestApp.texts(detail(m, "Night Chase")))
    }

    @Test fun aFailedStreamOffersRetryAndBack() {
        TestApp.setUp(TestApp.xtream())
        // the intent VodDetailActivity.playMovie builds, for a film the provider does not have
        val url = TestApp.provider.base() + "/movie/demo/demo123/9999.mp4"
        // The extras are set by hand, with id 9999, which the provider does not serve.
        val p = Robolectric.buildActivity(VodPlayerActivity::class.java, Intent(TestApp.ctx, VodPlayerActivity::class.java)
            .putExtra("url", url).putExtra("title", "Gone").putExtra("sub", "").putExtra("poster", "")
            .putExtra("key", "mv_9999").putExtra("start", true)).setup().get()
        // The stream fails, so an interruption dialog opens.
        assertTrue(TestApp.until { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertTrue(TestApp.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Wiedergabe unterbrochen"))
        val first = player(p)
        dialogClick("↻  Nochmal versuchen")
        // Retrying must build a new player instance with the same URL, not reuse the failed one.
        assertTrue(player(p) !== first && player(p).currentMediaItem!!.localConfiguration!!.uri.toString() == url)
        assertTrue(TestApp.until { ShadowDialog.getLatestDialog()?.isShowing == true })
        dialogClick("Zurück")
        // "Zurück" closes the player screen.
        assertTrue(p.isFinishing)
    }
}
