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
            assertEquals(e.type, list.map { it.url }, PlaylistRepository(ctx).loadCached(e)!!.map { it.url })
        }
        try {
            PlaylistRepository(ctx).download(xt.copy(id = "bad", pass = "wrong")); fail()
        } catch (ex: java.io.IOException) {
            assertEquals("Benutzername oder Passwort falsch", ex.message)
        }
    }

    @Test fun guideComesFromXmltvXtreamAndPortal() = runBlocking {
        for (e in listOf(m3u, xt, mac)) {
            val ch = use(e).first { it.name == "Fenraro News" }
            val progs = Epg.load(ch, full = true, force = true)
            assertTrue(e.type, progs.size > 3)
            val (now, next) = Epg.nowNext(progs)
            val t = System.currentTimeMillis()
            assertTrue(e.type, now!!.start <= t && t < now.end)
            assertEquals(e.type, now.end, next!!.start)
        }
    }

    @Test fun catchUpLinksAndPortalStreams() = runBlocking {
        val hourAgo = System.currentTimeMillis() - 3_600_000L
        val xtNews = use(xt).first { it.name == "Fenraro News" }
        assertTrue(Streams.canArchive(xtNews))
        assertTrue(Streams.archiveUrls(xtNews, hourAgo).any { it.contains("/timeshift/") })

        val m3uList = use(m3u)
        val shift = m3uList.first { it.name == "Fenraro News" }
        assertTrue(Streams.archiveUrls(shift, hourAgo).first().contains("utc=" + hourAgo / 1000))
        val template = m3uList.first { it.name == "Sport Arena" }
        assertTrue(Streams.archiveUrls(template, hourAgo).first().contains("start=" + hourAgo / 1000))

        val portal = use(mac)
        val live = portal.first { it.name == "Fenraro News" }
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
        assertEquals(server.base() + "/movie/demo/demo123/${films[0].id}.${films[0].ext}", Vod.movieUrl(films[0]))
        val show = Vod.list(true).single()
        val eps = Vod.info(show)!!.episodes
        assertEquals(setOf(1, 2), eps.map { it.season }.toSet())
        assertTrue(Vod.episodeUrl(eps[0])!!.startsWith(server.base() + "/series/demo/demo123/"))
    }

    @Test fun backupCarriesPlaylistsAndSettingsButNotTheLicenceState() {
        Store.savePlaylists(listOf(xt)); Store.activePlaylistId = xt.id
        Store.clock24 = false; Store.ownsLifetime = true
        val json = Store.exportBackup()
        assertFalse(json.contains("own_lifetime"))
        ctx.getSharedPreferences("fenraro", Context.MODE_PRIVATE).edit().clear().commit()
        Store.init(ctx)
        assertTrue(Store.importBackup(json))
        assertEquals(listOf(xt), Store.playlists()); assertFalse(Store.clock24); assertFalse(Store.ownsLifetime)
        assertFalse(Store.importBackup("{\"app\":\"other\"}"))
    }
}
