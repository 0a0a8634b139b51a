package com.fenraro.player

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class IntroActivity : BaseActivity() {
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var intro: IntroView
    private var done = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Ui.immersive(this)
        val s = Seasons.current()
        val accent = if (s.key == "off") Ui.accent() else s.dot
        // The intro runs faster once it has been seen for the current app version.
        val introSeen = Updater.currentCode(this).let { cur ->
            val seen = Store.introSeenCode == cur
            // The current version is stored right away, so the next launch counts as seen.
            Store.introSeenCode = cur
            seen
        }
        val speed = if (introSeen) 1.6f else 1.0f
        intro = IntroView(this, 0xFFEBF550.toInt(), Ui.greeting(), speed)
        setContentView(intro)
        // Load the cached channel list in the background if none is loaded yet.
        (Store.activePlaylist() ?. takeIf { ChannelStore.all.isEmpty() }) ?. let {
            lifecycleScope.launch {
                PlaylistRepository(this@IntroActivity).loadCached(it) ?. let {
                    ChannelStore.full = it
                }
            }
        }
        // Sound first, later fade the intro out and move on.
        handler.postDelayed(StaticActionRunnable(0), (820 / speed).toLong())
        handler.postDelayed({
            intro.animate().alpha(0f).setDuration(if (introSeen) 250L else 380L)
                .withEndAction(ViewRunnable(3, this)).start()
        }, (3300 / speed).toLong())
    }

    private fun next() {
        // Guards against running twice, for example when a key press and the timed fade both call
        // next.
        if (done) return
        done = true
        // Drops the pending sound and fade so they cannot fire after leaving.
        handler.removeCallbacksAndMessages(null)
        // An empty language means none has been chosen yet, so that screen comes first and is
        // flagged as the first run.
        if (Store.language.isEmpty()) {
            startActivity(Intent(this, LanguageActivity::class.java).putExtra("first", true))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
            return
        }
        startActivity(nextIntent(this))
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    override fun onDestroy() {
        // A recreated intro runs its own timers; this one's must not move on as well.
        handler.removeCallbacksAndMessages(null); intro.animate().cancel()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        next(); return true
    }

    companion object {
        /** The intro's sound, played while the logo forms. */
        @JvmStatic
        fun playIntroSound() = SoundFx.intro()

        /** Leaves the intro once its fade has ended (or a key was pressed). */
        @JvmStatic
        fun advance(act: IntroActivity) = act.next()

        /** Screen to open after the intro: paywall, setup, profile choice or the main screen. */
        fun nextIntent(act: Activity): Intent = when {
            // Order matters: the access check comes first, then setup when there is no playlist,
            // then profile choice.
            !License.hasAccess -> Intent(act, PaywallActivity::class.java).putExtra("blocking", true)
            Store.playlists().isEmpty() -> Intent(act, SetupActivity::class.java)
            Store.askProfile -> Intent(act, ProfileActivity::class.java).putExtra("then_main", true)
            else -> Intent(act, MainActivity::class.java)
                .apply { if (Store.resumeLast && Store.lastUrl != null) putExtra("autoplay", true) }
        }
    }
}
