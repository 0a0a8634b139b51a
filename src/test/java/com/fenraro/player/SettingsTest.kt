/*
 * Tests the settings screen section by section in a portrait phone layout; each test starts from
 * freshObjects, with German labels, one plain profile, no playlists and no channels. A test opens
 * a section by its row label, clicks or types into rows and dialogs, and then checks Store, the
 * intent the screen starts or what another screen shows after the change. The top-level helpers
 * openSettings, dialog, hasDialog, tap, type and freshObjects are internal, so other test classes
 * in the module can use them. HeardTrack stands in for AudioTrack to record each sound's sample
 * count and volume.
 */
package com.fenraro.player

import android.content.Intent
import android.media.AudioTrack
import android.view.View
import android.widget.EditText
import androidx.media3.common.C
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.runBlocking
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList

/** the settings screen as the main screen's menu opens it, with the section [section] chosen from its menu */
internal fun openSettings(section: String? = null): SettingsActivity {
    // Opens the screen with a plain explicit intent, as the main menu does.
    val act = Robolectric.buildActivity(SettingsActivity::class.java, Intent(TestApp.ctx, SettingsActivity::class.java)).setup().get()
    // The section is chosen by clicking its row label.
    if (section != null) TestApp.click(act, section)
    TestApp.settle(300)
    return act
}

/** the dialog shown last, or with [text]: the last one shown that has it */
internal fun dialog(text: String? = null): View = ShadowDialog.getShownDialogs().map { it.window!!.decorView }
    .lastOrNull { text == null || TestApp.find(it, text) != null } ?: ShadowDialog.getLatestDialog().window!!.decorView

/** whether a dialog with [text] was shown */
internal fun hasDialog(text: String) = ShadowDialog.getShownDialogs().any { TestApp.find(it.window!!.decorView, text) != null }

/** clicks what shows [text] under [v] (the view or its nearest clickable parent) */
internal fun tap(v: View, text: String) {
    // Throws with every text under v when nothing shows the text.
    var x: View? = TestApp.find(v, text) ?: error("no \"$text\" in " + TestApp.texts(v))
    // Climbs from the matching text to the nearest clickable ancestor.
    while (x != null && !x.isClickable) x = x.parent as? View
    x!!.performClick(); TestApp.settle(300)
}

/** types [text] into the field with [hint] under [v] (null: the first field) */
internal fun type(v: View, hint: String?, text: String) {
    // Flattens the tree depth-first to its leaf views; ViewGroups themselves are not in the list.
    fun all(x: View): List<View> = if (x is android.view.ViewGroup) (0 until x.childCount).flatMap { all(x.getChildAt(it)) } else listOf(x)
    // A null hint takes the first field; when no field matches, first throws
    // NoSuchElementException.
    all(v).filterIsInstance<EditText>().first { hint == null || it.hint == hint }.setText(text)
}

/** an install's state kept in the app's objects between tests goes: one plain profile, nothing loaded */
internal fun freshObjects() {
    // The tests match German labels, so the language is set first.
    Localizer.setLang("de")
    // Leaves a single profile with id 0, an empty name, the first colour and no kids flag.
    Store.saveProfiles(listOf(Profile(0, "", Store.PROFILE_COLORS[0], false)))
    // Both the stored playlists and the channels held in memory are emptied.
    Store.savePlaylists(emptyList()); ChannelStore.full = emptyList()
}

