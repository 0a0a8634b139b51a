/*
 * Drives PlayerActivity as a TV remote would and checks what it plays by reading the URI of
 * ExoPlayer's current media item. The activity is opened either from an intent built here or from
 * the intent that MainActivity or ArchiveActivity starts. Before each test the UI mode is set to
 * television, ChannelStore.current receives the list that TestApp.setUp returns, and the codec
 * list is rebuilt around one AAC decoder so that audio tracks can be listed and chosen. After each
 * test, letLoadsFinish waits until guide loads have let go of their locks. Remote keys go through
 * the window's ViewRootImpl, so focus moves between views as it does on a device.
 */
package com.fenraro.player

import android.app.Activity
import android.app.UiModeManager
import android.content.Intent
import android.content.res.Configuration
import android.media.MediaCodecList
import android.media.MediaFormat
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowViewRootImpl
import org.robolectric.util.ReflectionHelpers
import java.net.ServerSocket
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore

/**
 * Runs the main looper until no guide load holds a lock or permit of XmlTv, Stalker or Epg. A load started on the
 * main thread that is left mid-way when the test ends (the looper is reset) would hold it for every later test.
 */
fun letLoadsFinish() {
    // Reads a private field by reflection; for the Kotlin objects XmlTv, Stalker and Epg the
    // object instance itself is passed. The cast is unchecked, so a wrong type only fails where
    // the value is used.
    fun <T> field(o: Any, name: String) = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o) as T
    // Gives a slow guide load up to 30 seconds to end while the main looper runs.
    TestApp.until(30_000) {
        // The check passes only once both Mutex locks are free and Epg's semaphores show 2 and 4
        // available permits, so those two numbers have to equal the full counts of gate and
        // urgentGate.
        !field<Mutex>(XmlTv, "lock").isLocked && !field<Mutex>(Stalker, "lock").isLocked &&
            field<Semaphore>(Epg, "gate").availablePermits == 2 && field<Semaphore>(Epg, "urgentGate").availablePermits == 4
    }
}

