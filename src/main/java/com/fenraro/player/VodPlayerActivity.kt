/*
 * Full-screen player for films and episodes. VodDetailActivity opens it with the extras "url",
 * "title", "sub", "poster", "key" and "start". The link plays through an ExoPlayer whose data
 * source is Net.playerSource, in a PlayerView with its own controller. Title and sub line sit in a
 * top bar that fades out a few seconds after it was shown and comes back with the controller.
 * On pause and on exit the position and duration go to Store.saveVodProgress under "key", which is
 * where Store.vodPos reads the resume point. A failed stream shows a dialog with retry and back;
 * back during playback asks before leaving.
 */
package com.fenraro.player

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil.load
import org.json.JSONObject

/** Film- und Folgen-Player mit Fortsetzen an der gemerkten Stelle. */
class VodPlayerActivity : BaseActivity() {

    private var player: ExoPlayer? = null
    private lateinit var playerView: PlayerView
    private lateinit var titleBar: LinearLayout
    private lateinit var cover: ImageView

    private var url = ""
    private var title = ""
    private var sub = ""
    private var poster = ""
    /** Resume key, "mv_<id>" for films and "ep_<id>" for episodes. */
    private var key = ""

    /**
     * Last known position and duration in ms. They outlive a released player, so a retry or a
     * return from the background starts where playback stood.
     */
    private var lastPos = 0L
    private var lastDur = 0L
    /**
     * Set once the stream reached READY. Until then nothing is saved, so a stream that never
     * starts does not wipe an existing resume point.
     */
    private var started = false
    private var failed = false
    private var errorDialog: Dialogs.Handle? = null

