/*
 * Each update test serves a version code through UpdateServer on a free port and points
 * Store.updateUrl at it. It then starts a check from the settings or from MainActivity's start,
 * waits with TestApp.until for dialogs by their German titles and taps their buttons. The
 * downloaded file is compared byte for byte with the served one, and the install intent is
 * inspected rather than run. The last two tests throw an uncaught exception to follow the crash
 * report, and toggle the Store sound flags to see which effects HeardTrack records.
 */
package com.fenraro.player

import android.app.UiModeManager
import android.content.Intent
import android.content.res.Configuration
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import update.UpdateServer
import java.io.File
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration

/** Updates against the update server's replacement (stubs/update), the crash log and the sounds. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HeardTrack::class])
class UpdatesTest {
    /**
     * This holds the test's server so stop() can shut it down after each test; it stays null in
     * tests that never call serve.
     */
    private var server: UpdateServer? = null
    /** the APK served: the app's own resource package (its manifest names com.fenraro.player) */
    private val apk = Path.of("target/resources.ap_")

    @Before fun fresh() = freshObjects()
    @After fun stop() { server?.stop() }

    /** serves a version one newer than the app's ([newer]) or the app's own, and points the update link at it */
    private fun serve(newer: Boolean, file: Path = apk): Long {
        // With an installed code N, newer serves N+1 and otherwise N itself, which the app must
        // treat as up to date.
        val code = Updater.currentCode(TestApp.ctx) + if (newer) 1 else 0
        // Port 0 lets the server choose a free port; "Schneller" is the release text that the
        // offer dialog must quote.
        server = UpdateServer.start(0, code, "9.9", "Schneller", file).also { Store.updateUrl = it.updateUrl() }
        return code
    }

    /** "check now" in the settings' update section */
    private fun checkNow(): SettingsActivity {
        // A set-up install with a stored playlist is created before the settings open, so the
        // check runs on a first-run-complete state.
        TestApp.setUp()
        return openSettings("Updates").also { TestApp.click(it, "Prüfen") }
    }

    @Test fun aNewerVersionIsOfferedFetchedWithProgressAndHandedToTheInstaller() {
        serve(newer = true)
        // The shadow package manager reports that installs may be requested, so after the download
        // the app is expected to go on to the installer intent.
        shadowOf(TestApp.ctx.packageManager).setCanRequestPackageInstalls(true)
        val act = checkNow()
        assertTrue(TestApp.until { hasDialog("Update verfügbar") })
        assertTrue(TestApp.texts(dialog()).any { it.startsWith("Version 9.9 ist da") && it.contains("Schneller") })
        tap(dialog(), "Jetzt aktualisieren")
        // peekNextStartedActivity leaves the start recorded, so nextStartedActivity below still
        // returns it.
        assertTrue(TestApp.until { shadowOf(act).peekNextStartedActivity() != null })
        val install = shadowOf(act).nextStartedActivity
        val file = File(act.cacheDir, "updates/fenraro-update.apk")
        assertArrayEquals(Files.readAllBytes(apk), file.readBytes())
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The data is a content URI under the app's files authority for the cached APK, not a file
        // path.
        assertEquals("content://com.fenraro.player.files/cache/updates/fenraro-update.apk", install.data.toString())
        assertEquals("application/vnd.android.package-archive", install.type)
        // This is a bitwise check that the installer is granted read access to that URI.
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // getShownDialogs keeps dialogs that were shown earlier, so the progress dialog that
        // reached 100 % is found even after it has closed.
        assertTrue(ShadowDialog.getShownDialogs().any { TestApp.texts(it.window!!.decorView).contains("100 %") })
    }

    @Test fun noNewerVersionSaysSo() {
        serve(newer = false)
        checkNow()
        assertTrue(TestApp.until { hasDialog("Alles aktuell") })
        assertTrue(TestApp.texts(dialog()).contains("Du hast die neueste Version (3.1)."))
    }

    @Test fun aFailingDownloadSaysWhy() {
        // The path does not exist, so the server answers the download with 404, which the failure
        // dialog must quote.
        serve(newer = true, file = Path.of("target/no-such.apk"))
        checkNow()
        assertTrue(TestApp.until { hasDialog("Update verfügbar") })
        tap(dialog(), "Jetzt aktualisieren")
        assertTrue(TestApp.until { hasDialog("Update fehlgeschlagen") })
        assertTrue(TestApp.texts(dialog()).contains("Download fehlgeschlagen (404)"))
    }

    @Test fun aFileThatIsNotThisAppsPackageIsRefused() {
        // A text file is served in place of an APK; it downloads fine but fails the app's package
        // check.
        serve(newer = true, file = Path.of("stubs/provider-data/channels.tsv"))
        checkNow()
        assertTrue(TestApp.until { hasDialog("Update verfügbar") })
        tap(dialog(), "Jetzt aktualisieren")
        assertTrue(TestApp.until { hasDialog("Download fehlgeschlagen (Paket passt nicht zu dieser App)") })
    }

    @Test fun theMainScreenOffersANewerVersionOnStart() {
        val code = serve(newer = true)
        TestApp.setUp()
        // a new process starts without the once-in-30-minutes lock that earlier tests' starts left in Updater
        val lastAuto = Updater::class.java.getDeclaredField("lastAuto").apply { isAccessible = true }
        // setLong writes the field of the Updater object through reflection, because the field is
        // private.
        lastAuto.setLong(Updater, 0L)
        val first = Robolectric.buildActivity(MainActivity::class.java, Intent(TestApp.ctx, MainActivity::class.java)).setup()
        assertTrue(TestApp.until { hasDialog("Update verfügbar") })
        // the screen is left while the offer shows: the next check, half an hour on, offers it again
        first.pause().stop().destroy(); ShadowDialog.reset(); lastAuto.setLong(Updater, 0L)
        Robolectric.buildActivity(MainActivity::class.java, Intent(TestApp.ctx, MainActivity::class.java)).setup()
        assertTrue(TestApp.until { hasDialog("Update verfügbar") })
        tap(dialog("Update verfügbar"), "Später")
        // Tapping later stores the offered code, here N+1, as the snoozed one.
        assertEquals(code, Store.updateSnoozeCode)
    }

    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    @Test fun aCrashIsWrittenOfferedOnTheNextStartAndSharedByQrCode() {
        TestApp.setUp()
        // The UI mode is set to television, matching the TV qualifiers of this test.
        shadowOf(TestApp.ctx.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        // The exception escapes a plain thread, so it reaches the default uncaught-exception
        // handler; join makes sure the crash is recorded before the assertions read Store.newCrash
        // and CrashLog.
        Thread { throw IllegalStateException("Laden fehlgeschlagen: http://secret.example/get.php?username=u") }
            .apply { start(); join() }
        assertTrue(Store.newCrash)
        assertTrue(CrashLog.latest()!!.contains("IllegalStateException: Laden fehlgeschlagen: http://secret.example"))
        Robolectric.buildActivity(MainActivity::class.java, Intent(TestApp.ctx, MainActivity::class.java)).setup()
        assertTrue(TestApp.until { hasDialog("Fenraro wurde unerwartet beendet") })
        // The flag is cleared once the crash offer has shown, so the next start does not offer it
        // again.
        assertFalse(Store.newCrash)
        tap(dialog("Fenraro wurde unerwartet beendet"), "Bericht teilen"); TestApp.settle(500)
        val shown = TestApp.texts(dialog("Fertig"))
        if (PhoneLink.localIp() == null) {
            // no address on a local network here: the dialog says so instead of the code
            assertTrue(shown.toString(), shown.any { it.startsWith("Kein WLAN gefunden") })
        } else {
            val url = shown.first { it.startsWith("http://") }
            // Only the port is taken from the shown address, and the page is fetched over
            // loopback, which works whatever local IP was shown.
            val page = URL("http://127.0.0.1:" + url.substringAfterLast(':')).readText()
            // The shared report must keep the exception text but replace the link and its query
            // with "[Link entfernt]".
            assertTrue(page.contains("IllegalStateException: Laden fehlgeschlagen: [Link entfernt]") && !page.contains("secret"))
        }
        tap(dialog("Fertig"), "Fertig")
    }

    @Test fun soundsArePlayedWhenOnAndSilentWhenOff() {
        // Pending startup work runs and the shadow clock moves a day ahead; the list is then
        // cleared, so only the calls below are counted.
        TestApp.settle(500); ShadowSystemClock.advanceBy(Duration.ofDays(1)); HeardTrack.heard.clear()
        Store.soundTick = false; Store.soundIntro = false
        SoundFx.tick(); SoundFx.intro(); SoundFx.swoosh()
        // The test waits for the first sound, then runs 300 ms more, so any further sound would
        // show up before the exact comparison.
        assertTrue(TestApp.until(3000) { HeardTrack.heard.isNotEmpty() }); TestApp.settle(300)
        // With tick and intro off, only the swoosh may play, recorded as the pair (SWOOSH, 0.27f).
        assertEquals(listOf(HeardTrack.SWOOSH to 0.27f), HeardTrack.heard.toList())
        Store.soundTick = true; Store.soundSwoosh = false; HeardTrack.heard.clear()
        SoundFx.swoosh(); SoundFx.tick()
        assertTrue(TestApp.until(3000) { HeardTrack.heard.isNotEmpty() }); TestApp.settle(300)
        // Now swoosh is off and tick is on, so of the two calls only the tick may be heard.
        assertEquals(listOf(HeardTrack.TICK), HeardTrack.heard.map { it.first })
        // the intro's sound, as the app's start plays it with the logo
        Store.soundIntro = true; HeardTrack.heard.clear()
        val launcher = TestApp.ctx.packageManager.getLaunchIntentForPackage(TestApp.ctx.packageName)!!
        // The intro is built from the launcher intent, as a real start would do it.
        Robolectric.buildActivity(IntroActivity::class.java, launcher).setup()
        assertTrue(TestApp.until(3000) { HeardTrack.heard.any { it.first == HeardTrack.INTRO } })
    }
}
