package com.fenraro.player

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import provider.ProviderServer
import java.io.File
import java.nio.file.Path
import java.time.Duration

/** What the tests share: the provider replacement, a set-up install, the main looper, screenshots. */
object TestApp {
    val provider: ProviderServer by lazy { ProviderServer.start(0, Path.of("stubs/provider-data")) }
    val ctx: Context get() = RuntimeEnvironment.getApplication()

    fun m3u() = PlaylistEntry("m", "Test M3U", "M3U", provider.base() + "/playlist.m3u")
    fun xtream() = PlaylistEntry("x", "Test Xtream", "XT", provider.base(), "demo", "demo123")
    fun portal() = PlaylistEntry("s", "Test Portal", "MAC", provider.base() + "/c/", "00:1A:79:12:34:56")

    /** an install as a user leaves it after the first run: language chosen, [entry] stored and its channels loaded */
    fun setUp(entry: PlaylistEntry = m3u(), lang: String = "de"): List<Channel> {
        Store.language = lang
        Store.savePlaylists(listOf(entry)); Store.activePlaylistId = entry.id
        return runBlocking { PlaylistRepository(ctx).download(entry) }.also { ChannelStore.full = it }
    }

    /** runs the main looper (and so the app's posted work and animations) for [ms], letting IO threads work meanwhile */
    fun settle(ms: Long = 1000) {
        repeat((ms / 100).toInt().coerceAtLeast(1)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10)
        }
    }

    /** waits (up to [ms]) until [done] holds, running the main looper */
    fun until(ms: Long = 15000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (!done()) { if (System.currentTimeMillis() > end) return false; settle(100); Thread.sleep(20) }
        return true
    }

    /** every text shown under [v] */
    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
    fun texts(a: Activity) = texts(a.window.decorView)

    /** the first shown view whose text is [text] */
    fun find(v: View, text: String): View? = when {
        v.visibility != View.VISIBLE -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** clicks what shows [text]: the view itself or the nearest clickable parent */
    fun click(a: Activity, text: String) {
        var v: View? = find(a.window.decorView, text) ?: error("no \"$text\" on " + a.javaClass.simpleName + ": " + texts(a))
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick()
    }

    fun screenshot(a: Activity, name: String): File {
        val v = a.window.decorView
        val bmp = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        return File("target/screens", "$name.png").apply { parentFile!!.mkdirs(); outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }
}
