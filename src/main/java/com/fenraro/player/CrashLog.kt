/*
 * Installs a default uncaught-exception handler that writes one text report per crash into a
 * "crashes" folder under the app's files directory, keeps the newest ten and raises
 * Store.newCrash. On a later start, offerIfCrashed reads and clears that flag and asks the user
 * whether to share. If they agree, share scrubs the newest report and hands it to the system share
 * chooser. On a TV, or when no chooser can be started, it shows a dialog with a QR code pointing
 * at a small HTTP server on the local network, which serves one HTML page built from up to five
 * scrubbed reports. The server socket lives in one shared volatile field, and starting a new
 * server always closes the previous one first.
 */
package com.fenraro.player

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.io.PrintWriter
import java.io.StringWriter
import java.net.ServerSocket
import java.net.Socket
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Schreibt Absturz-Berichte auf das Gerät und bietet sie beim nächsten Start
 * zum Teilen an (Teilen-Dialog oder QR-Code über einen lokalen HTTP-Server).
 */
object CrashLog {

    /**
     * Number of report files kept after each write; the rest are deleted in name order, oldest
     * first.
     */
    private const val MAX_FILES = 10
    /**
     * Set only by init. files() checks isInitialized and returns an empty list before init, while
     * write would throw, which the handler swallows.
     */
    private lateinit var dir: File

    // Aktiver lokaler Server (für QR-Code). null = kein Server.
    @Volatile private var server: ServerSocket? = null
    /**
     * Preferred port only; if binding fails, startServer takes any free port, so the URL must use
     * the socket's real port.
     */
    private const val PORT = 8897

