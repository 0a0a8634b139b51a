/*
 * Robolectric tests for three features: the guide screen opened from the main screen, programme
 * reminders, and the player's sleep timer. All run in a TV landscape configuration. Each test
 * starts from the channel list returned by TestApp.setUp. The helpers read the guide's private
 * programme column by reflection and locate a programme row by the order of its texts (time,
 * title, line). To act on a shown text, they climb to its nearest clickable ancestor and click it.
 * Expected times are computed from Epg.peekFull in the app's time zone, and timers are made to
 * fire by advancing the main looper with idleFor.
 */
package com.fenraro.player

import android.app.UiModeManager
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowDialog
import provider.ProviderServer
import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date
import java.util.Locale
import java.util.Properties
import java.util.TimeZone

/** The guide, reminders and the sleep timer. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GuideTest {
    /**
     * Reassigned in the reminder test to the second provider's list, so ch() looks names up in
     * whichever list was loaded last.
     */
    private lateinit var channels: List<Channel>

    /**
     * Runs before every test, so each test gets a fresh channel list from TestApp.setUp.
     */
    @Before fun install() {
        // the TV qualifier does not reach Robolectric's UiModeManager, which Ui.isTv asks
        shadowOf(TestApp.ctx.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        channels = TestApp.setUp()
    }
    @After fun quiet() = letLoadsFinish()

    /** the guide as the main screen's "Programm" opens it, showing [name]'s programmes */
    private fun guide(name: String): EpgActivity {
        // setup() drives the activity through create, start and resume, as a launch would.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The "Programm" label appears only once the main screen has finished loading, so clicking
        // it before then could miss.
        assertTrue(TestApp.until { TestApp.texts(main).contains(tr("Programm")) })
        TestApp.click(main, tr("Programm"))
        // The guide is built from the intent MainActivity actually started, so it receives the
        // same extras a real launch would pass.
        val g = Robolectric.buildActivity(EpgActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        TestApp.settle(500)
        TestApp.click(g, name)
        // Waits for both the heading for today and a cached full guide, because rows are only
        // built from Epg.peekFull's data.
        assertTrue(TestApp.until { TestApp.texts(g).contains(tr("Sendungen · {0} · {1}", name, tr("Heute"))) && Epg.peekFull(ch(name)) != null })
        TestApp.settle(500)
        return g
    }
    /**
     * first throws if no loaded channel has this exact name, which fails the test at once.
     */
    private fun ch(name: String) = channels.first { it.name == name }
    /** the guide's programme column */
    private fun progs(g: EpgActivity) = EpgActivity::class.java.getDeclaredField("progList").apply { isAccessible = true }.get(g) as View
    /** the time and the line under [title] in its programme row; where the day shows it twice, the one whose line is [line] */
    private fun row(g: EpgActivity, title: String, line: String? = null) = TestApp.texts(progs(g)).let { t ->
        t.indices.first { t[it] == title && (line == null || t[it + 1] == line) }.let { t[it - 1] to t[it + 1] } }
    /**
     * Walks depth-first over visible views only: an invisible ancestor hides its whole subtree,
     * and only TextViews whose text equals [text] exactly are kept.
     */
    private fun shown(v: View, text: String): List<View> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> if (v.text.toString() == text) listOf(v) else emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { shown(v.getChildAt(it), text) }
        else -> emptyList()
    }
    /**
     * Clicks the programme row showing [title], choosing among repeated titles by the text that
     * follows it.
     */
    private fun open(g: EpgActivity, title: String, line: String? = null) {
        val t = TestApp.texts(progs(g))
        // Takes the positions of [title] in TestApp.texts and returns the index of the first one
        // followed by [line], or 0 when line is null. If nothing matches this is -1, so getOrNull
        // below yields null and the error reports every text.
        val nth = t.indices.filter { t[it] == title }.indexOfFirst { line == null || t[it + 1] == line }
        // The index counted in TestApp.texts is applied to shown()'s list, so both must list the
        // matching titles in the same order.
        var v: View? = shown(progs(g), title).getOrNull(nth) ?: error("no \"$title\" in " + t)
        // The title text itself is not clickable; the click listener sits on an ancestor, so the
        // loop climbs until it finds one.
        while (v != null && !v.isClickable) v = v.parent as? View
        // settle(300) lets the click's work run before the caller checks the result.
        v!!.performClick(); TestApp.settle(300)
    }

    private fun dialogClick(label: String) {
        // getLatestDialog returns the last dialog created, even if it has since been dismissed.
        val d = ShadowDialog.getLatestDialog() ?: error("no dialog")
        // Searches the dialog's whole window; the error message lists what the dialog does show.
        var v: View? = TestApp.find(d.window!!.decorView, label) ?: error("no \"$label\" in " + TestApp.texts(d.window!!.decorView))
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick(); TestApp.settle(300)
    }
    /**
     * A dismissed dialog yields an empty list, so an empty result means no dialog is open.
     */
    private fun dialogTexts() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { TestApp.texts(it.window!!.decorView) } ?: emptyList()

    @Test fun theGuideShowsAChannelsDayInTheAppsClockAndPlaysWhatIsChosen() {
        // Both settings are set before the guide opens, so every time it shows is in New York time
        // on a 12-hour clock.
        Store.timeZone = "America/New_York"; Store.clock24 = false
        val g = guide("World Report")
        for (c in channels) assertTrue(c.name, TestApp.texts(g).contains(c.name))
        val ny = TimeZone.getTimeZone("America/New_York")
        // Uses the same zone and a 12-hour "h:mm a" pattern, so the expected time matches the
        // guide's own formatting.
        val fmt = SimpleDateFormat("h:mm a", Locale.US).apply { timeZone = ny }
        val now = System.currentTimeMillis()
        val guideOf = Epg.peekFull(ch("World Report"))!!
        // The programme covering now; start is inclusive and end exclusive, so exactly one
        // programme matches at a boundary.
        val running = guideOf.first { now >= it.start && now < it.end }
        // Builds the expected duration line. For example, a 90-minute programme lasts 5_400_000
        // ms, giving 1 hour and 5_400_000 / 60_000 % 60 = 30 minutes, followed by the running
        // suffix.
        val line = tr("{0} Std {1} Min", (running.end - running.start) / 3_600_000, (running.end - running.start) / 60_000 % 60) + tr(" · läuft gerade")
        // Compares the start time and the line together, as returned by row() for the running
        // title.
        assertEquals(fmt.format(Date(running.start)) to line, row(g, running.title, line))
        TestApp.screenshot(g, "guide")
        // tomorrow in New York: its first programme is the one running at New York's midnight
        val midnight = java.util.Calendar.getInstance(ny).apply { add(java.util.Calendar.DAY_OF_YEAR, 1)
            set(java.util.Calendar.HOUR_OF_DAY, 0); set(java.util.Calendar.MINUTE, 0); set(java.util.Calendar.SECOND, 0); set(java.util.Calendar.MILLISECOND, 0) }.timeInMillis
        // Uses end > midnight rather than start, so a programme that began before midnight but
        // runs past it counts as tomorrow's first.
        val first = guideOf.first { it.end > midnight }
        TestApp.click(g, tr("Morgen")); TestApp.settle(500)
        assertTrue(TestApp.texts(g).contains(tr("Sendungen · {0} · {1}", "World Report", tr("Morgen"))))
        // Only the start time is checked, taken from the first element of row()'s pair.
        assertEquals(fmt.format(Date(first.start)), row(g, first.title).first)
        // today's running programme plays the channel live
        TestApp.click(g, tr("Heute")); TestApp.settle(500)
        open(g, running.title, line)
        // nextStartedActivity removes the intent it returns, so every later call sees only
        // activities started after this one.
        val live = shadowOf(g).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, live.component!!.className)
        // The index extra points into ChannelStore.current, the list the guide handed to the
        // player.
        assertEquals("World Report", ChannelStore.current[live.getIntExtra("index", -1)].name)
        // A live start carries no shift extra; only archive starts add one (checked below).
        assertFalse(live.hasExtra("shift"))
        // a past programme of an archive channel plays from the archive
        TestApp.click(g, "Fenraro News")
        assertTrue(TestApp.until { TestApp.texts(g).contains(tr("Sendungen · {0} · {1}", "Fenraro News", tr("Heute"))) && Epg.peekFull(ch("Fenraro News")) != null })
        TestApp.click(g, tr("Gestern")); TestApp.settle(500)
        // Picks yesterday's Evening News in New York: its start must lie in [midnight − 2 days,
        // midnight − 1 day), with days counted as a fixed 86_400_000 ms.
        val past = Epg.peekFull(ch("Fenraro News"))!!.first { it.title == "Evening News" && it.start in midnight - 2 * 86_400_000L until midnight - 86_400_000L }
        open(g, "Evening News")
        val shift = shadowOf(g).nextStartedActivity
        assertEquals("Fenraro News", ChannelStore.current[shift.getIntExtra("index", -1)].name)
        // The shift extra carries the programme's start in epoch milliseconds, and playback begins
        // from there.
        assertEquals(past.start, shift.getLongExtra("shift", 0))
    }

    /**
     * Reminders: set and cleared by tapping a row, then offered in a dialog once due, with
     * "switch" and "ignore" answers.
     */
    @Test fun aReminderIsSetInTheGuideAndOfferedWhenDue() {
        // within the day's last minutes the programme would fall on tomorrow's page: wait for the new day
        while (LocalDateTime.now().plusSeconds(90).toLocalDate() != LocalDateTime.now().toLocalDate()) Thread.sleep(1000)
        // a provider whose World Report starts "Soon Show" 70 s from now: its daily schedule, in its own zone
        val dir = Files.createTempDirectory("provider")
        // The stub data is copied to a temporary directory so that the appended programme below
        // never changes the shared stubs.
        File("stubs/provider-data").listFiles()!!.forEach { it.copyTo(dir.resolve(it.name).toFile()) }
        // The provider's zone comes from the "timezone" key in its settings.properties, so the
        // appended time is written in the provider's local time.
        val zone = ZoneId.of(Properties().apply { dir.resolve("settings.properties").toFile().reader().use { load(it) } }.getProperty("timezone"))
        // withNano(0) keeps fractions of a second out of the LocalTime text written to the
        // schedule.
        val start = ZonedDateTime.now(zone).plusSeconds(70).withNano(0)
        // Appends one tab-separated line after the provider's existing programmes.
        dir.resolve("programmes.tsv").toFile().appendText("world.fen\t${start.toLocalTime()}\tSoon Show\tStarts in a moment.\n")
        // Port 0 lets the system choose a free port; base() reports the address actually used.
        val soon = ProviderServer.start(0, dir)
        // With lang "en", the dialog's buttons appear in English; the "Ignore" click below depends
        // on this.
        channels = TestApp.setUp(PlaylistEntry("m", "Soon M3U", "M3U", soon.base() + "/playlist.m3u"), lang = "en")
        val g = guide("World Report")
        TestApp.click(g, tr("Morgen")); TestApp.settle(500)
        val url = ch("World Report").url
        // Opening a future programme toggles its reminder: the first open sets it, and the second
        // open below clears it again.
        open(g, "World Tonight")
        assertEquals(1, Store.reminders().size)
        assertTrue(row(g, "World Tonight").second.endsWith(tr(" · Erinnerung gesetzt")))
        open(g, "World Tonight")
        assertTrue(Store.reminders().isEmpty())
        // set on the programme a little ahead, with one long past stored; the first is offered when it falls due
        TestApp.click(g, tr("Heute")); TestApp.settle(500)
        open(g, "Soon Show")
        assertTrue(row(g, "Soon Show").second.endsWith(tr(" · Erinnerung gesetzt")))
        // Adds a reminder for a programme that started two hours ago and lasted 30 minutes, stored
        // alongside the upcoming one.
        Store.toggleReminder(url, System.currentTimeMillis() - 7_200_000, 1_800_000, "Old Show", "World Report")
        // Waits up to 60 s for the offer of Soon Show, which starts about 70 s after it was
        // written.
        assertTrue(dialogTexts().toString(), TestApp.until(60_000) { dialogTexts().contains("⏰  " + tr("{0} auf {1}", "Soon Show", "World Report")) })
        // The offer arrived before the programme's start, so reminders fall due ahead of time.
        assertTrue(System.currentTimeMillis() < start.toInstant().toEpochMilli())
        // After the offer, no reminder is left stored, including the long-past one.
        assertTrue(Store.reminders().isEmpty())
        // Switching starts the player on the reminded channel, which is matched by url below.
        dialogClick(tr("Umschalten"))
        val play = shadowOf(g).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        // The url is compared because the reload can change the channel's index.
        assertEquals(url, ChannelStore.current[play.getIntExtra("index", -1)].url)
        // ignoring closes the offer (its button in the chosen language)
        Store.toggleReminder(url, System.currentTimeMillis() + 30_000, 1_800_000, "Next Show", "World Report")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); TestApp.settle(300)
        assertTrue(dialogTexts().toString(), dialogTexts().contains("⏰  " + tr("{0} auf {1}", "Next Show", "World Report")))
        dialogClick("Ignore")
        assertTrue(dialogTexts().isEmpty())
        // Ignoring closes the offer without starting any activity.
        assertFalse(shadowOf(g).nextStartedActivity != null)
        // Stops the provider and deletes the copied data.
        soon.stop(); dir.toFile().deleteRecursively()
    }

    @Test fun theSleepTimerWarnsAMinuteAheadAndClosesTheApp() {
        // The player reads its channel from ChannelStore.current at the "index" extra, here the
        // first channel.
        ChannelStore.current = channels
        val p = Robolectric.buildActivity(PlayerActivity::class.java,
            Intent(TestApp.ctx, PlayerActivity::class.java).putExtra("index", 0)).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        // The sleep-timer entry's label depends on SleepTimer.label(), so it is rebuilt from the
        // current state each time the entry is looked up.
        fun sleep15() {
            PlayerActivity.quickMenuAction(p)
            dialogClick(tr("🌙  Schlaf-Timer: {0}", SleepTimer.label()))
            dialogClick(tr("{0} Minuten", 15))
        }
        sleep15()
        assertTrue(SleepTimer.active)
        PlayerActivity.quickMenuAction(p)
        // Right after choosing 15 minutes, the menu entry reports 14 minutes left.
        assertTrue(dialogTexts().toString(), dialogTexts().contains(tr("🌙  Schlaf-Timer: {0}", tr("noch {0} Min.", 14))))
        // cancelled, it does nothing
        dialogClick(tr("🌙  Schlaf-Timer: {0}", SleepTimer.label()))
        dialogClick(tr("Timer ausschalten"))
        assertFalse(SleepTimer.active)
        // Sixteen minutes passes the end the cancelled timer would have had, yet the activity
        // keeps running.
        looper.idleFor(Duration.ofMinutes(16))
        assertFalse(p.isFinishing)
        // set again: a minute before the end it warns; +30 min puts the end off
        sleep15()
        // 14 min 1 s is just past one minute before the 15-minute end, when the warning dialog
        // shows.
        looper.idleFor(Duration.ofMinutes(14).plusSeconds(1))
        assertTrue(dialogTexts().toString(), dialogTexts().contains(tr("Fenraro schließt sich in einer Minute.")))
        dialogClick(tr("Weiterschauen (+30 Min.)"))
        // At 16 min 1 s in total, the original end has passed without closing the app, because the
        // extension moved it.
        looper.idleFor(Duration.ofMinutes(2))
        assertFalse(p.isFinishing)
        looper.idleFor(Duration.ofMinutes(29))
        // 16 min 1 s + 29 min = 45 min 1 s, just past the extended end of 15 + 30 = 45 minutes, so
        // the activity is finishing.
        assertTrue(p.isFinishing)
    }
}
