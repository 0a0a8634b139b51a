/*
 * Checks the data layer without network. It covers M3U text turned into channels and header
 * metadata, and playlists kept encrypted in shared preferences and read back after a new
 * Store.init. It also covers the views ChannelStore derives from full together with Store's
 * favourites, hidden sets, locks, ordering and profile.
 */
package com.fenraro.player

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.content.Context

/** The app's core: M3U parsing, encrypted playlists, the channel list's views. */
@RunWith(RobolectricTestRunner::class)
class CoreTest {
    private val ctx: Context get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        Store.init(ctx)
        Localizer.setLang("de")
    }

    @Test fun m3uTextBecomesChannels() {
        val meta = M3uMeta()
        val text = """
            #EXTM3U url-tvg="http://epg.example/guide.xml"
            #EXTINF:-1 tvg-id="news.de" tvg-logo="http://img/n.png" group-title="News" catchup="shift" catchup-days="3",News One
            #EXTVLCOPT:http-user-agent=Agent/1
            http://host/live/u/p/101.ts
            #EXTINF:-1 group-title="Filme",A Film
            http://host/movie/u/p/7.mp4
            #EXTINF:-1 tvg-name="Melody",
            http://host/radio.mp3
        """.trimIndent()
        // skipVod drops the film entry, leaving two channels. The last entry has an empty title
        // after the comma and takes its name from tvg-name.
        val list = M3uParser.parse(text.lineSequence(), skipVod = true, meta = meta)
        assertEquals(listOf("News One", "Melody"), list.map { it.name })
        val news = list[0]
        // streamId is read from the link's last segment, so 101.ts gives 101; catchup holds the
        // mode followed by a tab.
        assertEquals(1, news.num); assertEquals("News", news.group); assertEquals("news.de", news.epgId)
        assertEquals("http://img/n.png", news.logo); assertEquals(101, news.streamId)
        assertTrue(news.archive); assertEquals(3, news.archiveDays); assertEquals("shift\t", news.catchup)
        // An entry without group-title falls into Sonstige.
        assertEquals("Sonstige", list[1].group)
        // The header's url-tvg and the EXTVLCOPT user agent go into meta, not onto a channel.
        assertEquals("http://epg.example/guide.xml", meta.epg); assertEquals("Agent/1", meta.agent)
    }

    @Test fun playlistsAreStoredEncryptedAndReadBack() {
        val e = PlaylistEntry("a", "Mine", "XT", "http://srv:8080", "user1", "secret-pass")
        Store.savePlaylists(listOf(e))
        // Read straight from the preferences to prove the password is not stored as plain text.
        val raw = ctx.getSharedPreferences("fenraro", Context.MODE_PRIVATE).getString("playlists_enc", "")!!
        assertFalse(raw.contains("secret-pass"))
        Store.init(ctx)   // a fresh start reads them back
        assertEquals(listOf(e), Store.playlists())
        // Changing the last four characters of the stored text makes decrypt return null instead
        // of other text.
        assertNull(Crypto.decrypt(raw.dropLast(4) + "AAAA"))
    }

    /**
     * Links derive from num, so each channel's url is unique; favourites and hidden channels are
     * keyed by url.
     */
    private fun ch(num: Int, name: String, group: String) = Channel(num, name, "http://h/$num.ts", null, group)

    @Test fun channelStoreViews() {
        val a = ch(1, "Alpha News", "News"); val b = ch(2, "Beta News", "News")
        val s = ch(3, "Sport One", "Sport"); val x = ch(4, "Night", "XXX Adult"); val r = ch(5, "Melody", "Radio")
        ChannelStore.full = listOf(a, b, s, x, r)
        // Only the Radio-group channel counts as radio. Search ignores case, so "sport" finds
        // Sport One.
        assertEquals(listOf(a, b, s, x), ChannelStore.tv); assertEquals(listOf(r), ChannelStore.radio)
        assertEquals(listOf(a, b), ChannelStore.inGroup("News"))
        assertEquals(listOf(s), ChannelStore.search("sport"))

        Store.toggleFav(s.url)
        assertEquals(listOf(s), ChannelStore.favorites())

        // Int.MIN_VALUE as the target puts b at the top of its group; moveGroup by -1 lifts Sport
        // one place above News.
        ChannelStore.move(b, "g:News", ChannelStore.inGroup("News"), Int.MIN_VALUE)
        assertEquals(listOf(b, a), ChannelStore.inGroup("News"))
        ChannelStore.moveGroup("Sport", listOf("News", "Sport"), -1)
        assertEquals(listOf("Sport", "News"), ChannelStore.orderedGroups(listOf("News", "Sport")))

        // Hiding Sport and channel a leaves b and x on TV, and changing either hidden set raises
        // version.
        val v = ChannelStore.version
        Store.hiddenGroups = setOf("Sport"); Store.hiddenChannels = setOf(a.url)
        assertTrue(ChannelStore.version > v)
        assertEquals(listOf(b, x), ChannelStore.tv)
        // Reset so that the kids check below starts with every channel visible.
        Store.hiddenGroups = emptySet(); Store.hiddenChannels = emptySet()

        // a kids profile doesn't see a locked group, nor one an adult word marks
        Store.lockedGroups = setOf("Sport")
        val kids = Store.addProfile("Kleine", kids = true)
        Store.profile = kids.id
        assertEquals(listOf(a, b), ChannelStore.tv)
        assertTrue(ChannelStore.favorites().isEmpty())   // favourites follow the profile
        // Back on profile 0, the favourite set there is still intact.
        Store.profile = 0
        assertEquals(listOf(s), ChannelStore.favorites())
    }
}
