/*
 * Drives the first-run screens as real activities under Robolectric, on a phone layout and, in one
 * test, on a TV layout. It covers choosing the language, adding the first playlist by hand,
 * receiving one from a phone or through the pairing stub, and carrying a backup to a fresh
 * install. Screens are read and clicked by their visible texts through TestApp helpers; started()
 * follows the screens the app opens, answer() handles its dialogs, and http() talks to the local
 * servers the screens announce. Three flows end in mainShowsChannels.
 */
package com.fenraro.player

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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
import pairing.PairingServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** The first run — language, the first playlist (by hand, from a phone, by pairing) and backup. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-port-hdpi")
class FirstRunTest {
    private val ctx get() = TestApp.ctx
    private val provider get() = TestApp.provider

    /** a fresh install: nothing chosen, nothing stored (the app's caches live as long as the test JVM) */
    @Before fun fresh() {
        // Only the language, playlists and channels are reset here, not other preferences; the
        // backup test clears the preferences itself before calling this again.
        Localizer.setLang("de"); Store.savePlaylists(emptyList()); ChannelStore.full = emptyList()
    }

    private fun setup(intent: Intent = Intent(ctx, SetupActivity::class.java)) =
        Robolectric.buildActivity(SetupActivity::class.java, intent).setup()

    /** the next screen the app starts that is [cls] (earlier ones are passed over) */
    private fun started(cls: Class<*>): Intent {
        // found is captured by the polling lambda, so the match outlives the wait. Each poll
        // drains the application's queue up to the match, and generateSequence stops at the first
        // null.
        var found: Intent? = null
        assertTrue("no ${cls.simpleName} started", TestApp.until {
            found = generateSequence { shadowOf(ctx as android.app.Application).nextStartedActivity }
                .firstOrNull { it.component?.className == cls.name }; found != null
        })
        return found!!
    }

    /**
     * Only the newest dialog counts, and only while it shows; otherwise null.
     */
    private fun dialog(): View? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView

    /** waits for the app's dialog titled [title] and presses [button] */
    private fun answer(title: String, button: String) {
        assertTrue("no dialog \"$title\"", TestApp.until { dialog()?.let { title in TestApp.texts(it) } == true })
        var v = TestApp.find(dialog()!!, button)
        // The button's text may sit in a child that is not clickable, so parents are walked up to
        // the first clickable view; 300 ms of settling follows the click.
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick(); TestApp.settle(300)
    }

    private fun type(a: Activity, hint: String, text: String) {
        fun edit(v: View): EditText? = if (v is EditText && v.hint?.toString() == hint) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(a.window.decorView)!!.setText(text)
    }

    private fun http(url: String, form: String? = null): String {
        val c = URL(url).openConnection() as HttpURLConnection
        // Setting doOutput makes the request a POST with the form as its body. An error status
        // makes inputStream throw, which the backup test relies on.
        if (form != null) { c.doOutput = true; c.outputStream.use { it.write(form.toByteArray()) } }
        return c.inputStream.bufferedReader().use { it.readText() }
    }
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
    /**
     * For each tag, compares how often it opens (as <p> or, with attributes, as <p ...) with how
     * often it closes. split gives one more piece than there are matches on both sides, e.g. one
     * <p> and one </p> give 2 and 2.
     */
    private fun balanced(html: String) = listOf("h1", "p", "a").all { html.split("<$it>", "<$it ").size == html.split("</$it>").size }

    /** on the main screen the stored playlist's channels are shown; the screen is then closed and its loads end */
    private fun mainShowsChannels() {
        val main = Robolectric.buildActivity(MainActivity::class.java, started(MainActivity::class.java)).setup()
        assertTrue(TestApp.until { ChannelStore.full.isNotEmpty() && ChannelStore.full.first().name in TestApp.texts(main.get()) })
        main.pause().stop().destroy(); TestApp.settle(2000)
    }

    @Test fun choosesTheLanguage() {
        val lang = Robolectric.buildActivity(LanguageActivity::class.java,
            Intent(ctx, LanguageActivity::class.java).putExtra(LanguageActivity.EXTRA_FIRST, true)).setup().get()
        TestApp.settle(600); TestApp.screenshot(lang, "language-phone")
        // The click stores en, and the screen it starts already shows English texts.
        TestApp.click(lang, "English")
        assertEquals("en", Store.language)
        val next = setup(started(SetupActivity::class.java)).get()
        TestApp.settle(600); TestApp.screenshot(next, "setup-phone")
        assertTrue(TestApp.texts(next).containsAll(listOf("Welcome to Fenraro", "Enter manually")))
    }

