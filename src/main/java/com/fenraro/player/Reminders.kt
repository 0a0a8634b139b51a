package com.fenraro.player

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

/**
 * Erinnerungen an Sendungen aus dem TV-Programm. Kennt die oberste Activity
 * (auch für den Schlaf-Timer), prüft die gespeicherten Erinnerungen
 * regelmäßig und bietet eine fällige Sendung auf dem obersten Bildschirm an:
 * Umschalten oder Ignorieren.
 */
object Reminders : Application.ActivityLifecycleCallbacks {

    /**
     * The last resumed activity that is not destroyed yet. Held weakly so a closed screen is not
     * kept alive; a finishing activity reads as null.
     */
    val topActivity: Activity?
        get() = topRef?.get()?.takeIf { !it.isFinishing && !it.isDestroyed }
    private var topRef: WeakReference<Activity>? = null

    /** Number of resumed activities; reminders are only offered while it is above 0. */
    private var resumed = 0
    private val handler = Handler(Looper.getMainLooper())
    private const val CHECK_MS = 30_000L
    /** A reminder falls due one minute before its programme starts. */
    private const val LEAD_MS = 60_000L
    /** The offer on screen, or null; only one offer is shown at a time. */
    private var offer: Dialogs.Handle? = null
    private val checkRun = Runnable { check() }

    fun init(app: Application) {
        app.registerActivityLifecycleCallbacks(this)
    }

    /** Prüft die Erinnerungen: vorbei → weg, fällig → anbieten. */
    private fun check() {
        handler.removeCallbacks(checkRun)
        if (resumed <= 0) return
        handler.postDelayed(checkRun, CHECK_MS)
        val act = topActivity ?: return
        // An offer whose window has gone (its screen closed) no longer blocks the next one.
        offer?.let { if (!it.dialog.isShowing) offer = null }
        val now = System.currentTimeMillis()
        val all = Store.reminders()
        if (all.isEmpty()) return
        val keep = ArrayList<List<String>>(all.size)
        var due: List<String>? = null
        for (r in all) {
            val start = r[0].toLongOrNull()
            val dur = r[1].toLongOrNull() ?: 0L
            // A broken line or a programme that has ended is dropped.
            if (start == null || start + dur.coerceAtLeast(LEAD_MS) <= now) continue
            // Only one offer at a time; further due reminders wait for the next check.
            if (due == null && start - LEAD_MS <= now && offer == null) { due = r; continue }
            keep.add(r)
        }
        if (keep.size != all.size) Store.saveReminders(keep)
        due?.let { show(act, it, now) }
    }

    /** Offers the due reminder [r] on [act]; the reminder is already removed from the store. */
    private fun show(act: Activity, r: List<String>, now: Long) {
        val start = r[0].toLong()
        val url = r[2]
        val title = r[3]
        val channel = r[4]
        val mins = (start - now + 59_999L) / 60_000L
        val msg = if (mins <= 0L) tr("beginnt jetzt") else tr("beginnt in {0} Min.", mins)
        SoundFx.tick()
        val h = Dialogs.show(
            act, "⏰  " + tr("{0} auf {1}", title, channel), msg,
            listOf(
                Pair(tr("Umschalten"), { onReminderAction(act, url) }),
                Pair(tr("Ignorieren"), { ignoreReminder() }),
            ),
        )
        // Back or a tap outside closes the offer like "Ignorieren".
        h.dialog.setOnDismissListener { if (offer === h) offer = null }
        offer = h
    }

    /** Umschalten: spielt den Sender der Erinnerung mit der Senderliste. */
    @JvmStatic
    fun onReminderAction(activity: Activity, url: String) {
        offer?.dismiss(); offer = null
        val ch = ChannelStore.byUrl(url)
        if (ch == null) { Hud.show(activity, tr("Sender nicht gefunden")); return }
        // The list the player steps through: the current one if it holds the channel, else all.
        val list = ChannelStore.current.takeIf { l -> l.any { it.url == url } } ?: ChannelStore.all
        val idx = list.indexOfFirst { it.url == url }
        if (idx < 0) { Hud.show(activity, tr("Sender nicht gefunden")); return }
        ChannelStore.current = list
        SoundFx.swoosh()
        activity.startActivity(Intent(activity, PlayerActivity::class.java).putExtra("index", idx))
        // A running player is replaced instead of stacking a second one.
        if (activity is PlayerActivity) activity.finish()
    }

    /** Ignorieren: schließt das Angebot; die Erinnerung ist schon entfernt. */
    @JvmStatic
    fun ignoreReminder() {
        offer?.dismiss()
        offer = null
    }

    // ── Activity lifecycle ────────────────────────────────────────────────

    override fun onActivityResumed(activity: Activity) {
        topRef = WeakReference(activity)
        resumed++
        // A short delay lets a new screen settle before an offer appears on it.
        handler.removeCallbacks(checkRun)
        handler.postDelayed(checkRun, 1_500L)
    }

    override fun onActivityPaused(activity: Activity) {
        resumed = (resumed - 1).coerceAtLeast(0)
        if (resumed == 0) handler.removeCallbacks(checkRun)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (topRef?.get() === activity) topRef = null
        // An offer shown on a closing screen goes with it.
        offer?.let { if (it.dialog.ownerActivity === activity || !it.dialog.isShowing) offer = null }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