/** AudioTrack as Robolectric gives it, which also takes the 16-bit samples and tells what was played */
@Implements(AudioTrack::class)
class HeardTrack : ShadowAudioTrack() {
    /**
     * The size of the last 16-bit write, which play then records.
     */
    private var samples = 0
    private var volume = 1f
    /**
     * Takes the place of the native write, reports every sample as written and keeps the count.
     */
    @Implementation protected fun native_write_short(data: ShortArray, off: Int, size: Int, format: Int, blocking: Boolean): Int { samples = size; return size }
    @Implementation fun setVolume(v: Float): Int { volume = v; return AudioTrack.SUCCESS }
    /**
     * Each play records the pair of the last write's size and the current volume.
     */
    @Implementation override fun play() { super.play(); heard.add(samples to volume) }
    companion object {
        /** (samples, volume) of each sound played */
        val heard = CopyOnWriteArrayList<Pair<Int, Float>>()
        /**
         * The sample counts the tests look for in the first value of the pairs in heard.
         */
        const val TICK = 1984; const val SWOOSH = 18522; const val INTRO = 61740
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-port-hdpi")
class SettingsTest {
    /**
     * Resets the shared objects before every test.
     */
    @Before fun fresh() = freshObjects()

    /**
     * All texts in the activity, used to look for messages.
     */
    private fun hud(act: android.app.Activity) = TestApp.texts(act)

    /**
     * Shows that the add form rejects an empty link, then adds an Xtream login and a MAC portal.
     */
    @Test fun playlistsAddFormRefusesAnEmptyFieldAndAddsAnXtreamLogin() {
        TestApp.setUp()
        val act = openSettings("Playlists")
        TestApp.click(act, "Selbst eingeben"); TestApp.settle(300)
        // With the link field empty, the entry is refused and only the playlist from TestApp.setUp
        // remains.
        TestApp.click(act, "Hinzufügen und laden"); TestApp.settle(300)
        assertTrue(hud(act).contains("Bitte einen gültigen Playlist-Link eingeben"))
        assertEquals(1, Store.playlists().size)
        TestApp.click(act, "Xtream-Login"); TestApp.settle(300)
        val root = act.window.decorView
        // Fields are found by their exact hint text.
        type(root, "Server, z. B. http://server:8080", TestApp.provider.base())
        type(root, "Benutzername", "demo"); type(root, "Passwort", "demo123")
        type(root, "TV-Programm-Link (EPG) – freiwillig", TestApp.provider.base() + "/xmltv.php")
        TestApp.click(act, "Hinzufügen und laden"); TestApp.settle(300)
        val added = Store.playlists().last()
        // The Xtream entry is stored with type "XT" together with the user and password typed in.
        assertEquals(listOf("XT", "demo", "demo123"), listOf(added.type, added.user, added.pass))
        assertTrue(added.epg.endsWith("/xmltv.php"))
        assertEquals(added.id, Store.activePlaylistId)
        // Adding a playlist makes it active, marks a reload as needed and closes the screen.
        assertTrue(Store.reloadNeeded && act.isFinishing)
        val again = openSettings("Playlists")
        TestApp.click(again, "Selbst eingeben"); TestApp.settle(300)
        TestApp.click(again, "MAC-Portal"); TestApp.settle(300)
        type(again.window.decorView, "Portal-Adresse, z. B. http://server:8080/c/", TestApp.provider.base() + "/c/")
        type(again.window.decorView, "MAC-Adresse", "00:1a:79:12:34:56")
        TestApp.click(again, "Hinzufügen und laden"); TestApp.settle(300)
        // The MAC address typed in lower case is stored in upper case.
        assertEquals(listOf("MAC", "00:1A:79:12:34:56"), Store.playlists().last().let { listOf(it.type, it.user) })
    }

    /**
     * Tests every playlist, activates and deletes an entry, then shows that the main screen
     * reloads the active one.
     */
    @Test fun playlistsAreTestedActivatedDeletedAndTheMainScreenReloads() {
        val m3u = TestApp.setUp()
        // An entry whose URL the test expects to fail.
        val bad = PlaylistEntry("b", "Kaputt", "M3U", TestApp.provider.base() + "/missing.m3u")
        Store.savePlaylists(listOf(TestApp.m3u(), TestApp.xtream(), bad))
        val act = openSettings("Playlists")
        TestApp.click(act, "Playlists testen")
        assertTrue(TestApp.until { hasDialog("Ergebnis") })
        val result = TestApp.texts(dialog()).joinToString("\n")
        // A working playlist is reported as name · host, then on a new line a check mark with its
        // channel count.
        assertTrue(result, result.contains("Test M3U · 127.0.0.1\n✓  ${m3u.size} Sender"))
        // A failing one gets a cross followed by a message that is not empty.
        assertTrue(result, Regex("Kaputt · 127.0.0.1\n✕  \\S").containsMatchIn(result))
        tap(dialog(), "OK")
        TestApp.click(act, "Kaputt")                 // not active: a click activates it
        assertEquals("b", Store.activePlaylistId)
        var row: View? = TestApp.find(act.window.decorView, "Kaputt")
        // Climbs from the name to the long-clickable row, whose long click offers deletion.
        while (!row!!.isLongClickable) row = row.parent as View
        row.performLongClick(); TestApp.settle(300); tap(dialog(), "Löschen")
        // Only the M3U and Xtream entries, with ids "m" and "x", remain.
        assertEquals(listOf("m", "x"), Store.playlists().map { it.id })
        TestApp.click(act, "Test Xtream")
        Store.reloadNeeded = false
        // The reload row only sets the flag; the reload itself happens on the main screen.
        TestApp.click(act, "Playlist neu laden")
        assertTrue(Store.reloadNeeded)
        // The Xtream playlist is downloaded directly to learn the expected channel URLs in order.
        val xt = runBlocking { PlaylistRepository(TestApp.ctx).download(TestApp.xtream()) }.map { it.url }
        Robolectric.buildActivity(MainActivity::class.java, Intent(act, MainActivity::class.java)).setup()
        // The main screen clears the flag once it has loaded exactly those URLs, in that order.
        assertTrue(TestApp.until { !Store.reloadNeeded && ChannelStore.full.map { it.url } == xt })
    }

    /**
     * Changes to autoplay, the question at start, the preview, the greeting name and the greeting
     * switch must show up in what the start and the UI use.
     */
    @Test fun generalSettingsReachTheStart() {
        val channels = TestApp.setUp(); Store.lastUrl = channels[0].url
        Store.addProfile("Gast", false)
        val act = openSettings("Allgemein")
        TestApp.click(act, "Letzten Sender öffnen")
        // With the last channel set to open, the start intent carries autoplay set to true.
        assertTrue(IntroActivity.nextIntent(act).getBooleanExtra("autoplay", false))
        TestApp.click(act, "Beim Start fragen")
        // With two profiles and the question turned on, the start goes to ProfileActivity.
        assertEquals(ProfileActivity::class.java.name, IntroActivity.nextIntent(act).component!!.className)
        TestApp.click(act, "Kleines Live-Bild rechts beim Durchblättern")
        assertFalse(Store.previewOnBrowse)
        TestApp.click(act, "Ändern  ›"); TestApp.settle(300)
        type(dialog(), null, "Maria"); tap(dialog(), "Speichern")
        // The greeting ends with the new name, and the preview row repeats the same greeting.
        assertTrue(Ui.greeting().endsWith("Maria"))
        assertTrue(TestApp.texts(act).contains(tr("Vorschau: {0}", Ui.greeting())))
        TestApp.click(act, "Begrüßung anzeigen")
        // Turning the greeting off leaves it as an empty string.
        assertEquals("", Ui.greeting())
    }

    /**
     * Accent, season, look and size must each change the values Ui reports.
     */
    @Test fun lookAccentSeasonAndSizeApply() {
        TestApp.setUp()
        val ctl = Robolectric.buildActivity(SettingsActivity::class.java, Intent(TestApp.ctx, SettingsActivity::class.java)).setup()
        TestApp.click(ctl.get(), "Aussehen"); TestApp.settle(300)
        TestApp.click(ctl.get(), "Blau"); TestApp.settle(300)
        // The accent becomes the colour the test pins for blue.
        assertEquals(0xFF0A84FF.toInt(), Ui.accent())
        TestApp.click(ctl.get(), "Tiefsee"); TestApp.settle(300)
        // Choosing a season shows its label in the preview row.
        assertTrue(TestApp.texts(ctl.get()).contains(tr("Vorschau: {0}", Seasons.byKey("ocean").label)))
        TestApp.click(ctl.get(), "Wüste"); TestApp.settle(500)
        assertEquals("desert", Ui.look())
        // The desert look changes Ui.BG as well as Ui.look.
        assertEquals(0xFFEEE5D6.toInt(), Ui.BG)
        TestApp.click(ctl.get(), "Groß"); TestApp.settle(500)
        assertEquals(1f, Ui.sizeFactor(ctl.get()))
        // After the size change, the screen still shows the look section.
        assertTrue(TestApp.texts(ctl.get()).contains("Aussehen"))
    }

    /**
     * The date switch, the 12-hour format and the Dubai zone together must decide what the main
     * screen's clock shows.
     */
    @Test fun clockFollowsFormatAndZoneOnTheMainScreen() {
        TestApp.setUp()
        val act = openSettings("Datum & Uhrzeit")
        TestApp.click(act, "Datum anzeigen")
        TestApp.click(act, "12 Stunden  (8:15 PM)")
        TestApp.click(act, "Ändern  ›"); TestApp.settle(300)
        tap(dialog(), "Dubai")
        // Builds the expected text with the same pattern and zone as the setting.
        val expected = SimpleDateFormat("h:mm a", Locale.US).apply { timeZone = TimeZone.getTimeZone("Asia/Dubai") }.format(Date())
        assertEquals(expected, Ui.clockText())
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(act, MainActivity::class.java)).setup().get()
        // The main screen shows the same clock text.
        assertTrue(TestApp.until { TestApp.texts(main).contains(Ui.clockText()) })
    }

    /**
     * Runs with HeardTrack in place of Robolectric's AudioTrack shadow.
     */
    @Config(shadows = [HeardTrack::class])
    @Test fun soundSwitchesAndVolumePlayTheirPreview() {
        // Settles first and then clears, so sounds from before the test are not counted.
        TestApp.settle(500); HeardTrack.heard.clear()
        val act = openSettings("Töne")
        TestApp.click(act, "Navigations-Tick")
        // The first click turns the tick off.
        assertFalse(Store.soundTick)
        TestApp.click(act, "Navigations-Tick")
        // The second click turns it back on and plays a preview tick.
        assertTrue(TestApp.until(3000) { HeardTrack.heard.any { it.first == HeardTrack.TICK } })
        TestApp.click(act, "5")
        assertEquals(5, Store.volume)
        // Choosing volume 5 stores it and plays the swoosh at volume 0.45f.
        assertTrue(TestApp.until(3000) { HeardTrack.heard.contains(HeardTrack.SWOOSH to 0.45f) })
    }

    /**
     * Turns on stretching, frame rate matching and the hardware playback switch, then opens a
     * channel and checks the resulting player setup.
     */
    @Test fun playbackSettingsReachThePlayer() {
        val channels = TestApp.setUp()
        val act = openSettings("Player")
        TestApp.click(act, "Strecken")
        TestApp.click(act, "Bildfrequenz anpassen")
        TestApp.click(act, "Hardware-Wiedergabe")
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(act, MainActivity::class.java)).setup().get()
        assertTrue(TestApp.until { TestApp.texts(main).contains(channels[0].name) })
        TestApp.click(main, channels[0].name)
        val pa = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        TestApp.settle(300)
        // Stretching gives the player view RESIZE_MODE_FILL.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, pa.findViewById<PlayerView>(R.id.playerView).resizeMode)
        val p = pa.findViewById<PlayerView>(R.id.playerView).player as androidx.media3.exoplayer.ExoPlayer
        // Frame rate matching makes the player change frame rate only when the change is seamless.
        assertEquals(C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_ONLY_IF_SEAMLESS, p.videoChangeFrameRateStrategy)
        // After the hardware playback switch, tunnelling is off in the track selector.
        assertFalse((p.trackSelector as DefaultTrackSelector).parameters.tunnelingEnabled)
        pa.finish()
    }

