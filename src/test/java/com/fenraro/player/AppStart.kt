/*
 * Walks the app's screens for a person to look at: start() runs Flow, or OnTv when start.tv is
 * true, in a nested JUnitCore run and passes only if that run does. Flow keeps a stack of activity
 * controllers. Each screen is settled, shot and played as a new user where the screen is known,
 * then followed to the next intent the app started or back to the screen below. System properties
 * choose the provider stub, the playlist link, the language (German when unset) and TV mode.
 */
package com.fenraro.player

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import provider.ProviderServer
import java.io.File
import java.nio.file.Path
import java.time.Duration

/**
 * The README's start command (not part of the test run): starts the app as Android does under Robolectric,
 * the Application and then the manifest's LAUNCHER activity, follows the screens the app opens by itself,
 * prints each one's class and saves a screenshot of each under target/screens/.
 */
class AppStart {
    @Test fun start() {
        // If either class fails to load, the start prints a note and returns as a pass, without
        // running Flow.
        if (listOf("FenraroApp", "IntroActivity").any { runCatching { Class.forName("com.fenraro.player.$it") }.isFailure }) {
            println("The app can't start yet: FenraroApp and IntroActivity are not in the build.")
            return
        }
        // Only Flow and OnTv carry the Robolectric runner, so they get a JUnitCore run of their
        // own. Each failure's trace is printed before the assertion so that the cause shows in the
        // output.
        val result = JUnitCore.runClasses(if (System.getProperty("start.tv") == "true") OnTv::class.java else Flow::class.java)
        result.failures.forEach { println(it.trace) }
        assertTrue(result.wasSuccessful())
    }

    /**
     * Replaces only Flow's phone qualifiers with a landscape TV screen; run() switches on the
     * leanback feature from the same property.
     */
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    class OnTv : Flow()

    @RunWith(RobolectricTestRunner::class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w400dp-h860dp-port-hdpi")
    open class Flow {
        /**
         * The path is relative to the JVM's working directory. shot numbers the files, e.g. the
         * first shot of the language screen becomes 01-LanguageActivity.png.
         */
        private val out = File("target/screens").apply { mkdirs() }
        private var shot = 0

        @Test fun run() {
            // Port 0 lets the stub take any free port. start.m3u wins over the stub's playlist;
            // with neither, m3u stays null and asUser leaves the setup and settings screens
            // untouched.
            val server = if (System.getProperty("start.provider") == "true") ProviderServer.start(0, Path.of("stubs/provider-data")) else null
            val m3u = System.getProperty("start.m3u") ?: server?.let { it.base() + "/playlist.m3u" }
            try {
                val app = RuntimeEnvironment.getApplication()
                if (System.getProperty("start.tv") == "true")
                    shadowOf(app.packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK, true)
                println("Application: " + app.javaClass.name)
                var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
                val stack = ArrayList<ActivityController<out Activity>>()
                // Caps the walk at 15 screens, so screens that keep starting each other cannot
                // loop forever.
                repeat(15) {
                    @Suppress("UNCHECKED_CAST")
                    val cls = Class.forName(intent.component!!.className) as Class<Activity>
                    // setup() takes the activity through create, start and resume. Its controller
                    // goes on the stack so that a screen finishing later can hand back to it.
                    val c = Robolectric.buildActivity(cls, intent).setup(); stack.add(c)
                    val act = c.get()
                    println("Screen: " + cls.simpleName)
                    settle(2)
                    screenshot(act)
                    settle(4)
                    // When asUser acted, eight more seconds let the work it started finish before
                    // a second shot of the same screen.
                    if (asUser(act, System.getProperty("start.lang") ?: "de", m3u)) { settle(8); screenshot(act) }
                    // A start is recorded on the application's shadow or on the activity's,
                    // depending on which context started it, so both are asked.
                    var next = shadowOf(app).nextStartedActivity ?: shadowOf(act).nextStartedActivity
                    // a screen that closed itself hands back to the one below it
                    while (next == null && stack.size > 1 && stack.last().get().isFinishing) {
                        stack.removeAt(stack.size - 1)
                        val back = stack.last().resume().get()
                        println("Back to: " + back.javaClass.simpleName)
                        settle(8); screenshot(back)
                        next = shadowOf(app).nextStartedActivity ?: shadowOf(back).nextStartedActivity
                    }
                    intent = next ?: return
                }
            } finally { server?.stop() }
        }

        /** what a new user does on the first-run screens: picks the language, types the playlist link */
        private fun asUser(act: Activity, lang: String, m3u: String?): Boolean = when (act) {
            is LanguageActivity -> { TestApp.click(act, Localizer.name(lang)); true }
            is SetupActivity -> m3u != null && run { TestApp.click(act, tr("Selbst eingeben")); true }
            is SettingsActivity -> m3u != null && run {
                // Each branch yields true only after a click; with no link the && stops before the
                // run block. The !! fails the walk if no field carries this hint.
                fieldWithHint(act.window.decorView, tr("Playlist-Link, beginnt mit http://"))!!.setText(m3u)
                TestApp.click(act, tr("Hinzufügen und laden")); true
            }
            else -> false
        }

        /**
         * Searches depth-first in child order and returns the first EditText whose hint equals
         * hint exactly, or null.
         */
        private fun fieldWithHint(v: android.view.View, hint: String): android.widget.EditText? = when (v) {
            is android.widget.EditText -> v.takeIf { it.hint?.toString() == hint }
            is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { fieldWithHint(v.getChildAt(it), hint) }
            else -> null
        }

        /** lets the main looper and the app's background work run for [seconds] */
        private fun settle(seconds: Long) {
            // Four 250 ms steps of looper time per second, e.g. settle(8) is 32 steps: 8 s on the
            // looper but only about 0.8 s of real sleep, which gives background threads time to
            // post their results.
            repeat(seconds.toInt() * 4) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); Thread.sleep(25)
            }
        }

        private fun screenshot(act: Activity) {
            val v = act.window.decorView
            // A decor view not yet laid out has zero size, which createBitmap rejects, so 1280×720
            // is used in that case.
            val w = if (v.width > 0) v.width else 1280; val h = if (v.height > 0) v.height else 720
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bmp))
            val f = File(out, "%02d-%s.png".format(++shot, act.javaClass.simpleName))
            f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  screenshot: " + f.path)
        }
    }
}
