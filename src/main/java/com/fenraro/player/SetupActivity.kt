package com.fenraro.player

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Einrichtung, solange keine Playlist gespeichert ist: vom Anbieter einrichten lassen
 * (Koppel-Link mit QR-Code und Kurzcode), per Handy im selben WLAN übertragen, selbst am
 * Gerät eingeben (Einstellungen) oder ein Backup einspielen. Aus den Einstellungen öffnet
 * sich mit [EXTRA_MODE] direkt eine dieser Seiten.
 */
class SetupActivity : BaseActivity() {

    private var tv = true
    /** Opened from Settings for a single page: that page is all there is, and done closes it. */
    private var standalone = false
    private var panel = PANEL_CHOOSE
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var titleView: TextView
    private lateinit var textView: TextView
    private lateinit var right: FrameLayout

    private var phoneLink: PhoneLink? = null
    private var session: FenraroLink.Session? = null
    private var pollJob: Job? = null
    private var statusView: TextView? = null
    private var codeView: TextView? = null
    /** The playlist stored on this screen, if any. */
    private var received: PlaylistEntry? = null
    private var leaving = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Ui.immersive(this)
        tv = Ui.isTv(this)
        val mode = intent.getStringExtra(EXTRA_MODE)
        standalone = mode != null
        panel = savedInstanceState?.getString(STATE_PANEL) ?: mode ?: PANEL_CHOOSE
        val wide = tv || !Ui.isPortrait(this)

        // Akzent-Schimmer oben rechts.
        val (root, body) = glowPage(tv, wide, 0.85f, 0.25f, 2)

