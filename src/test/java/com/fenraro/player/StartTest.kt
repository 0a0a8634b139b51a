/*
 * Robolectric builds whichever activity the manifest names as launcher, lets the intro run for
 * five seconds and reads the screen it started. A bare install must reach the language choice. An
 * install prepared by TestApp.setUp must reach MainActivity, which then has to list the first
 * downloaded channel.
 */
package com.fenraro.player

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's start from the launcher reaches the screen that nextIntent names. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Runs before each test, so both start with German texts.
     */
    @Before fun fresh() = Localizer.setLang("de")

    /** launches the manifest's launcher activity, lets the intro run, returns the screen it opens */
    private fun launch(): Intent {
        val app = TestApp.ctx
        // The !! fails the test at once if the manifest declares no launcher activity.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val intro = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        assertEquals(IntroActivity::class.java, intro.javaClass)
        // This runs the main looper in 50 steps of 100 ms; without it the intro's delayed start
        // would not have run, and nextStartedActivity would be null.
        TestApp.settle(5000)
        return shadowOf(intro).nextStartedActivity
    }

    @Test fun firstRunAsksTheLanguage() {
        assertEquals(LanguageActivity::class.java.name, launch().component!!.className)
    }

    @Test fun aSetUpInstallGoesToTheChannels() {
        val channels = TestApp.setUp()
        val next = launch()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertTrue(TestApp.until { TestApp.texts(main).contains(channels.first().name) })
    }
}
