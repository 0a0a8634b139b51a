/*
 * Runs the app's network paths against the provider stub that TestApp holds. use() stores one
 * entry as the only and active playlist, downloads it and sets ChannelStore.full, so the guide,
 * stream and VOD calls after it read that playlist. Caches are cleared after each test. Two edge
 * cases get a throwaway loopback server of their own: an https link that only speaks plain http,
 * and an XMLTV file whose times lack seconds.
 */
package com.fenraro.player

import android.content.Context
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.sun.net.httpserver.HttpServer
import java.io.DataInputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import java.text.SimpleDateFormat
import java.util.Locale

/** Playlists, guide, catch-up, VOD and backup against the provider replacement in stubs/. */
@RunWith(RobolectricTestRunner::class)
class DataTest {
    private val server = TestApp.provider
    private val ctx: Context get() = TestApp.ctx
    private val m3u get() = TestApp.m3u()
    private val xt get() = TestApp.xtream()
    private val mac get() = TestApp.portal()

    @Before fun setUp() { Store.init(ctx); Localizer.setLang("de") }
    @After fun tearDown() { Epg.clear(); XmlTv.clear(); Vod.clear() }

    private fun use(e: PlaylistEntry): List<Channel> = runBlocking {
        Store.savePlaylists(listOf(e)); Store.activePlaylistId = e.id
        PlaylistRepository(ctx).download(e).also { ChannelStore.full = it }
    }

    @Test fun eachPlaylistKindLoadsIntoChannels() = runBlocking {
        for (e in listOf(m3u, xt, mac)) {
            val list = use(e)
            assertTrue(e.type, list.any { it.name == "Fenraro News" && it.group == "News" })
            assertTrue(e.type, list.any { it.isRadio })
            // The download also left a cache that loadCached reads back with the same links in the
            // same order.
            assertEquals(e.type, list.map { it.url }, PlaylistRepository(ctx).loadCached(e)!!.map { it.url })
        }
        try {
            // The XT entry with a wrong password must throw an IOException; fail() runs only if
            // none comes.
            PlaylistRepository(ctx).download(xt.copy(id = "bad", pass = "wrong")); fail()
        } catch (ex: java.io.IOException) {
            assertEquals("Benutzername oder Passwort falsch", ex.message)
        }
        // a link whose https fails its handshake is not fetched again over plain http, which this server answers
        val mixed = ServerSocket(0)
        // Accepts connections one by one until closed. runCatching swallows the error accept
        // throws once the socket is closed, which ends the loop.
        thread(isDaemon = true) { while (!mixed.isClosed) runCatching { mixed.accept().use { s ->
            val i = DataInputStream(s.getInputStream())
            // A first byte of 0x16 opens a TLS handshake record. The next two bytes are skipped,
            // the two after give the length of the body read in full, and plain HTTP text is sent
            // back, so the handshake fails. Anything else is read up to the blank line and
            // answered with a one-channel M3U.
            if (i.read() == 0x16) { i.skipNBytes(2); i.readFully(ByteArray(i.readUnsignedShort())); s.getOutputStream().write("HTTP/1.1 400 Bad Request\r\n\r\n".toByteArray()) }
            else { while (i.readLine().orEmpty().isNotEmpty()) {}; s.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n#EXTM3U\n#EXTINF:-1,A\nhttp://h/1.ts\n".toByteArray()) }
        } } }
        try {
            PlaylistRepository(ctx).download(m3u.copy(id = "tls", url = "https://127.0.0.1:${mixed.localPort}/playlist.m3u")); fail()
        } catch (ex: java.io.IOException) {
            assertEquals("Verbindungsproblem (http/https). Der Link sollte mit http:// beginnen.", ex.message)
        }
        mixed.close()
    }

    @Test fun guideComesFromXmltvXtreamAndPortal() = runBlocking {
        for (e in listOf(m3u, xt, mac)) {
            val ch = use(e).first { it.name == "Fenraro News" }
            // Each source must give more than three programmes: a current one that spans the
            // present moment, and a next one that starts exactly when it ends.
            val progs = Epg.load(ch, full = true, force = true)
            assertTrue(e.type, progs.size > 3)
            val (now, next) = Epg.nowNext(progs)
            val t = System.currentTimeMillis()
            assertTrue(e.type, now!!.start <= t && t < now.end)
            assertEquals(e.type, now.end, next!!.start)
        }
        // an XMLTV guide whose times have no seconds and a space before the offset
        val t = System.currentTimeMillis() / 60_000 * 60_000
        // t was rounded down to whole minutes because this format has no seconds. For example,
        // 12:34:56.789 becomes 12:34:00.000, so the start and stop written here parse back to
        // exactly t minus and plus ten minutes.
        val at = SimpleDateFormat("yyyyMMddHHmm Z", Locale.US)
        val xml = "<tv><programme start=\"${at.format(t - 600_000)}\" stop=\"${at.format(t + 600_000)}\" channel=\"news.fen\"><title>Jetzt</title></programme></tv>"
        val guide = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/guide.xml") { x -> x.sendResponseHeaders(200, 0); x.responseBody.use { it.write(xml.toByteArray()) } }; start()
        }
        // Only the guide link changes: the channels still come from the stub's playlist and the
        // programme from this server.
        val ch = use(m3u.copy(id = "minutes", epg = "http://127.0.0.1:${guide.address.port}/guide.xml")).first { it.name == "Fenraro News" }
        // Cleared so that the guide cached by the loop above does not answer.
        Epg.clear()
        val now = Epg.nowNext(Epg.load(ch, full = true, force = true)).first!!
        guide.stop(0)
        assertEquals(listOf("Jetzt", t - 600_000, t + 600_000), listOf(now.title, now.start, now.end))
    }

