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
        if (listOf("FenraroApp", "IntroActivity").any { runCatching { Class.forName("com.fenraro.player.$it") }.isFailure }) {
            println("The app can't start yet: FenraroApp and IntroActivity are not in the build.")
            return
        }
        val result = JUnitCore.runClasses(if (System.getProperty("start.tv") == "true") OnTv::class.java else Flow::class.java)
        result.failures.forEach { println(it.trace) }
        assertTrue(result.wasSuccessful())
    }

    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-television-land-mdpi")
    class OnTv : Flow()

    @RunWith(RobolectricTestRunner::class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w400dp-h860dp-port-hdpi")
    open class Flow {
        private val out = File("target/screens").apply { mkdirs() }
        private var shot = 0

        @Test fun run() {
            val server = if (System.getProperty("start.provider") == "true") ProviderServer.start(0, Path.of("stubs/provider-data")) else null
            val m3u = System.getProperty("start.m3u") ?: server?.let { it.base() + "/playlist.m3u" }
            try {
                val app = RuntimeEnvironment.getApplication()
                println("Application: " + app.javaClass.name)
                var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
                val seen = HashSet<String>()
                while (true) {
                    @Suppress("UNCHECKED_CAST")
                    val cls = Class.forName(intent.component!!.className) as Class<Activity>
                    val act = Robolectric.buildActivity(cls, intent).setup().get()
                    println("Screen: " + cls.simpleName)
                    settle(2)
                    screenshot(act)
                    settle(4)
                    val next = shadowOf(app).nextStartedActivity ?: shadowOf(act).nextStartedActivity ?: break
                    if (!seen.add(cls.name + next.component?.className) && seen.size > 12) break
                    intent = next
                }
            } finally { server?.stop() }
        }

        /** lets the main looper and the app's background work run for [seconds] */
        private fun settle(seconds: Long) {
            repeat(seconds.toInt() * 4) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); Thread.sleep(25)
            }
        }

        private fun screenshot(act: Activity) {
            val v = act.window.decorView
            val w = if (v.width > 0) v.width else 1280; val h = if (v.height > 0) v.height else 720
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bmp))
            val f = File(out, "%02d-%s.png".format(++shot, act.javaClass.simpleName))
            f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  screenshot: " + f.path)
        }
    }
}