        // ---- Links: Wortmarke, Überschrift, Erklärung ----
        val left = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        body.addView(left, if (wide) LinearLayout.LayoutParams(0, -2, 1f) else LinearLayout.LayoutParams(-1, -2))
        left.addView(TextView(this).apply { textSize = if (tv) 26f else 20f; setTextColor(Ui.TEXT); Ui.logo(this) })
        titleView = TextView(this).apply {
            textSize = if (tv) 40f else 28f; setTextColor(Ui.TEXT)
            typeface = Typeface.create("sans-serif-black", Typeface.NORMAL); letterSpacing = -0.03f
        }
        left.addView(titleView, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(if (tv) 18f else 8f) })
        textView = TextView(this).apply {
            textSize = if (tv) 17f else 14f; setTextColor(Ui.DIM); setLineSpacing(0f, 1.25f)
        }
        left.addView(textView, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(if (tv) 12f else 6f) })

        // ---- Rechts: Auswahl, QR-Code oder Ergebnis ----
        right = FrameLayout(this)
        body.addView(right, if (wide) LinearLayout.LayoutParams(dp(if (tv) 440f else 340f), -2).apply {
            marginStart = dp(if (tv) 56f else 24f)
        } else LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(20f) })

        setContentView(root)
        show(panel)
    }

    override fun onResume() {
        super.onResume()
        // Back from the form in Settings with a playlist stored: the first setup is done.
        if (!standalone && !leaving && received == null && Store.playlists().isNotEmpty()) goMainAction(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (panel != PANEL_DONE) outState.putString(STATE_PANEL, panel)
    }

    override fun onDestroy() {
        super.onDestroy()
        stopLinks()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onBackPressed() {
        // From a page of the first setup, back returns to the choice.
        if (!standalone && panel != PANEL_CHOOSE && panel != PANEL_DONE) {
            SoundFx.tick()
            show(PANEL_CHOOSE)
        } else super.onBackPressed()
    }

    /** Stops the phone server and the pairing poll. */
    private fun stopLinks() {
        phoneLink?.stop()
        phoneLink = null
        pollJob?.cancel()
        pollJob = null
    }

    private fun show(which: String) {
        stopLinks()
        panel = which
        statusView = null
        codeView = null
        right.removeAllViews()
        when (which) {
            PANEL_PHONE -> showPhone(backup = false)
            PANEL_BACKUP -> showPhone(backup = true)
            PANEL_PAIR -> showPair()
            PANEL_DONE -> showDone()
            else -> showChoose()
        }
        right.alpha = 0f
        right.translationX = dp(24f).toFloat()
        right.animate().alpha(1f).translationX(0f).setDuration(320).setInterpolator(Ui.EASE).start()
    }

    private fun setTexts(title: String, text: String) {
        titleView.text = title
        textView.text = text
    }

    // ── Seiten ───────────────────────────────────────────────────────────

    private fun showChoose() {
        setTexts(tr("Willkommen bei Fenraro"),
            tr("Fenraro ist ein Player. Sender und Inhalte sind nicht enthalten – du brauchst eine eigene Playlist."))
        val col = column()
        var first: View? = null
        if (FenraroLink.enabled) {
            first = option(col, tr("Vom Anbieter einrichten lassen"), tr("Am einfachsten – Link schicken, fertig"),
                SetupSupplier(this, 6), primary = true)
        }
        val phone = option(col, tr("Per Handy übertragen"), tr("Im eigenen WLAN – auch für M3U-Dateien"),
            { show(PANEL_PHONE) }, primary = first == null)
        option(col, tr("Selbst eingeben"), tr("M3U-Link oder Xtream-Login"), SetupSupplier(this, 4))
        option(col, tr("Backup per Handy"), tr("Backup einspielen"), { show(PANEL_BACKUP) })
        right.addView(col)
        (first ?: phone).requestFocus()
    }

    /** Playlist (or backup) from a phone in the same network through [PhoneLink]. */
    private fun showPhone(backup: Boolean) {
        val link = if (backup) PhoneLink({ r -> acceptReceivedLink(this, r) },
            { exportBackupJson() }, { json -> importBackupJson(this, json) })
        else PhoneLink({ r -> acceptReceivedLink(this, r) })
        // A phone can open its own form without a network, through the loopback address.
        val url = link.start(allowNoIp = !tv)?.let { if (it.startsWith("http://:")) "http://127.0.0.1" + it.removePrefix("http://") else it }
        if (backup) setTexts(tr("Backup per Handy"), if (tv)
            tr("So geht's:\n\n1.  Handy mit demselben WLAN verbinden\n2.  QR-Code mit der Handy-Kamera scannen\n3.  Backup speichern – oder ein Backup einspielen")
        else tr("Tippe rechts auf den QR-Code – das Backup öffnet sich hier im Browser.\nOder scanne ihn mit einem anderen Handy im selben WLAN."))
        else setTexts(tr("Playlist per Handy"), if (tv)
            tr("So einfach geht's:\n\n1.  Handy mit demselben WLAN verbinden\n2.  QR-Code mit der Handy-Kamera scannen\n3.  Playlist eintragen und „An Fenraro senden“")
        else tr("Tippe rechts auf den QR-Code – das Formular öffnet sich hier im Browser.\nDort den Link einfügen und „Senden“ drücken, dann zurück zur App."))
        val col = column()
        var focus: View? = null
        if (url == null) {
            link.stop()
            col.addView(TextView(this).apply {
                text = tr("Kein WLAN gefunden.\nBitte mit dem WLAN verbinden\noder hier am Gerät eingeben.")
                textSize = if (tv) 18f else 16f; setTextColor(Ui.TEXT); setLineSpacing(0f, 1.25f)
            })
        } else {
            phoneLink = link
            val qr = qrView(url)
            // On a phone the code opens the page in its own browser.
            if (!tv) qr.setOnClickListener(AdapterClickListener(this, 10, url))
            col.addView(qr, LinearLayout.LayoutParams(qrSize(), qrSize()).apply { gravity = Gravity.CENTER_HORIZONTAL })
            col.addView(caption(if (tv) tr("oder diese Adresse im Handy-Browser öffnen") else tr("👆 Antippen zum Öffnen")))
            col.addView(TextView(this).apply {
                text = url; textSize = if (tv) 22f else 18f; setTextColor(Ui.TEXT); gravity = Gravity.CENTER
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL); setTextIsSelectable(!tv)
            }, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(4f) })
            if (!tv) focus = button(col, tr("Formular im Browser öffnen"), MultiSupplier(this, 8, url), primary = true)
        }
        if (!backup) {
            val own = button(col, tr("Hier am Gerät eingeben"), SetupSupplier(this, 4), primary = url == null)
            if (focus == null) focus = own
        }
        val end = button(col, if (standalone) tr("Fertig") else tr("Zurück"),
            if (standalone) SetupSupplier(this, 3) else { { show(PANEL_CHOOSE) } })
        right.addView(col)
        (focus ?: end).requestFocus()
    }

    /** Pairing through the rendezvous service: QR, short code and polling until the data arrives. */
    private fun showPair() {
        setTexts(tr("Vom Anbieter einrichten lassen"), if (tv)
            tr("So einfach geht's:\n\n1.  QR-Code mit der Handy-Kamera scannen\n2.  Selbst ausfüllen – oder den Link an deinen Anbieter schicken\n3.  Fertig – die Sender erscheinen von selbst")
        else tr("Schick den Link an deinen Anbieter – er trägt alles ein und die Sender erscheinen hier von selbst.\nOder fülle es selbst aus."))
        val s = FenraroLink.newSession()
        session = s
        val col = column()
        val qr = qrView(s.url)
        if (!tv) qr.setOnClickListener(AdapterClickListener(this, 9, s))
        col.addView(qr, LinearLayout.LayoutParams(qrSize(), qrSize()).apply { gravity = Gravity.CENTER_HORIZONTAL })
        col.addView(caption(if (tv) tr("Mit der Handy-Kamera scannen") else tr("👆 Antippen = selbst ausfüllen")))
        val code = TextView(this).apply {
            textSize = if (tv) 24f else 20f; setTextColor(Ui.TEXT); gravity = Gravity.CENTER
            typeface = Typeface.create("sans-serif-black", Typeface.NORMAL); letterSpacing = 0.08f
            visibility = View.GONE
        }
        codeView = code
        col.addView(code, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(6f) })
        val status = caption(tr("⏳ Wartet auf die Daten …"))
        statusView = status
        col.addView(status)
        val share = button(col, tr("Link an Anbieter schicken"), SetupSupplier(this, 5), primary = true)
        if (!tv) button(col, tr("Selbst ausfüllen"), { openSessionView(this, s, share) })
        button(col, tr("Hier am Gerät eingeben"), SetupSupplier(this, 4))
        button(col, if (standalone) tr("Fertig") else tr("Zurück"),
            if (standalone) SetupSupplier(this, 3) else { { show(PANEL_CHOOSE) } })
        right.addView(col)
        share.requestFocus()

        pollJob = lifecycleScope.launch {
            FenraroLink.register(s)?.let {
                code.text = tr("Gerätecode für deinen Anbieter:") + "\n" + (s.shortPretty ?: it)
                code.visibility = View.VISIBLE
            }
            while (isActive) {
                when (val r = FenraroLink.poll(s)) {
                    is FenraroLink.Poll.Done -> { acceptReceivedLink(this@SetupActivity, r.result); return@launch }
                    FenraroLink.Poll.Failed -> {
                        status.text = tr("Das hat nicht geklappt – bitte nochmal versuchen")
                        button(col, tr("↻  Nochmal versuchen"), SetupSupplier(this@SetupActivity, 1), primary = true).requestFocus()
                        return@launch
                    }
                    FenraroLink.Poll.Opened -> status.text = tr("\u270d\ufe0f Formular wurde geöffnet – gleich geht's los …")
                    FenraroLink.Poll.Waiting -> {}
                }
                delay(POLL_MS)
            }
        }
    }

    /** The playlist is stored: one button goes on. */
    private fun showDone() {
        val e = received
        setTexts(tr("Playlist empfangen ✓"), tr("„{0}“ wurde verschlüsselt gespeichert.", e?.name ?: ""))
        val col = column()
        val go = button(col, tr("Los geht's"), SetupSupplier(this, 2), primary = true)
        right.addView(col)
        go.requestFocus()
    }

    // ── Bausteine ────────────────────────────────────────────────────────

    private fun column() = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = FrameLayout.LayoutParams(-1, -2)
    }

    private fun qrSize() = dp(if (tv) 220f else 200f)

    private fun qrView(text: String): ImageView {
        val size = qrSize()
        return ImageView(this).apply {
            setImageBitmap(PhoneLink.qr(text, size))
            background = Ui.focusBg(this@SetupActivity, 18f, Ui.WHITE)
            val pad = dp(8f)
            setPadding(pad, pad, pad, pad)
            scaleType = ImageView.ScaleType.FIT_CENTER
            isFocusable = !tv; isClickable = !tv
        }
    }

    private fun caption(text: String) = TextView(this).apply {
        this.text = text; textSize = if (tv) 14f else 13f; setTextColor(Ui.DIM); gravity = Gravity.CENTER
        layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(10f) }
    }

    /** A choice with a title and a line below; clicks run [action] through [NavClickListener]. */
    private fun option(col: LinearLayout, title: String, sub: String, action: Function0<*>, primary: Boolean = false): View {
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            isFocusable = true; isClickable = true
            background = Ui.focusBg(this@SetupActivity, 20f, Ui.SURFACE, rim = if (primary) Ui.accent() else Ui.STROKE)
            setPadding(dp(22f), dp(if (tv) 16f else 12f), dp(22f), dp(if (tv) 16f else 12f))
        }
        card.addView(TextView(this).apply {
            text = title; textSize = if (tv) 19f else 16f; setTextColor(Ui.pillText())
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            isDuplicateParentStateEnabled = true
        })
        card.addView(TextView(this).apply {
            text = sub; textSize = if (tv) 13f else 12f; setTextColor(Ui.dimText())
            isDuplicateParentStateEnabled = true
        })
        Ui.tvFocus(card, 1.03f)
        card.setOnClickListener(NavClickListener(action, 8))
        col.addView(card, LinearLayout.LayoutParams(-1, -2).apply { if (col.childCount > 0) topMargin = dp(10f) })
        return card
    }

    private fun button(col: LinearLayout, label: String, action: Function0<*>, primary: Boolean = false): TextView {
        val b = TextView(this).apply {
            text = label; textSize = 16f; gravity = Gravity.CENTER
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            setTextColor(android.content.res.ColorStateList(arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
                intArrayOf(Ui.FOCUS_FG, if (primary) Ui.onAccent() else Ui.TEXT)))
            background = Ui.focusBg(this@SetupActivity, 16f, if (primary) Ui.accent() else Ui.SURFACE_HI)
            isFocusable = true; isClickable = true
        }
        Ui.tvFocus(b, 1.03f)
        b.setOnClickListener(NavClickListener(action, 8))
        col.addView(b, LinearLayout.LayoutParams(-1, dp(48f)).apply { topMargin = dp(if (col.childCount > 0) 10f else 0f) })
        return b
    }

    private fun dp(f: Float): Int = Ui.dp(this, f)

    companion object {
        /** Which page to open directly (from Settings): [PANEL_PHONE], [PANEL_BACKUP] or [PANEL_PAIR]. */
        const val EXTRA_MODE = "mode"
        const val PANEL_CHOOSE = "choose"
        const val PANEL_PHONE = "phone"
        const val PANEL_BACKUP = "backup"
        const val PANEL_PAIR = "pair"
        const val PANEL_DONE = "done"
        /** Extra for SettingsActivity: opened from the setup, straight to the form for a new playlist. */
        const val EXTRA_SETTINGS_SETUP = "setup"
        private const val STATE_PANEL = "panel"
        private const val POLL_MS = 2500L

        /** Backdrop glow: radius follows the width once it is known. */
        @JvmStatic
        fun updateGradientRadius(glow: View) {
            (glow.background as GradientDrawable).gradientRadius = glow.width * 0.6f
        }

        /** Runs the action of an option or button on this screen. */
        @JvmStatic
        fun runClickAction(source: Function0<*>, v: View) {
            SoundFx.tick()
            source.invoke()
        }

        /** The form in Settings, opened for a new playlist. */
        @JvmStatic
        fun openSettings(act: SetupActivity) {
            act.startActivity(Intent(act, SettingsActivity::class.java).putExtra(EXTRA_SETTINGS_SETUP, true))
        }

        @JvmStatic
        fun openSession(act: SetupActivity) = act.show(PANEL_PAIR)

        /** Tapping the pairing QR code: fill the form in on this device. */
        @JvmStatic
        fun openSessionView(act: SetupActivity, session: FenraroLink.Session, v: View) = openUrl(act, session.url)

        /** Tapping the phone-link QR code: open the form in this device's browser. */
        @JvmStatic
        fun openUrlView(act: SetupActivity, url: String, v: View) = openUrl(act, url)

        @JvmStatic
        fun openUrl(act: SetupActivity, url: String) {
            try {
                act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                Hud.show(act, tr("Kein Browser gefunden – bitte „Hier am Gerät eingeben“ nutzen"), long = true)
            }
        }

        /** Sends the pairing link to the provider through any app that shares text. */
        @JvmStatic
        fun shareLinkAction(act: SetupActivity) {
            val s = act.session ?: return
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, tr("Hallo! Bitte trag hier meine Sender für Fenraro ein (Link, Xtream oder MAC – einfach auswählen und einfügen):") + "\n" + s.url)
            }
            try {
                act.startActivity(Intent.createChooser(send, tr("Link an Anbieter schicken")))
            } catch (e: Exception) {
                Hud.show(act, tr("Teilen ist hier nicht möglich"))
            }
        }

        /** A playlist arrived (phone form or pairing): it is only stored after asking. */
        @JvmStatic
        fun acceptReceivedLink(act: SetupActivity, result: LinkResult) {
            if (act.isFinishing || act.isDestroyed || act.leaving) return
            confirmLinkReceived(act, result)
        }

        /** Asks whether to take over the received playlist. */
        @JvmStatic
        fun confirmLinkReceived(act: SetupActivity, result: LinkResult) {
            Dialogs.show(act, tr("Playlist übernehmen?"),
                tr("„{0}“ hat dir eine Playlist geschickt. Möchtest du sie in Fenraro übernehmen?", result.name ?: result.entry.name),
                listOf(tr("Übernehmen") to { applyReceivedLink(act, result) },
                    tr("Ablehnen") to {
                        // A declined upload leaves no file behind.
                        if (result.entry.type == "FILE") File(result.entry.url).delete()
                    }), cancelable = false)
        }

        /** Stores the playlist as the active one; a name given with it becomes the greeting name. */
        @JvmStatic
        fun applyReceivedLink(act: SetupActivity, result: LinkResult) {
            Store.savePlaylists(Store.playlists() + result.entry)
            Store.activePlaylistId = result.entry.id
            result.name?.let { Store.greetName = it }
            // From Settings the main screen is already open: it reloads when shown again.
            if (act.standalone) Store.reloadNeeded = true
            act.received = result.entry
            SoundFx.swoosh()
            act.show(PANEL_DONE)
        }

        /** „Los geht's“: back to Settings when opened from there, else on to the main screen. */
        @JvmStatic
        fun finishOrGoMain(act: SetupActivity) {
            if (act.standalone) {
                act.leaving = true
                act.finish()
            } else goMainAction(act)
        }

        /** Loads the channel list of the active playlist, then opens the main screen. */
        @JvmStatic
        fun goMainAction(act: SetupActivity) {
            if (act.leaving) return
            val entry = Store.activePlaylist() ?: return
            act.leaving = true
            act.stopLinks()
            val progress = Dialogs.show(act, tr("Senderliste wird geladen …"), entry.name, listOf(),
                indeterminate = true, cancelable = false)
            act.lifecycleScope.launch {
                try {
                    val list = PlaylistRepository(act).download(entry)
                    ChannelStore.full = list
                    ChannelStore.refreshedThisSession = true
                    Store.setLastRefresh(entry.id, System.currentTimeMillis())
                    progress.dismiss()
                    startMain(act)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    progress.dismiss()
                    // The main screen shows the error again and offers a retry; Settings fixes the link.
                    Dialogs.show(act, tr("Playlist konnte nicht geladen werden"), e.message ?: tr("Unbekannter Fehler"),
                        listOf(tr("Weiter") to { startMain(act) },
                            tr("Einstellungen") to { act.leaving = false; openSettings(act) }),
                        cancelable = false)
                }
            }
        }

        /** Opens the next screen after the setup (profile choice or main) as the only task. */
        private fun startMain(act: SetupActivity) {
            act.startActivity(IntroActivity.nextIntent(act)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            act.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            act.finish()
        }

        /** The backup offered for download on the phone page (runs on the server thread). */
        @JvmStatic
        fun exportBackupJson(): String = Store.exportBackup()

        /**
         * An uploaded backup (server thread). A valid one is applied and the screen then offers
         * the restart; anything else gets the app's message.
         */
        @JvmStatic
        fun importBackupJson(act: SetupActivity, json: String): Boolean {
            val ok = Store.importBackup(json)
            if (ok) act.handler.post(ViewRunnable(7, act))
            else act.handler.post { Hud.show(act, tr("Die Datei ist kein gültiges Fenraro-Backup."), long = true) }
            return ok
        }

        /** After a restore: everything is taken over by starting again. */
        @JvmStatic
        fun onRestoredAction(act: SetupActivity) {
            if (act.isFinishing || act.isDestroyed) return
            act.stopLinks()
            Dialogs.show(act, tr("Backup eingespielt ✓"), tr("Fenraro startet jetzt neu, damit alles übernommen wird."),
                listOf(tr("Neu starten") to { restartIntro(act) }), cancelable = false)
        }

        /** Starts the app over from the intro with the restored settings. */
        @JvmStatic
        fun restartIntro(act: SetupActivity) {
            Localizer.init()
            ChannelStore.full = emptyList()
            ChannelStore.refreshedThisSession = false
            act.leaving = true
            act.startActivity(Intent(act, IntroActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            act.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            act.finish()
        }

        /** Builds the screen anew, e.g. for a fresh pairing session after a failed one. */
        @JvmStatic
        fun recreateActivity(act: SetupActivity) = act.recreate()

        @JvmStatic
        fun finishActivity(act: SetupActivity) = act.finish()
    }
}