/** The live player and catch-up, through the screens that open them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayerTest {
    /**
     * Set in install and used by the tests for names, numbers and expected URLs; tests that put
     * another list into ChannelStore.current leave this one as it was.
     */
    private lateinit var channels: List<Channel>

    /**
     * The order matters: the UI mode comes first, then the channel data, then the codec list, so
     * that everything the activity reads at creation is already in place.
     */
    @Before fun install() {
        // the TV qualifier does not reach Robolectric's UiModeManager, which Ui.isTv asks
        shadowOf(TestApp.ctx.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        // PlayerActivity finds its channel by the "index" extra in ChannelStore.current, so the
        // list is stored there as well as in the field.
        channels = TestApp.setUp(); ChannelStore.current = channels
        // an AAC decoder, as a device has: the streams' audio plays and its tracks can be chosen. A player left by an
        // earlier test may have listed the codecs since Robolectric's reset, which keeps that empty list; the list is
        // reset again and the decoder added under the lock that MediaCodecList lists them under
        synchronized(ReflectionHelpers.getStaticField<Any>(MediaCodecList::class.java, "sInitLock")) {
            // Clears the codec list, including an empty list kept from an earlier player's query,
            // so that the decoder added next is the only codec listed.
            ShadowMediaCodecList.reset()
            // The registered capabilities carry only the audio/AAC MIME type; this is the decoder
            // through which the tests' streams get selectable audio track groups.
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, MimeTypes.AUDIO_AAC) }).build()).build())
        }
        // MediaCodecUtil caches the decoders it has found, so the cache is cleared to make the
        // next player query the list set up above.
        MediaCodecUtil.clearDecoderInfoCache()
    }
    /**
     * Waits for guide loads first, then clears the decoder cache again so that the next test
     * queries its own codec list.
     */
    @After fun quiet() { letLoadsFinish(); MediaCodecUtil.clearDecoderInfoCache() }

    /** opens the player the way the app does: the list in ChannelStore.current, the position as "index" */
    private fun open(i: Intent = Intent(TestApp.ctx, PlayerActivity::class.java).putExtra("index", 0)) =
        Robolectric.buildActivity(PlayerActivity::class.java, i).setup().get()
    /**
     * The index is the named channel's position in ChannelStore.current; indexOfFirst gives -1
     * when no channel has that name.
     */
    private fun at(name: String) = Intent(TestApp.ctx, PlayerActivity::class.java)
        .putExtra("index", ChannelStore.current.indexOfFirst { it.name == name })

    /**
     * Reads the activity's private player field; the result is null while the activity holds no
     * player.
     */
    private val PlayerActivity.exo get() = PlayerActivity::class.java.getDeclaredField("player")
        .apply { isAccessible = true }.get(this) as ExoPlayer?
    private val PlayerActivity.uri get() = exo?.currentMediaItem?.localConfiguration?.uri?.toString()
    /**
     * A view that is not shown reads as an empty string, which lets tests wait on isNotEmpty until
     * an overlay appears.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).let { if (it.isShown) it.text.toString() else "" }
    /**
     * True once the current item's URI equals url and playWhenReady is set; the !! throws if the
     * activity has no player.
     */
    private fun playing(a: PlayerActivity, url: String) = TestApp.until { a.uri == url && a.exo!!.playWhenReady }

    /** presses [code] on the remote: through the window, which moves focus along a screen that leaves the key */
    private fun press(a: Activity, code: Int) {
        // Both the focus setup and the key events go through this root of the activity's window.
        val root = a.window.decorView.viewRootImpl
        // as on a TV, the window on screen has focus and is not in touch mode
        if (!a.hasWindowFocus()) {
            // Runs only when the window lacks focus: it reports focus gained, leaves touch mode
            // and settles 100 ms, so that DPAD keys then move focus between views.
            Shadow.extract<ShadowViewRootImpl>(root).callWindowFocusChanged(true); root.touchModeChanged(false); TestApp.settle(100)
        }
        // Each key is sent as a DOWN event followed by an UP event, and the UI is then given 200
        // ms to settle.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) root.dispatchInputEvent(KeyEvent(action, code))
        TestApp.settle(200)
    }
    /**
     * When the focused view is not a TextView, the safe call yields null and toString turns it
     * into the string "null", which matches no label.
     */
    private fun focused(a: Activity) = (a.window.currentFocus as? TextView)?.text.toString()

    /** clicks the entry [label] of the dialog on top */
    private fun dialogClick(label: String) {
        // Throws when no dialog has been shown.
        val d = ShadowDialog.getLatestDialog() ?: error("no dialog")
        // On failure, the message lists every text found in the dialog.
        val v = TestApp.find(d.window!!.decorView, label) ?: error("no \"$label\" in " + TestApp.texts(d.window!!.decorView))
        var c: View? = v
        // The view that carries the label may sit inside a clickable row, so the loop climbs to
        // the nearest clickable ancestor.
        while (c != null && !c.isClickable) c = c.parent as? View
        // The !! throws if no view up the chain is clickable; the 300 ms settle lets the click's
        // effect arrive.
        c!!.performClick(); TestApp.settle(300)
    }

    /**
     * Follows the app's real path: a click on the main screen, the intent it starts, then
     * playback, with the last URL and the recents list updated to that channel.
     */
    @Test fun playsTheChannelChosenOnTheMainScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The list loads asynchronously, so the test waits for the name before clicking it.
        assertTrue(TestApp.until { TestApp.texts(main).contains("World Report") })
        TestApp.click(main, "World Report")
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        val p = open(intent)
        val ch = channels.first { it.name == "World Report" }
        // The message shows the URI actually playing if the check fails.
        assertTrue(p.uri.toString(), playing(p, ch.url))
        assertEquals(ch.url, Store.lastUrl)
        assertTrue(Store.recents().contains(ch.url))
    }

    /**
     * With a portal list, the channel is played through a resolved link, so only the
     * /play/live.php path is checked, not the full URL.
     */
    @Test fun aPortalChannelPlaysItsResolvedLink() {
        ChannelStore.current = TestApp.setUp(TestApp.portal())
        val p = open(at("World Report"))
        assertTrue(p.uri.toString(), TestApp.until { p.uri?.contains("/play/live.php") == true && p.exo!!.playWhenReady })
    }

    /**
     * DPAD_DOWN plays the next entry (i + 1) and DPAD_UP returns to it, so "World Report" must not
     * be the last channel in the list.
     */
    @Test fun zapsUpAndDownAndJumpsToATypedNumber() {
        val p = open(at("World Report"))
        val i = ChannelStore.current.indexOfFirst { it.name == "World Report" }
        p.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
        assertTrue(playing(p, channels[i + 1].url))
        p.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
        assertTrue(playing(p, channels[i].url))
        val radio = channels.first { it.isRadio }
        // Each digit maps to KEYCODE_0 + digit; a number 12, for example, sends KEYCODE_1 and then
        // KEYCODE_2. The digit travels in the code argument, while the event object always carries
        // KEYCODE_0.
        radio.num.toString().forEach { p.onKeyDown(KeyEvent.KEYCODE_0 + (it - '0'), KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0)) }
        // While digits are being typed, numName shows the name of the channel that the number
        // matches.
        assertEquals(radio.name, p.text(R.id.numName))
        assertTrue(playing(p, radio.url))
    }

    /**
     * Checks the info bar against the cached guide, then the bar hiding, then the side list that
     * plays the channel picked from it.
     */
    @Test fun infoBarShowsTheChannelAndItsProgrammesThenHides() {
        val p = open(at("Fenraro News"))
        val ch = channels.first { it.name == "Fenraro News" }
        // The guide loads after the player opens, so the test waits until the bar shows a running
        // programme.
        assertTrue(TestApp.until { p.text(R.id.epgNow).isNotEmpty() })
        // The programmes now and next are taken from the same cached guide that the bar is built
        // from.
        val (now, next) = Epg.nowNext(Epg.cached(ch)!!)
        assertEquals(ch.name, p.text(R.id.infoName))
        assertEquals(ch.num.toString(), p.text(R.id.infoNumber))
        assertEquals(ch.groupLabel, p.text(R.id.infoGroup))
        assertEquals(now!!.title, p.text(R.id.epgNow))
        assertEquals(now.timeText(), p.text(R.id.epgTime))
        // The next line ends with the start time as hours and minutes, two spaces and the title;
        // the text may have something in front of it.
        assertTrue(p.text(R.id.epgNext), p.text(R.id.epgNext).endsWith(Ui.hm().format(java.util.Date(next!!.start)) + "  " + next.title))
        TestApp.screenshot(p, "player-info-bar")
        // Waits one second longer than OVERLAY_MS so that the bar has timed out.
        TestApp.settle(com.fenraro.player.Config.OVERLAY_MS + 1000)
        assertFalse(p.findViewById<View>(R.id.infoBar).isShown)
        // the side list shows the running programme of each channel; picking one plays it
        PlayerActivity.showSideAction(p)
        TestApp.settle(500)
        // The side list shows the running programme of each channel, so the current title appears
        // in it.
        assertTrue(TestApp.texts(p).toString(), TestApp.texts(p).contains(now.title))
        // The row label combines the channel's number and name through the same tr pattern the
        // screen uses.
        TestApp.click(p, tr("Nr. {0} · {1}", channels[1].num, channels[1].name))
        assertTrue(playing(p, channels[1].url))
    }

    /**
     * Walks the button row by remote and by click, covering favourite, last channel, reload, the
     * aspect ratio dialog and the choice of audio track.
     */
    @Test fun controlsOfTheInfoBarAndTheQuickMenu() {
        val p = open(at("World Report"))
        val ch = channels.first { it.name == "World Report" }
        val news = channels.first { it.name == "Fenraro News" }
        assertTrue(playing(p, ch.url))
        // by remote: RIGHT shows the buttons, the arrows walk along them, OK presses the one in focus
        press(p, KeyEvent.KEYCODE_DPAD_RIGHT)
        // Two more RIGHT presses put focus on the favourite button, which the test then presses
        // with OK.
        press(p, KeyEvent.KEYCODE_DPAD_RIGHT); press(p, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(tr("☆  Favorit"), focused(p))
        TestApp.screenshot(p, "player-buttons")
        press(p, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(Store.isFav(ch.url))
        // a channel typed by number while the buttons show: the row is built for it, with its archive
        news.num.toString().forEach { press(p, KeyEvent.KEYCODE_0 + (it - '0')) }
        assertTrue(playing(p, news.url))
        // "Fenraro News" has an archive, so its row has a button to play from the start; after
        // returning to "World Report" that button is gone.
        assertTrue(TestApp.texts(p).contains(tr("⟲  Von Anfang")))
        // One RIGHT from the row's start reaches the button that returns to the last channel.
        press(p, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(tr("↩  Letzter Sender"), focused(p))
        press(p, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(playing(p, ch.url))
        assertFalse(TestApp.texts(p).contains(tr("⟲  Von Anfang")))
        TestApp.click(p, tr("↻  Neu laden"))
        assertTrue(playing(p, ch.url))
        // After a click on reload, focus rests on the button for more options.
        assertEquals(tr("⋯  Mehr"), focused(p))
        press(p, KeyEvent.KEYCODE_DPAD_CENTER)
        // The mode is read before the dialog, because a click on the format entry steps it once.
        val aspect = Store.aspectMode
        dialogClick(tr("▭  Bildformat: {0}", tr("Original")))
        // The mode cycles through three values, so 2 wraps to 0.
        assertEquals((aspect + 1) % 3, Store.aspectMode)
        // The dialog entry names the current format as Original, and one step from it makes the
        // view use RESIZE_MODE_ZOOM.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, p.findViewById<PlayerView>(R.id.playerView).resizeMode)
        // the audio choice offers the stream's two tracks by language; the second is picked in the dialog
        val audio = { p.exo!!.currentTracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO } }
        // Two audio groups appear only because install registered the AAC decoder; at first the
        // first group is selected.
        assertTrue(TestApp.until { audio().size == 2 && audio()[0].isSelected })
        PlayerActivity.quickMenuAction(p)
        dialogClick(tr("Ton & Untertitel"))
        dialogClick(tr("Tonspur {0}", 2) + " · Deutsch")
        // Picking the second track sets exactly one override, keyed by that group's track group.
        assertEquals(audio()[1].mediaTrackGroup, p.exo!!.trackSelectionParameters.overrides.keys.single())
        // Selection moves off the first group and onto the second.
        assertTrue(TestApp.until { audio()[1].isSelected && !audio()[0].isSelected })
    }

    /**
     * Checks that an unreachable stream is retried up to MAX_RETRIES times and that a message
     * follows.
     */
    @Test fun anUnreachableStreamIsRetriedThenReported() {
        // A port taken from a ServerSocket and closed at once, so connections to it are expected
        // to fail.
        val port = ServerSocket(0).use { it.localPort }
        ChannelStore.current = listOf(Channel(9, "Offline TV", "http://127.0.0.1:$port/live.ts", null, "News"))
        val p = open()
        // Collects every retry subtitle seen while polling, since each one is on screen only
        // briefly.
        val seen = HashSet<String>()
        // Polls for up to 120 seconds, until the toast starts with the message that the channel
        // cannot be reached.
        assertTrue(seen.toString(), TestApp.until(120_000) {
            seen.add(p.text(R.id.reconnectSub)); p.text(R.id.toast).startsWith(tr("Sender gerade nicht erreichbar")) })
        // The last attempt must have been shown and none after it; with MAX_RETRIES of 3, for
        // example, "3 von 3" appears and "4 von 3" never does.
        assertTrue(seen.toString(), seen.contains(tr("{0} · Versuch {1} von {2} · automatisch", "Offline TV", com.fenraro.player.Config.MAX_RETRIES, com.fenraro.player.Config.MAX_RETRIES)))
        assertFalse(seen.contains(tr("{0} · Versuch {1} von {2} · automatisch", "Offline TV", com.fenraro.player.Config.MAX_RETRIES + 1, com.fenraro.player.Config.MAX_RETRIES)))
        // Once the message shows, the reconnect overlay is gone and the player holds its error.
        assertFalse(p.findViewById<View>(R.id.reconnect).isShown)
        assertNotNull(p.exo!!.playerError)
    }

    /**
     * Covers catch-up from the programme's start, a return to live, a step back on the timeline
     * with OK, steps forward back to live, and a past programme picked from a list.
     */
    @Test fun catchUpFromTheStartAPickedTimeStepsAndLive() {
        val p = open(at("Fenraro News"))
        val ch = channels.first { it.name == "Fenraro News" }
        assertTrue(TestApp.until { p.text(R.id.epgNow).isNotEmpty() })
        val now = Epg.nowNext(Epg.cached(ch)!!).first!!
        PlayerActivity.fromStartAction(p)
        // The catch-up URI carries the start in seconds; a start at 90_000 ms gives utc=90.
        assertTrue(p.uri.toString(), TestApp.until { p.uri?.contains("utc=" + now.start / 1000) == true })
        PlayerActivity.goLiveAction(p)
        assertTrue(playing(p, ch.url))
        // a minute back on the timeline, OK plays from there
        val t = System.currentTimeMillis()
        // One step back moves the timeline a minute back, and OK plays from that point.
        PlayerActivity.stepBackwardAction(p)
        p.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        assertTrue(TestApp.until { p.uri?.contains("utc=") == true })
        val utc = Regex("utc=(\\d+)").find(p.uri!!)!!.groupValues[1].toLong() * 1000
        // The utc value must fall 50 to 70 seconds before t, which is one minute with ten seconds
        // of slack.
        assertTrue("$utc vs $t", utc in t - 70_000..t - 50_000)
        // Two steps forward from a minute back reach the present, so OK plays the live URL again.
        PlayerActivity.stepForwardAction(p); PlayerActivity.stepForwardAction(p)
        p.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        assertTrue(playing(p, ch.url))
        // a past programme picked from the list, from its start
        val before = Epg.cached(ch)!!.last { it.end < System.currentTimeMillis() }
        PlayerActivity.pickTimeAction(p)
        // The list entry reads as start time, two spaces and title; the next dialog then offers to
        // play it from its start.
        dialogClick(Ui.hm().format(java.util.Date(before.start)) + "  " + before.title)
        dialogClick(tr("⟲  Von Anfang"))
        assertTrue(p.uri.toString(), TestApp.until { p.uri?.contains("utc=" + before.start / 1000) == true })
    }

    /**
     * The archive screen is opened from the player; a programme from yesterday is picked, and the
     * intent it starts must play that programme.
     */
    @Test fun theArchiveOpensTheChosenProgrammeInThePlayer() {
        val p = open(at("Fenraro News"))
        val ch = channels.first { it.name == "Fenraro News" }
        PlayerActivity.openArchiveAction(p)
        val ai = shadowOf(p).nextStartedActivity
        val a = Robolectric.buildActivity(ArchiveActivity::class.java, ai).setup().get()
        // Waits for the row for yesterday, which appears once the archive has loaded.
        assertTrue(TestApp.until { TestApp.texts(a).any { it.startsWith(tr("Gestern")) } })
        TestApp.click(a, TestApp.texts(a).first { it.startsWith(tr("Gestern")) })
        assertTrue(TestApp.until { TestApp.texts(a).contains(tr("Sendungen · {0} · {1}", ch.name, tr("Gestern"))) })
        TestApp.settle(500)
        // The search is limited to the private progList view, so that the title cannot be matched
        // anywhere else on the screen.
        var row: View? = TestApp.find(ArchiveActivity::class.java.getDeclaredField("progList").apply { isAccessible = true }.get(a) as View, "Evening News")
        // Climbs from the title to the clickable row; the !! throws if no such row exists.
        while (!row!!.isClickable) row = row.parent as View
        row.performClick()
        val pi = shadowOf(a).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, pi.component!!.className)
        // The shift extra carries the programme's start in milliseconds, or 0 when it is missing.
        val start = pi.getLongExtra("shift", 0)
        // The start must belong to the "Evening News" programme, which has already ended.
        assertTrue(Epg.cached(ch)!!.any { it.title == "Evening News" && it.start == start && it.end < System.currentTimeMillis() })
        val q = open(pi)
        // The second player is opened with the archive's intent, so its URI must carry that start
        // in seconds.
        assertTrue(q.uri.toString(), TestApp.until { q.uri?.contains("utc=" + start / 1000) == true && q.exo!!.playWhenReady })
    }

    /**
     * A catch-up link that fails must give way to the next link, and when no link is left, to live
     * with a message.
     */
    @Test fun aFailingCatchUpLinkFallsBackToTheNextThenToLive() {
        // Gives a closed port, as in the retry test.
        val port = ServerSocket(0).use { it.localPort }
        val xt = TestApp.setUp(TestApp.xtream())
        val news = xt.first { it.name == "Fenraro News" }
        // The catchup value holds a mode and a URL template separated by a tab; {utc} stands in
        // the template where the time is put.
        val broken = news.copy(catchup = "default\thttp://127.0.0.1:$port/catchup.ts?utc={utc}")
        ChannelStore.current = listOf(broken)
        val hourAgo = System.currentTimeMillis() - 3_600_000L
        val p = open(Intent(TestApp.ctx, PlayerActivity::class.java).putExtra("index", 0).putExtra("shift", hourAgo))
        // The fallback link is the one whose URI contains /timeshift/; the copy without a streamId
        // below has no such link.
        assertTrue(p.uri.toString(), TestApp.until(60_000) { p.uri?.contains("/timeshift/") == true })
        // no link left: live, with the app's message
        ChannelStore.current = listOf(broken.copy(streamId = null))
        // The same shift of one hour back, this time with no link to fall back to.
        val q = open(Intent(TestApp.ctx, PlayerActivity::class.java).putExtra("index", 0).putExtra("shift", hourAgo))
        // read the message as live starts: a later message of the live stream may replace it
        var shown = ""
        // Records the toast at the first poll where the live URL plays, because a later message
        // from the live stream may replace it.
        assertTrue(q.uri.toString(), TestApp.until(60_000) { (q.uri == broken.url).also { if (it) shown = q.text(R.id.toast) } })
        assertEquals(tr("Diese Sendung lässt sich gerade nicht aus dem Archiv abspielen"), shown)
    }

    /**
     * The quick menu opens the guide screen and the archive screen; for the archive, the channel
     * is passed along.
     */
    @Test fun opensTheGuideAndTheArchive() {
        val p = open(at("Fenraro News"))
        PlayerActivity.quickMenuAction(p)
        dialogClick(tr("☷  TV-Programm"))
        assertEquals(EpgActivity::class.java.name, shadowOf(p).nextStartedActivity.component!!.className)
        PlayerActivity.quickMenuAction(p)
        dialogClick(tr("Archiv"))
        val a = shadowOf(p).nextStartedActivity
        assertEquals(ArchiveActivity::class.java.name, a.component!!.className)
        // ArchiveActivity receives the channel's URL under EXTRA_CHANNEL.
        assertEquals(channels.first { it.name == "Fenraro News" }.url, a.getStringExtra(ArchiveActivity.EXTRA_CHANNEL))
    }
}