    /**
     * Hidden channels and groups come back from the settings, and a group locked for kids is
     * missing in a kids profile.
     */
    @Test fun hiddenComeBackAndALockedGroupLeavesTheKidsProfile() {
        val channels = TestApp.setUp()
        val g = channels.first().group
        Store.hiddenGroups = setOf(g); Store.hiddenChannels = setOf(channels.last().url)
        // A hidden group is missing from ChannelStore.all.
        assertFalse(ChannelStore.all.any { it.group == g })
        val act = openSettings("Playlists")
        TestApp.click(act, "Ausgeblendete Sender & Kategorien"); TestApp.settle(300)
        // The dialog names the group through Localizer, inside the same tr pattern.
        tap(dialog(), tr("Kategorie: {0}", Localizer.group(g)))
        assertTrue(Store.hiddenGroups.isEmpty() && ChannelStore.all.any { it.group == g })
        tap(dialog(), "Alles wieder einblenden")
        // Showing everything again also clears the hidden channels.
        assertTrue(Store.hiddenChannels.isEmpty())
        Store.pin = "1234"
        TestApp.click(act, "Profile & Kinder")
        TestApp.click(act, "PIN eingeben"); TestApp.settle(300)
        "1234".forEach { tap(dialog(), it.toString()) }
        // The lock list opens only after the PIN is entered.
        TestApp.click(act, "Kategorien für Kinder sperren"); TestApp.settle(300)
        TestApp.click(act, Localizer.group(g))
        assertEquals(setOf(g), Store.lockedGroups)
        Store.profile = Store.addProfile("Kinder", true).id
        // In a new kids profile, the locked group is missing while other channels remain.
        assertTrue(ChannelStore.all.isNotEmpty() && ChannelStore.all.none { it.group == g })
    }