    private val handler = Handler(Looper.getMainLooper())
    private val hideRun = VodPlayerRunnable(this, 0)
    private val resumeRun = VodPlayerRunnable(this, 1)

    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) = onPlaybackState(this@VodPlayerActivity, playbackState)
        override fun onPlayerError(error: PlaybackException) = onPlaybackError(this@VodPlayerActivity, error)
        override fun onRenderedFirstFrame() { cover.visibility = View.GONE }
    }

    /** Keys go to the PlayerView, so the base class must not pull focus elsewhere. */
    override val restoresLostFocus: Boolean get() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = intent.getStringExtra("url") ?: ""
        // Without a link there is nothing to play.
        if (url.isBlank()) { finish(); return }
        title = intent.getStringExtra("title") ?: ""
        sub = intent.getStringExtra("sub") ?: ""
        poster = intent.getStringExtra("poster") ?: ""
        key = intent.getStringExtra("key") ?: ""
        lastPos = startPosition()

        Ui.immersive(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val tv = Ui.isTv(this)

        val root = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        // The poster stays dimmed behind the player until the first frame is drawn.
        cover = ImageView(this).apply { scaleType = ImageView.ScaleType.CENTER_CROP; alpha = 0.25f }
        if (poster.isNotBlank()) cover.load(poster) { crossfade(true) }
        root.addView(cover, FrameLayout.LayoutParams(-1, -1))

        playerView = PlayerView(this).apply {
            useController = true
            controllerShowTimeoutMs = 3500
            controllerAutoShow = true
            setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS)
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            setKeepContentOnPlayerReset(true)
            setShutterBackgroundColor(Color.TRANSPARENT)
            setControllerVisibilityListener(PlayerView.ControllerVisibilityListener { v ->
                if (v == View.VISIBLE) showTitle()
            })
        }
        root.addView(playerView, FrameLayout.LayoutParams(-1, -1))

        val pad = dp(if (tv) 48f else 18f)
        titleBar = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, dp(if (tv) 30f else 16f), pad, dp(40f))
            background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(0xCC000000.toInt(), 0x00000000))
        }
        titleBar.addView(TextView(this).apply {
            text = title; textSize = if (tv) 26f else 20f; setTextColor(Color.WHITE)
            isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
            typeface = Typeface.create("sans-serif-black", Typeface.NORMAL); letterSpacing = -0.02f
        })
        titleBar.addView(TextView(this).apply {
            text = sub; textSize = if (tv) 15f else 13f; setTextColor(0xCCFFFFFF.toInt())
            isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
            visibility = if (sub.isBlank()) View.GONE else View.VISIBLE
        }, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(4f) })
        root.addView(titleBar, FrameLayout.LayoutParams(-1, -2, Gravity.TOP))

        setContentView(root)
        // Keys reach the PlayerView only while it holds focus; its controller takes it over when shown.
        playerView.isFocusable = true
        playerView.requestFocus()

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onBack()
        })

        startPlayer()
        showTitle()
        // A resumed position is announced, so the viewer knows why it does not start at 0.
        if (lastPos > 0) Hud.show(this, tr("weiter ab {0}", fmtTime(lastPos)))
    }

    /**
     * "start" is a Boolean from the detail screen (true = from the beginning, false = resume) or a
     * position in ms; without it the stored resume point is used.
     */
    @Suppress("DEPRECATION")
    private fun startPosition(): Long = when (val s = intent.extras?.get("start")) {
        is Boolean -> if (s) 0L else Store.vodPos(key)
        is Number -> s.toLong().coerceAtLeast(0L)
        else -> Store.vodPos(key)
    }

    /** Builds a fresh player and starts the link at lastPos. */
    private fun startPlayer() {
        releasePlayer()
        failed = false
        started = false
        val p = ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(Net.playerSource(this)))
            .setSeekBackIncrementMs(10_000)
            .setSeekForwardIncrementMs(30_000)
            .build()
        p.addListener(listener)
        playerView.player = p
        player = p
        p.setMediaItem(MediaItem.fromUri(url), lastPos)
        p.prepare()
        p.playWhenReady = true
    }

    private fun releasePlayer() {
        val p = player ?: return
        remember()
        p.removeListener(listener)
        playerView.player = null
        p.release()
        player = null
    }

    /** Copies the player's position and duration into lastPos/lastDur while it has them. */
    private fun remember() {
        val p = player ?: return
        if (!started) return
        lastPos = p.currentPosition.coerceAtLeast(0L)
        val d = p.duration
        if (d != C.TIME_UNSET && d > 0) lastDur = d
    }

    /** Saves position and duration under the resume key, with what the recent list shows. */
    private fun saveProgress() {
        remember()
        if (!started || key.isEmpty()) return
        val entry = JSONObject()
            .put("key", key).put("title", title).put("sub", sub)
            .put("poster", poster).put("url", url).put("time", System.currentTimeMillis())
        Store.saveVodProgress(entry, lastPos, lastDur)
    }

    private fun showTitle() {
        handler.removeCallbacks(hideRun)
        titleBar.animate().cancel()
        titleBar.visibility = View.VISIBLE
        titleBar.animate().alpha(1f).setDuration(180).start()
        handler.postDelayed(hideRun, 4500)
    }

    /** Back hides the controller first, then asks before leaving a running film. */
    private fun onBack() {
        if (playerView.isControllerFullyVisible && !failed) { playerView.hideController(); return }
        val p = player
        if (p == null || failed || !started) { finishActivity(this); return }
        remember()
        Dialogs.show(this, tr("Wiedergabe beenden?"),
            tr("Die Stelle wird gemerkt – du kannst später genau hier weiterschauen."),
            listOf(tr("▶  Weiterschauen") to { keepWatching() },
                tr("Beenden") to { finishActivity(this) }))
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // With the controller hidden, left and right seek directly instead of only revealing it.
        val p = player
        if (p != null && !failed && event.action == KeyEvent.ACTION_DOWN && !playerView.isControllerFullyVisible) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> { p.seekBack(); showTitle(); return true }
                KeyEvent.KEYCODE_DPAD_RIGHT -> { p.seekForward(); showTitle(); return true }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onResume() {
        super.onResume()
        if (player != null || lastPos > 0 || started) handler.post(resumeRun)
    }

    override fun onPause() {
        saveProgress()
        player?.playWhenReady = false
        super.onPause()
    }

    override fun onStop() {
        // The decoder is given back while the screen is not visible; resumePlayback rebuilds it.
        releasePlayer()
        super.onStop()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        errorDialog?.dismiss()
        releasePlayer()
        super.onDestroy()
    }

    private fun fmtTime(ms: Long): String {
        val s = ms / 1000
        return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60)
        else "%d:%02d".format(s / 60, s % 60)
    }

    private fun dp(v: Float): Int = Ui.dp(this, v)

    /** Callback bodies named by VodPlayerRunnable, VodPlayerSupplier and StaticCallAction. */
    companion object {
        /** Fades the title and sub line out. */
        @JvmStatic
        fun hideTitleBar(act: VodPlayerActivity) {
            val bar = act.titleBar
            bar.animate().alpha(0f).setDuration(400).withEndAction { bar.visibility = View.INVISIBLE }.start()
        }

        /**
         * Continues after a pause: a released player is rebuilt at the last position, a paused one
         * plays on. A failed stream waits for the retry button.
         */
        @JvmStatic
        fun resumePlayback(act: VodPlayerActivity) {
            if (act.failed || act.isFinishing) return
            val p = act.player
            if (p == null) act.startPlayer() else p.playWhenReady = true
        }

        /** Saves the position and leaves the player. */
        @JvmStatic
        fun finishActivity(act: VodPlayerActivity) {
            act.saveProgress()
            act.finish()
        }

        /** Starts the link again at the last known position. */
        @JvmStatic
        fun retryPlayback(act: VodPlayerActivity) {
            act.errorDialog = null
            act.startPlayer()
            act.showTitle()
        }

        /** The "keep watching" button of the exit question: the dialog closing is all it does. */
        @JvmStatic
        fun keepWatching() {}

        @JvmStatic
        fun onPlaybackState(act: VodPlayerActivity, state: Int) {
            when (state) {
                Player.STATE_READY -> {
                    act.started = true
                    act.remember()
                }
                Player.STATE_ENDED -> {
                    // A film that ran to its end is saved as finished, which removes its resume
                    // point, and the player closes.
                    act.remember()
                    if (act.lastDur > 0) act.lastPos = act.lastDur
                    finishActivity(act)
                }
            }
        }

        /** A failed stream keeps its position and offers retry and back. */
        @JvmStatic
        fun onPlaybackError(act: VodPlayerActivity, error: PlaybackException) {
            if (act.isFinishing) return
            act.remember()
            act.saveProgress()
            act.failed = true
            act.player?.stop()
            act.errorDialog?.dismiss()
            act.errorDialog = Dialogs.show(act, tr("Wiedergabe unterbrochen"),
                tr("Der Film konnte gerade nicht geladen werden. Prüfe deine Internetverbindung."),
                listOf(tr("↻  Nochmal versuchen") to { retryPlayback(act) },
                    tr("Zurück") to { finishActivity(act) }),
                cancelable = false)
        }
    }
}