    @Test @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    fun theFirstScreensOnTv() {
        val lang = Robolectric.buildActivity(LanguageActivity::class.java,
            Intent(ctx, LanguageActivity::class.java).putExtra(LanguageActivity.EXTRA_FIRST, true)).setup().get()
        TestApp.settle(600); TestApp.screenshot(lang, "language-tv")
        // On TV, the second value of each LANGS pair must be on screen at once.
        assertTrue(TestApp.texts(lang).containsAll(Localizer.LANGS.map { it.second }))
        // Opened without choosing a language, so the texts stay German.
        val s = setup().get()
        TestApp.settle(600); TestApp.screenshot(s, "setup-tv")
        assertTrue(TestApp.texts(s).containsAll(listOf("Willkommen bei Fenraro", "Vom Anbieter einrichten lassen")))
    }

    @Test fun addsTheFirstPlaylistByHand() {
        val s = setup()
        TestApp.click(s.get(), "Selbst eingeben")
        val form = Robolectric.buildActivity(SettingsActivity::class.java, started(SettingsActivity::class.java)).setup().get()
        // A malformed link leaves the form open with an error and stores nothing.
        type(form, "Playlist-Link, beginnt mit http://", "htp:/playlist")
        TestApp.click(form, "Hinzufügen und laden")
        assertTrue(TestApp.texts(form).contains("Bitte einen gültigen Playlist-Link eingeben"))
        assertTrue(Store.playlists().isEmpty())
        TestApp.click(form, "Xtream-Login")
        type(form, "Server, z. B. http://server:8080", provider.base())
        type(form, "Benutzername", "demo"); type(form, "Passwort", "demo123")
        TestApp.click(form, "Hinzufügen und laden")
        assertTrue(form.isFinishing)
        // Pausing and resuming the setup screen replays what happens when the form on top of it
        // closes.
        s.pause().resume()
        assertEquals("XT", Store.activePlaylist()!!.type)
        mainShowsChannels()
    }

    @Test fun receivesAPlaylistFromAPhone() {
        val s = setup().get()
        TestApp.click(s, "Per Handy übertragen")
        // The port is whatever follows the last colon of the shown link, e.g. a link ending in
        // :8123 gives 8123.
        val port = TestApp.texts(s).first { it.startsWith("http://") }.substringAfterLast(':')
        val page = http("http://127.0.0.1:$port/")
        assertTrue(page.contains("name=\"url\"") && balanced(page))
        // an M3U file in a single-byte charset arrives whole; declined, it is deleted
        val file = "#EXTM3U\n" + (1..3000).joinToString("") { "#EXTINF:-1,Télé à Genève $it\nhttp://h/$it.ts\n" }
        val up = URL("http://127.0.0.1:$port/upload?plname=Datei").openConnection() as HttpURLConnection
        up.doOutput = true; up.outputStream.use { it.write(file.toByteArray(Charsets.ISO_8859_1)) }
        assertTrue(up.inputStream.bufferedReader().readText().contains("Fertig!"))
        // The upload is looked for among appDir's files with 36-character names that contain the
        // first entry's link.
        fun stored() = Store.appDir.listFiles()!!.filter { it.name.length == 36 && it.readText().contains("http://h/1.ts") }
        assertTrue(stored().single().readText().endsWith("http://h/3000.ts\n"))
        answer("Playlist übernehmen?", "Ablehnen")
        assertTrue(stored().isEmpty())
        // Posts the form as the phone's browser would; plname becomes the playlist name checked
        // below.
        val done = http("http://127.0.0.1:$port/", "name=Mika&plname=Handy&type=M3U&url=" + enc(provider.base() + "/playlist.m3u"))
        assertTrue(done.contains("Fertig!") && balanced(done))
        answer("Playlist übernehmen?", "Übernehmen")
        assertEquals("Handy", Store.activePlaylist()!!.name)
        TestApp.click(s, "Los geht's")
        mainShowsChannels()
    }