    /**
     * Moves a group and a channel to the top, hides the group, then shows that the reset brings
     * back the playlist order for this profile and for another one.
     */
    @Test fun sortMovesAndHidesAndTheResetBringsBackThePlaylistOrderForEveryProfile() {
        val channels = TestApp.setUp()
        // The group order before any change.
        val original = ChannelStore.orderedGroups(channels.map { it.group }.distinct())
        val settings = openSettings("Ordnen")
        TestApp.click(settings, "Öffnen  ›")
        val next = shadowOf(settings).nextStartedActivity
        val sort = Robolectric.buildActivity(SortActivity::class.java, next).setup().get()
        TestApp.settle(500)
        val second = original[1]
        TestApp.click(sort, Localizer.group(second)); TestApp.settle(300)
        // The ⤒ button moves the selected group to the top.
        TestApp.click(sort, "⤒"); TestApp.settle(300)
        assertEquals(second, ChannelStore.orderedGroups(original)[0])
        val inGroup = channels.filter { it.group == second }
        var row: View = TestApp.find(sort.window.decorView, inGroup[1].name)!!
        // Climbs to the list's direct child, the row, so that tap only finds the ⤒ in that row.
        while (row.parent !is androidx.recyclerview.widget.RecyclerView) row = row.parent as View
        tap(row, "⤒")
        // The order within a group is stored under "g:" followed by the group name.
        assertEquals(inGroup[1].url, Store.order("g:$second").first())
        TestApp.screenshot(sort, "sort")
        TestApp.click(sort, "◉"); TestApp.settle(300)
        // ◉ hides the selected group.
        assertEquals(setOf(second), Store.hiddenGroups)
        // another profile keeps an order of its own
        val other = Store.addProfile("Gast", false).id
        // Gives the other profile the reversed order, then switches back to profile 0.
        Store.profile = other; Store.groupOrder = original.reversed(); Store.profile = 0
        TestApp.click(settings, "Zurücksetzen")
        assertEquals(original, ChannelStore.orderedGroups(original))
        // The reset also removes the saved order within the group.
        assertTrue(Store.order("g:$second").isEmpty())
        Store.profile = other
        // The other profile is back to the playlist order too.
        assertEquals(original, ChannelStore.orderedGroups(original))
    }