    /**
     * Wraps whatever handler was installed before, so it still runs after the report is written;
     * if there was none, only the report is written.
     */
    fun init(ctx: Context) {
        dir = File(ctx.filesDir, "crashes").apply { mkdirs() }
        val prev = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            try { write(ctx, t, e) } catch (_: Throwable) {}
            prev?.uncaughtException(t, e)
        }
    }

    /**
     * Renders the stack trace into a string, then prepends header lines with version, time,
     * device, TV flag, thread name and memory.
     */
    private fun write(ctx: Context, t: Thread, e: Throwable) {
        val sw = StringWriter()
        e.printStackTrace(PrintWriter(sw))
        val sb = StringBuilder()
        sb.appendLine("Fenraro ${Updater.currentName(ctx)} (${Updater.currentCode(ctx)})")
        // German day.month.year format with 24-hour time and seconds.
        sb.appendLine("Zeit: " + SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMAN).format(Date()))
        sb.appendLine("Gerät: ${Build.MANUFACTURER} ${Build.MODEL} · Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})")
        // runCatching makes a failing TV check print "?" instead of aborting the whole report.
        sb.appendLine("Fernseher: ${runCatching { Ui.isTv(ctx) }.getOrDefault("?")} · Thread: ${t.name}")
        // Dividing by 1048576 (1024 × 1024) gives whole MiB, e.g. 268435456 bytes prints as 256.
        sb.appendLine("Speicher: ${Runtime.getRuntime().totalMemory() / 1048576} / ${Runtime.getRuntime().maxMemory() / 1048576} MB")
        sb.appendLine()
        sb.append(sw.toString())
        // Names carry epoch milliseconds, so as long as the timestamps have equal digit counts,
        // descending name order is also newest-first order.
        File(dir, "crash_${System.currentTimeMillis()}.txt").writeText(sb.toString(), Charsets.UTF_8)
        // Counts every file in the folder, not only crash files: with 12 files, drop(10) leaves
        // the two oldest to delete.
        dir.listFiles()?.sortedByDescending { it.name }?.drop(MAX_FILES)?.forEach { it.delete() }
        // Read and reset by offerIfCrashed on the next start.
        Store.newCrash = true
    }

    /** Neuesten Bericht oder null. */
    fun latest(): String? = files().firstOrNull()?.let {
        // A read failure returns null, the same result as having no report at all.
        try { it.readText() } catch (_: Exception) { null }
    }

    /**
     * Newest first by file name; an unlistable folder gives an empty list.
     */
    fun files(): List<File> =
        if (!::dir.isInitialized) emptyList()
        else dir.listFiles()?.toList()?.sortedByDescending { it.name } ?: emptyList()

    fun clear() { files().forEach { it.delete() } }

    // ── Startseiten-Angebot ─────────────────────────────────────────────

    fun offerIfCrashed(act: Activity): Unit {
        // The flag is cleared before the dialog shows, so each crash is offered once even if the
        // dialog is dismissed without choosing.
        if (!Store.newCrash) return
        Store.newCrash = false
        // Each button is a label paired with the action run when it is chosen.
        Dialogs.show(act,
            tr("Fenraro wurde unerwartet beendet"),
            tr("Das tut uns leid. Ein kurzer Fehlerbericht wurde auf dem Gerät gespeichert. Du kannst ihn teilen, damit der Fehler behoben wird."),
            listOf(
                tr("Bericht teilen") to { scheduleOfferIfCrashed(act) },
                tr("Nein danke") to { noOfferResult() }
            ))
    }

    @JvmStatic
    fun scheduleOfferIfCrashed(act: Activity) {
        // Defers sharing by 250 ms onto the decor view's message queue; if the window or decor
        // view is null, nothing is posted and nothing is shared.
        act.window?.decorView?.postDelayed({ shareUnlessFinishing(act) }, 250L)
    }

    @JvmStatic
    fun shareUnlessFinishing(act: Activity) { if (!act.isFinishing) share(act) }

    @JvmStatic
    fun noOfferResult() {}

    /** Startet das Bericht-Teilen: auf dem TV oder ohne Teilen-Dialog per QR-Code, sonst Teilen-Dialog. */
    fun share(act: Activity) {
        // Without any report, a short message is shown and neither the chooser nor the QR dialog
        // opens.
        val raw = latest() ?: run { Hud.show(act, tr("Kein Bericht vorhanden")); return }
        // Scrubbing happens before either path, so the chooser and the QR page both receive
        // cleaned text.
        val payload = scrub(raw)
        // Auf dem Handy ginge der normale Dialog; auf dem TV immer der QR-Code.
        if (!Ui.isTv(act)) {
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "Fenraro Absturz-Bericht")
                putExtra(Intent.EXTRA_TEXT, payload)
            }
            // Returning here means showQr runs only on a TV or after the chooser failed to start.
            try { act.startActivity(Intent.createChooser(send, tr("Bericht teilen"))); return }
            catch (_: Exception) { /* fällt durch auf QR */ }
        }
        showQr(act)
    }

    /** Entfernt Links und Zugangsdaten aus einem Bericht. */
    private fun scrub(s: String): String = s
        .replace(Regex("https?://\\S+"), "[Link entfernt]")
        .replace(Regex("(username|password|mac)=\\S+", RegexOption.IGNORE_CASE), "$1=***")

    // ── Lokaler Server + QR-Code ────────────────────────────────────────
    private fun showQr(act: Activity) {
        // A null URL still shows the dialog, but with the no-network text and without a QR code or
        // address.
        val url = startServer()
        // The dialog@ label lets the button's click listener reach the Dialog instead of the
        // TextView receiver.
        Dialog(act).apply dialog@{
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            val pad = Ui.dp(act, 26f)
            val box = LinearLayout(act).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                setPadding(pad, Ui.dp(act, 24f), pad, Ui.dp(act, 20f))
                background = Ui.rounded(Ui.DIALOG, Ui.dpf(act, 26f), Ui.dp(act, 1f), Ui.STROKE)
            }
            box.addView(TextView(act).apply {
                text = tr("Bericht aufs Handy holen"); textSize = 22f
                setTextColor(Ui.TEXT); typeface = Typeface.create("sans-serif-black", Typeface.NORMAL)
                letterSpacing = -0.02f
            }, LinearLayout.LayoutParams(-1, -2))
            box.addView(TextView(act).apply {
                text = if (url != null)
                    tr("QR-Code mit dem Handy scannen (gleiches WLAN). Dort kannst du den Bericht per WhatsApp, Mail usw. teilen oder kopieren.")
                else tr("Kein WLAN gefunden. Verbinde das Gerät mit dem WLAN und versuch es nochmal.")
                textSize = 14.5f; setTextColor(Ui.DIM); setLineSpacing(0f, 1.25f)
            }, LinearLayout.LayoutParams(-1, -2).apply { topMargin = Ui.dp(act, 8f) })

            if (url != null) {
                val size = Ui.dp(act, 200f)
                val frame = FrameLayout(act).apply {
                    // The code sits on a white rounded background with 10 dp padding on every
                    // side.
                    background = Ui.rounded(Color.WHITE, Ui.dpf(act, 16f))
                    setPadding(Ui.dp(act, 10f), Ui.dp(act, 10f), Ui.dp(act, 10f), Ui.dp(act, 10f))
                    addView(ImageView(act).apply {
                        // The 400-pixel bitmap is scaled to fit the 200 dp square view.
                        setImageBitmap(PhoneLink.qr(url, 400))
                        scaleType = ImageView.ScaleType.FIT_CENTER
                    }, FrameLayout.LayoutParams(size, size))
                }
                box.addView(frame, LinearLayout.LayoutParams(-2, -2).apply { topMargin = Ui.dp(act, 18f) })
                box.addView(TextView(act).apply {
                    text = url; textSize = 13f; setTextColor(Ui.DIM)
                    gravity = Gravity.CENTER; typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                }, LinearLayout.LayoutParams(-1, -2).apply { topMargin = Ui.dp(act, 10f) })
            }

            val r16 = Ui.dpf(act, 16f)
            val done = TextView(act).apply {
                text = tr("Fertig"); textSize = 16f; gravity = Gravity.CENTER
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                // A state list uses the first entry that matches, so the empty state set must come
                // last as the fallback.
                setTextColor(ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
                    intArrayOf(Ui.FOCUS_FG, Ui.onAccent())))
                // The same first-match order applies here: the focused look is listed before the
                // default.
                background = StateListDrawable().apply {
                    addState(intArrayOf(android.R.attr.state_focused), Ui.rounded(Ui.FOCUS_BG, r16))
                    addState(intArrayOf(), Ui.rounded(Ui.accent(), r16))
                }
                isFocusable = true; isClickable = true
                setOnClickListener { dismissDialog(this@dialog, it) }
                Ui.tvFocus(this, 1.03f)
            }
            box.addView(done, LinearLayout.LayoutParams(-1, Ui.dp(act, 50f)).apply { topMargin = Ui.dp(act, 18f) })

            setContentView(box)
            // Server stoppen, sobald der Dialog geschlossen wird
            setOnDismissListener(CrashDismissListener())
            window?.run {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setDimAmount(0.65f)
                // A TV always gets 440 dp. On a phone, 90 % of the screen width is capped at 440
                // dp, e.g. 1080 px at density 3 gives 972 px, under the 1320 px cap.
                val wide = if (Ui.isTv(act)) Ui.dp(act, 440f)
                           else (act.resources.displayMetrics.widthPixels * 0.9f).toInt().coerceAtMost(Ui.dp(act, 440f))
                setLayout(wide, -2)
            }
            // Kann der Dialog nicht angezeigt werden, Server wieder stoppen
            try { show() } catch (_: Exception) { stopServer(); return }
            done.requestFocus()
            SoundFx.swoosh()
        }
    }

    /**
     * Startet einen winzigen HTTP-Server, der den Bericht als HTML ausliefert.
     * Gibt die Adresse (http://IP:Port) zurück oder null.
     */
    private fun startServer(): String? {
        // Closing the previous socket also ends its accept loop, so only one server runs at a
        // time.
        stopServer()
        // Without a local IP, no socket is opened and no URL is returned.
        val ip = PhoneLink.localIp() ?: return null
        // Port 0 lets the system choose any free port.
        val sock = try { ServerSocket(PORT) } catch (_: Exception) {
            // Port belegt: freien Port nehmen
            try { ServerSocket(0) } catch (_: Exception) { return null }
        }
        server = sock
        // The page is built once here, so reports written later are served only after the server
        // is started again.
        val reports = allReports()
        val html = html(reports).toByteArray(Charsets.UTF_8)

        // Hintergrund-Thread für Anfragen
        Thread { acceptClients(sock, html) }.start()
        return "http://" + ip + ":" + sock.localPort
    }

    @JvmStatic
    fun acceptClients(sock: ServerSocket, html: ByteArray) {
        // stopServer closes the socket, which makes accept throw and ends this loop. Each client
        // is served on its own thread.
        while (!sock.isClosed) {
            val s = try { sock.accept() } catch (_: Exception) { break }
            Thread { serveClient(s, html) }.start()
        }
    }

    @JvmStatic
    fun dismissDialog(dialog: Dialog, v: View?) { try { dialog.dismiss() } catch (_: Exception) {} }

    @JvmStatic
    fun dp(act: Activity, v: Float): Int = Ui.dp(act, v)

    @JvmStatic
    fun serveClient(s: Socket, html: ByteArray) {
        try {
            s.soTimeout = 10_000
            val reader = BufferedReader(InputStreamReader(s.getInputStream(), Charsets.UTF_8))
            // HTTP-Anfrage minimal verarbeiten (nur lesen bis Leerzeile)
            while (true) { val line = reader.readLine() ?: break; if (line.isEmpty()) break }
            // Content-Length is the byte count of the UTF-8 page, not its character count, which
            // matters for umlauts.
            val header = ("HTTP/1.1 200 OK\r\n" +
                "Content-Type: text/html; charset=utf-8\r\n" +
                "Cache-Control: no-store\r\n" +
                "Content-Length: ${html.size}\r\n" +
                "Connection: close\r\n\r\n").toByteArray(Charsets.UTF_8)
            val out = s.getOutputStream()
            out.write(header); out.write(html); out.flush()
        } catch (_: Exception) {
        } finally {
            try { s.close() } catch (_: Exception) {}
        }
    }

    @JvmStatic
    fun onQrDismissed(dialog: DialogInterface) = stopServer()

    /**
     * Safe to call repeatedly: with no server, it only sets the field to null again.
     */
    private fun stopServer() {
        try { server?.close() } catch (_: Exception) {}
        server = null
    }

    /** Bis zu fünf Berichte (neueste zuerst), bereinigt. */
    private fun allReports(): List<String> =
        files().take(5).mapNotNull { f ->
            try { scrub(f.readText()) } catch (_: Exception) { null }
        }

    /**
     * The ampersand is replaced first so the entities added by the later replacements are not
     * escaped twice.
     */
    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    /** an older report, folded */
    @JvmStatic
    fun formatDetails(report: String) = "<details><summary>${tr("Älterer Bericht")}</summary><pre>${esc(report)}</pre></details>"

    private fun html(reports: List<String>): String {
        // "-" stands in for the page text when no report could be read.
        val newest = reports.firstOrNull() ?: "-"
        // Neuesten Bericht (gekürzt) für WhatsApp- und Mail-Links kodieren
        val enc = URLEncoder.encode(newest.take(1800), "UTF-8").replace("+", "%20")
        val encSubj = URLEncoder.encode("Fenraro Absturz-Bericht", "UTF-8").replace("+", "%20")
        // Ältere Berichte zum Aufklappen
        val more = reports.drop(1).joinToString("") { formatDetails(it) }
        // The newest report sits escaped in the pre with id "t", which both scripts read. cp uses
        // the Clipboard API only in a secure context, which a plain-http LAN page is not, so it
        // falls back to a temporary textarea and execCommand. sh uses the Web Share API when
        // present and otherwise copies.
        return """<!doctype html><html lang="${Localizer.htmlLang}"><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1">
<title>Fenraro – ${tr("Fehlerbericht")}</title><style>
*{box-sizing:border-box}body{margin:0;background:#0D0D0F;color:#F5F5F7;font-family:-apple-system,system-ui,sans-serif;padding:24px 18px 40px}
.logo{font-weight:900;font-style:italic;font-size:24px;letter-spacing:-.5px}.logo b{color:#EBF550}
h1{font-size:24px;margin:10px 0 4px}p{color:#A1A1A6;line-height:1.45;margin:0 0 14px}
.btn{display:block;width:100%;margin:10px 0 0;padding:15px;border:0;border-radius:16px;background:#EBF550;color:#000;font-size:17px;font-weight:600;text-align:center;text-decoration:none}
.btn.s{background:#242428;color:#F5F5F7}
pre{white-space:pre-wrap;word-break:break-word;background:#19191C;border-radius:14px;padding:14px;font-size:12px;line-height:1.45;color:#D1D1D6;margin-top:16px}
summary{color:#EBF550;margin-top:16px;cursor:pointer}#ok{color:#30D158;text-align:center;margin-top:10px;display:none}
</style></head><body><div class="logo">BORI<b>X</b></div><h1>${tr("Fehlerbericht")}</h1>
<p>${tr("Ohne Zugangsdaten – du kannst ihn bedenkenlos weiterschicken.")}</p>
<button class="btn" onclick="sh()">${tr("Teilen")} …</button>
<button class="btn s" onclick="cp()">${tr("Kopieren")}</button>
<a class="btn s" href="https://wa.me/?text=$enc">WhatsApp</a>
<a class="btn s" href="mailto:?subject=$encSubj&body=$enc">E-Mail</a>
<div id="ok">✓ ${tr("Kopiert")}</div>
<pre id="t">${esc(newest)}</pre>$more
<script>
function txt(){return document.getElementById('t').innerText}
function cp(){var t=txt();function done(){var o=document.getElementById('ok');o.style.display='block';setTimeout(function(){o.style.display='none'},2000)}
 if(navigator.clipboard&&window.isSecureContext){navigator.clipboard.writeText(t).then(done,fb)}else{fb()}
 function fb(){var a=document.createElement('textarea');a.value=t;document.body.appendChild(a);a.select();try{document.execCommand('copy');done()}catch(e){}document.body.removeChild(a)}}
function sh(){var t=txt();if(navigator.share){navigator.share({title:'Fenraro Absturz-Bericht',text:t}).catch(function(){})}else{cp()}}
</script></body></html>"""
    }
}