    @Test fun receivesAPlaylistThroughThePairingService() {
        val pairing = PairingServer.start(0).apply { mapHost(URL(FenraroLink.BASE).host) }
        val s = setup().get()
        TestApp.click(s, "Vom Anbieter einrichten lassen")
        assertTrue(TestApp.until { TestApp.texts(s).any { it.startsWith("Gerätecode für deinen Anbieter:") } })
        TestApp.click(s, "Selbst ausfüllen")
        // Drains the activity's started intents up to the first VIEW intent, whose data is the
        // pairing link.
        val link = generateSequence { shadowOf(s).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }.dataString!!
        assertTrue(link.startsWith(FenraroLink.BASE + "/p/"))
        // Opening the link, as the phone would, makes the setup screen report that the form was
        // opened.
        http(link)
        assertTrue(TestApp.until { TestApp.texts(s).any { it.contains("Formular wurde geöffnet") } })
        // Submits a portal entry with the MAC address as its user, as a phone filling in the form
        // would.
        pairing.phone(link, """{"name":"Portal","type":"MAC","url":"${provider.base()}/c/","user":"00:1A:79:12:34:56"}""")
        answer("Playlist übernehmen?", "Übernehmen")
        assertEquals("00:1A:79:12:34:56", Store.activePlaylist()!!.user)
        TestApp.click(s, "Los geht's")
        mainShowsChannels()
        pairing.stop()
    }

    /** without the device's key (no ECDH) the result is sealed with the link's own key */
    @Test fun aResultSealedWithTheLinksKey() {
        val pairing = PairingServer.start(0).apply { mapHost(URL(FenraroLink.BASE).host) }
        val session = FenraroLink.newSession()
        pairing.phone(session.url, """{"type":"M3U","url":"${provider.base()}/playlist.m3u"}""")
        val r = runBlocking { FenraroLink.poll(session) }
        assertEquals(provider.base() + "/playlist.m3u", (r as FenraroLink.Poll.Done).result.entry.url)
        pairing.stop()
    }

    @Test fun takesABackupAndRestoresItOnAFreshInstall() {
        // resumeLast is set so that, after the restore, the test can show that settings travel
        // with the playlists.
        TestApp.setUp(TestApp.xtream()); Store.resumeLast = true
        // taken through the backup page that Settings opens
        val from = setup(Intent(ctx, SetupActivity::class.java).putExtra(SetupActivity.EXTRA_MODE, SetupActivity.PANEL_BACKUP)).get()
        val shown = TestApp.texts(from).first { it.startsWith("http://") }
        val url = "http://127.0.0.1:" + shown.substringAfterLast(':').substringBefore('/')
        val key = "?k=" + shown.substringAfter("?k=")
        assertTrue(balanced(http("$url/$key")))
        // another device on the network, without the shown link's key, gets nothing
        assertTrue(runCatching { http("$url/backup.json") }.isFailure)
        val backup = http("$url/backup.json$key")
        from.finish()
        // a fresh install restores it from the setup screen
        ctx.getSharedPreferences("fenraro", 0).edit().clear().commit(); fresh()
        val s = setup().get()
        TestApp.click(s, "Backup per Handy")
        // Keeps the shown key on the restore path: a shown ...:8123/?k=abc turns into
        // ...:8123/restore?k=abc.
        val to = "http://127.0.0.1:" + TestApp.texts(s).first { it.startsWith("http://") }.substringAfterLast(':').replace("/?", "/restore?")
        // JSON with only a playlists list is refused, both in the reply and on the screen, and
        // nothing is stored.
        assertTrue(http(to, "data=" + enc("{\"playlists\":[]}")).contains("kein gültiges Fenraro-Backup"))
        assertTrue(TestApp.until { TestApp.texts(s).contains("Die Datei ist kein gültiges Fenraro-Backup.") })
        assertTrue(Store.playlists().isEmpty())
        assertTrue(http(to, "data=" + enc(backup)).contains("Backup eingespielt"))
        // Neu starten leads to IntroActivity; the playlists and resumeLast then come from the
        // backup.
        answer("Backup eingespielt ✓", "Neu starten")
        started(IntroActivity::class.java)
        assertEquals(listOf("Test Xtream"), Store.playlists().map { it.name })
        assertTrue(Store.resumeLast)
    }
}