    /**
     * Creating a profile turns on the question at start, and setting the PIN protects the section.
     */
    @Test fun profilesAndPinFromSettings() {
        TestApp.setUp()
        val act = openSettings("Profile & Kinder")
        TestApp.click(act, "Neues Profil anlegen"); TestApp.settle(300)
        type(dialog(), null, "Maria"); tap(dialog(), "Anlegen")
        // Adding a profile here also sets askProfile.
        assertTrue(Store.profiles().any { it.name == "Maria" } && Store.askProfile)
        // So the start goes to ProfileActivity.
        assertEquals(ProfileActivity::class.java.name, IntroActivity.nextIntent(act).component!!.className)
        TestApp.click(act, "Festlegen"); TestApp.settle(300)
        "1234".forEach { tap(dialog(), it.toString()) }
        "1234".forEach { tap(dialog(), it.toString()) }
        // The PIN was entered twice on the pad to set it.
        assertEquals("1234", Store.pin)
        val again = openSettings("Profile & Kinder")
        // A newly opened settings screen shows the section as protected.
        assertTrue(TestApp.texts(again).contains("Das Kinderprofil ist geschützt"))
    }

    /**
     * Walks through the update switch, the update address, the plan and the system rows: clearing
     * the cache, deleting reports, choosing the language and showing the intro again.
     */
    @Test fun updatesPlanAndSystemRows() {
        TestApp.setUp()
        val act = openSettings("Updates")
        TestApp.click(act, "Beim Start nach Updates suchen")
        // The first click turns the check for updates at start off.
        assertFalse(Store.autoUpdate)
        TestApp.click(act, "Erweitert"); TestApp.settle(300)
        TestApp.click(act, "Update-Adresse"); TestApp.settle(300)
        type(dialog(), null, "http://127.0.0.1:9/version.json"); tap(dialog(), "Speichern")
        assertEquals("http://127.0.0.1:9/version.json", Store.updateUrl)
        TestApp.click(act, "Dein Plan")
        // The plan row shows License.planText().
        assertTrue(TestApp.texts(act).contains(License.planText()))
        TestApp.click(act, "Abo oder Lifetime ansehen")
        assertEquals(PaywallActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        // A crash file is written first, so that deleting the reports has something to remove.
        java.io.File(TestApp.ctx.filesDir, "crashes").apply { mkdirs() }.resolve("crash_1.txt").writeText("x")
        TestApp.click(act, "System"); TestApp.settle(500)
        TestApp.screenshot(act, "settings")
        assertTrue(TestApp.texts(act).contains("Fenraro IPTV Player · Version 3.1"))
        TestApp.click(act, "Zwischenspeicher leeren")
        // The cache is cleared asynchronously, so the test waits up to five seconds for the
        // message.
        assertTrue(TestApp.until(5000) { hud(act).contains("Zwischenspeicher geleert") })
        TestApp.click(act, "Berichte löschen")
        // Deleting the reports leaves CrashLog with no files.
        assertTrue(CrashLog.files().isEmpty())
        TestApp.click(act, "Sprache der App")
        assertEquals(LanguageActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        TestApp.click(act, "Intro noch einmal zeigen")
        assertEquals(IntroActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        // Showing the intro again starts IntroActivity and closes the settings screen.
        assertTrue(act.isFinishing)
    }
}