    @Test fun catchUpLinksAndPortalStreams() = runBlocking {
        val hourAgo = System.currentTimeMillis() - 3_600_000L
        val xtNews = use(xt).first { it.name == "Fenraro News" }
        assertTrue(Streams.canArchive(xtNews))
        assertTrue(Streams.archiveUrls(xtNews, hourAgo).any { it.contains("/timeshift/") })

        val m3uList = use(m3u)
        val shift = m3uList.first { it.name == "Fenraro News" }
        // Catch-up links carry the start in seconds, i.e. one hour ago in milliseconds divided by
        // 1000. It appears as utc= for the shift channel and start= for the template channel.
        assertTrue(Streams.archiveUrls(shift, hourAgo).first().contains("utc=" + hourAgo / 1000))
        val template = m3uList.first { it.name == "Sport Arena" }
        assertTrue(Streams.archiveUrls(template, hourAgo).first().contains("start=" + hourAgo / 1000))

        val portal = use(mac)
        val live = portal.first { it.name == "Fenraro News" }
        // needsResolve is true for the portal link, and resolve turns it into the stub's live.php
        // link.
        assertTrue(Streams.needsResolve(live.url))
        assertTrue(Streams.resolve(live.url).startsWith(server.base() + "/play/live.php"))
        Epg.load(live, full = true, force = true)
        assertTrue(Streams.archiveUrls(live, hourAgo).single().contains("/play/archive.php"))
    }

    @Test fun filmsAndSeries() = runBlocking {
        use(xt)
        assertTrue(Vod.available())
        val films = Vod.list(false)
        assertTrue(films.size >= 3 && Vod.categories(false).size >= 2)
        // A film link is the base, movie, the entry's user and password, then the id and
        // extension.
        assertEquals(server.base() + "/movie/demo/demo123/${films[0].id}.${films[0].ext}", Vod.movieUrl(films[0]))
        // The stub serves exactly one series, whose episodes span seasons 1 and 2.
        val show = Vod.list(true).single()
        val eps = Vod.info(show)!!.episodes
        assertEquals(setOf(1, 2), eps.map { it.season }.toSet())
        assertTrue(Vod.episodeUrl(eps[0])!!.startsWith(server.base() + "/series/demo/demo123/"))
    }

    @Test fun backupCarriesPlaylistsAndSettingsButNotTheLicenceState() {
        Store.savePlaylists(listOf(xt)); Store.activePlaylistId = xt.id
        // ownsLifetime is true when the backup is made but false after restoring it, because the
        // own_lifetime key is left out of the export.
        Store.clock24 = false; Store.ownsLifetime = true
        val json = Store.exportBackup()
        assertFalse(json.contains("own_lifetime"))
        // Wipes the preferences and reinitialises Store, as on a fresh install.
        ctx.getSharedPreferences("fenraro", Context.MODE_PRIVATE).edit().clear().commit()
        Store.init(ctx)
        assertTrue(Store.importBackup(json))
        assertEquals(listOf(xt), Store.playlists()); assertFalse(Store.clock24); assertFalse(Store.ownsLifetime)
        // JSON whose app field names another app is refused.
        assertFalse(Store.importBackup("{\"app\":\"other\"}"))
    }
}
