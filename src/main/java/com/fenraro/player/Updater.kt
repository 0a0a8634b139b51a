/*
 * Checks a configured address for a newer build of the app, downloads the package and hands it to
 * the system installer. check fetches and parses the JSON on the IO dispatcher and returns an
 * UpdateInfo only when it is newer. checkNow and autoCheck call it and route a hit to a dialog,
 * whose update button leads through runDownload to download and then install. autoCheck shares
 * lastAuto and showingIn with the dialog buttons to throttle calls and avoid stacking offers, and
 * the snooze values in Store limit repeats of one version.
 */
package com.fenraro.player


import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleCoroutineScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

/**
 * Update über eine Web-Adresse.
 * Die Antwort ist JSON mit: { "versionCode": 12, "versionName": "1.0.11", "apk": "http…", "notes": "…" }
 * "apk" muss eine vollständige http(s)-Adresse sein.
 */
object Updater {

    /**
     * On P and later longVersionCode is read; older releases widen the int versionCode. Any
     * failure yields 0, so every server code above 0 then counts as newer.
     */
    fun currentCode(ctx: Context): Long = try {
        val pi = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pi.longVersionCode else @Suppress("DEPRECATION") pi.versionCode.toLong()
    } catch (e: Exception) {
        0L
    }

    /**
     * Falls back to "?" both when versionName is null and when the lookup throws.
     */
    fun currentName(ctx: Context): String = try {
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: "?"
    } catch (e: Exception) {
        "?"
    }

    /** Liest die Update-Infos von der eingetragenen Adresse. Wirft bei Netz-/Parse-Fehlern, null wenn nichts Neueres da ist. */
    suspend fun check(ctx: Context): UpdateInfo? = withContext(Dispatchers.IO) {
        val url = Store.updateUrl.trim()
        // A blank setting fails before any connection is opened.
        if (url.isEmpty()) throw IOException(tr("Keine Update-Adresse eingetragen"))
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 10_000
            readTimeout = 15_000
            instanceFollowRedirects = true
            // Cache umgehen.
            setRequestProperty("Cache-Control", "no-cache")
        }
        val text = try {
            // Any status outside 2xx, e.g. 404, becomes an IOException carrying the code; the
            // finally below disconnects in either case.
            if (conn.responseCode !in 200..299) throw IOException(tr("Server antwortet mit {0}", conn.responseCode))
            conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
        // Malformed text makes JSONObject throw, and callers catch that as an Exception. Missing
        // fields fall back to defaults: versionCode 0, which is never newer, and apk "", which
        // fails the http test below.
        val json = JSONObject(text)
        val info = UpdateInfo(
            json.optLong("versionCode", 0),
            json.optString("versionName", "?"),
            json.optString("apk", ""),
            json.optString("notes", ""),
        )
        // Stamped only after the body parsed, so a failed fetch leaves the previous time.
        Store.lastUpdateCheck = System.currentTimeMillis()
        if (info.versionCode > currentCode(ctx) && info.apkUrl.startsWith("http")) info else null
    }

    /** Manuelle Prüfung: zeigt immer ein Ergebnis an. */
    fun checkNow(act: Activity, scope: LifecycleCoroutineScope) {
        // Opened before the coroutine so the user sees activity at once; both branches dismiss it
        // before the result dialog.
        val progress = Dialogs.show(act, tr("Suche nach Updates …"), null, listOf(), indeterminate = true)
        scope.launch {
            try {
                val info = check(act)
                progress.dismiss()
                if (info != null) offer(act, scope, info)
                else Dialogs.show(act, tr("Alles aktuell"), tr("Du hast die neueste Version ({0}).", currentName(act)), listOf("OK" to { onDialogClosed() }))
            } catch (e: Exception) {
                progress.dismiss()
                Dialogs.show(act, tr("Prüfung nicht möglich"), e.message ?: tr("Unbekannter Fehler"), listOf("OK" to { onDialogCancelled() }))
            }
        }
    }

    /**
     * Time of the last automatic attempt, held only in this object for the life of the process.
     */
    private var lastAuto = 0L
    /** The screen that shows the automatic offer; once it is finished or destroyed, none does. */
    private var showingIn: java.lang.ref.WeakReference<Activity>? = null
    /**
     * True only while the remembered screen still exists and is neither finishing nor destroyed,
     * so a screen that closed never blocks later offers.
     */
    private val showing get() = showingIn?.get()?.let { !it.isFinishing && !it.isDestroyed } == true

    /**
     * Automatische, sanfte Prüfung. Hat eine Sperre (ein Aufruf alle 30 Minuten)
     * und eine „Später“-Sperre (3 Std.).
     * Zeigt das Angebot nur, wenn es nicht schon angezeigt wird.
     */
    fun autoCheck(act: Activity, scope: LifecycleCoroutineScope) {
        if (!Store.autoUpdate || Store.updateUrl.isBlank() || showing) return
        val now = System.currentTimeMillis()
        // 30 minutes is 1,800,000 ms. lastAuto is set before launching, so a second call during a
        // running check also returns here.
        if (now - lastAuto < 30 * 60_000L) return
        lastAuto = now
        scope.launch {
            try {
                val info = check(act) ?: return@launch
                // „Später“ gilt nur für genau diese Versions-Nummer.
                if (Store.updateSnoozeCode == info.versionCode && now < Store.updateSnoozeUntil) return@launch
                // Re-checked after the network wait, because the screen may have closed or another
                // offer may have appeared meanwhile.
                if (act.isFinishing || showing) return@launch
                // Marks this screen as showing the offer. Both buttons clear it: "Später"
                // directly, and "Jetzt aktualisieren" via startDownloadFromAutoCheck.
                showingIn = java.lang.ref.WeakReference(act)
                val extra = if (info.notes.isNotBlank()) "\n\nNeu:\n" + info.notes else ""
                val msg = tr("Version {0} ist da (du hast {1}).", info.versionName, currentName(act)) +
                    extra + tr("\n\nFavoriten, Playlists und Einstellungen bleiben erhalten.")
                SoundFx.swoosh()
                Dialogs.show(act, tr("Update verfügbar"), msg, listOf(
                    tr("Jetzt aktualisieren") to { startDownloadFromAutoCheck(act, scope, info) },
                    tr("Später") to {
                        showingIn = null
                        Store.updateSnoozeCode = info.versionCode
                        // 3 × 60 × 60,000 = 10,800,000 ms, three hours from the tap.
                        Store.updateSnoozeUntil = System.currentTimeMillis() + 3 * 60 * 60_000L
                    },
                ), cancelable = false)
            } catch (e: Exception) {
                // Im Hintergrund bewusst still bleiben – beim nächsten Versuch wieder.
                // Sperre zurücksetzen, damit es bald erneut probiert wird.
                lastAuto = 0L
            }
        }
    }

    /**
     * Manual counterpart of the automatic offer. It neither sets showingIn nor records a snooze,
     * so "Später" only closes the dialog.
     */
    fun offer(act: Activity, scope: LifecycleCoroutineScope, info: UpdateInfo) {
        val extra = if (info.notes.isNotBlank()) "\n\nNeu:\n" + info.notes else ""
        val msg = tr("Version {0} ist da (du hast {1}).", info.versionName, currentName(act)) +
            extra + tr("\n\nFavoriten, Playlists und Einstellungen bleiben erhalten.")
        Dialogs.show(act, tr("Update verfügbar"), msg, listOf(
            tr("Jetzt aktualisieren") to { startDownloadFromOffer(act, scope, info) },
            tr("Später") to { onOfferLater() },
        ))
    }

    // the OK and later buttons only close their dialog
    @JvmStatic fun onDialogClosed() {}
    @JvmStatic fun onDialogCancelled() {}
    @JvmStatic fun doNothing() {}
    @JvmStatic fun onOfferLater() {}
    @JvmStatic fun onInstallLater() {}

    @JvmStatic
    fun updateProgress(progress: Dialogs.Handle, pct: Int) {
        progress.setProgress(pct)
        // Also shows the number as text, e.g. "42 %".
        progress.setMessage("$pct %")
    }

    @JvmStatic
    fun startDownloadFromAutoCheck(act: Activity, scope: LifecycleCoroutineScope, info: UpdateInfo) {
        // Frees the automatic-offer slot before the download, so this screen does not block a
        // later autoCheck.
        showingIn = null
        runDownload(act, scope, info)
    }

    @JvmStatic
    fun startDownloadFromOffer(act: Activity, scope: LifecycleCoroutineScope, info: UpdateInfo) = runDownload(act, scope, info)

    /**
     * Runs download and then install inside one try. Errors from either, such as a FileProvider
     * failure in install, end in the same "Update fehlgeschlagen" dialog.
     */
    private fun runDownload(act: Activity, scope: LifecycleCoroutineScope, info: UpdateInfo) {
        val progress = Dialogs.show(act, tr("Update wird geladen …"), "0 %", listOf(), indeterminate = true, cancelable = false)
        scope.launch {
            try {
                // The callback is invoked on the main dispatcher from inside download.
                val file = download(act, info) { pct -> updateProgress(progress, pct) }
                progress.dismiss()
                install(act, file)
            } catch (e: Exception) {
                progress.dismiss()
                Dialogs.show(act, tr("Update fehlgeschlagen"), e.message ?: tr("Unbekannter Fehler"), listOf("OK" to { doNothing() }))
            }
        }
    }

    private suspend fun download(ctx: Context, info: UpdateInfo, onProgress: (Int) -> Unit): File =
        withContext(Dispatchers.IO) {
            val dir = File(ctx.cacheDir, "updates").apply { mkdirs() }
            // The name is fixed, and deleting first ensures an earlier or half-written file is
            // never handed on.
            val target = File(dir, "fenraro-update.apk")
            target.delete()
            var url = info.apkUrl
            var conn: HttpURLConnection? = null
            // Weiterleitungen selbst folgen (höchstens 6).
            var redirects = 0
            while (conn == null) {
                val c = (URL(url).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 15_000
                    readTimeout = 60_000
                    instanceFollowRedirects = false
                }
                val code = c.responseCode
                // Only a 3xx with fewer than six redirects so far loops. A seventh 3xx falls into
                // the else branch and fails with its own code, e.g. "(302)".
                if (code in 300..399 && redirects < 6) {
                    val location = c.getHeaderField("Location")
                    c.disconnect()
                    if (location == null) throw IOException(tr("Download fehlgeschlagen (Weiterleitung ohne Ziel)"))
                    url = URL(URL(url), location).toString()
                    redirects++
                } else {
                    if (code !in 200..299) {
                        c.disconnect()
                        throw IOException(tr("Download fehlgeschlagen ({0})", code))
                    }
                    conn = c
                }
            }
            // The loop exits only with conn set to a 2xx connection.
            val c = conn!!
            try {
                // contentLength is -1 when the server sends no length. total is then not positive
                // and no progress is reported, so the dialog keeps showing "0 %".
                val total = c.contentLength.toLong()
                c.inputStream.use { input ->
                    target.outputStream().use { out ->
                        val buf = ByteArray(64 * 1024)
                        var read: Int
                        var done = 0L
                        var lastPct = -1
                        while (input.read(buf).also { read = it } >= 0) {
                            out.write(buf, 0, read)
                            done += read
                            if (total > 0) {
                                // Example: 65,536 of 2,000,000 bytes gives 6,553,600 / 2,000,000 =
                                // 3. The product is computed in Long, so large files do not
                                // overflow.
                                val pct = (done * 100 / total).toInt()
                                // The UI is updated only when the whole percent changes, about 101
                                // times at most rather than once per 64 KiB buffer.
                                if (pct != lastPct) {
                                    lastPct = pct
                                    withContext(Dispatchers.Main) { onProgress(pct) }
                                }
                            }
                        }
                    }
                }
            } finally {
                c.disconnect()
            }
            // Nur ein Paket dieser App weitergeben; die Signatur prüft Android beim Aktualisieren selbst.
            val archive = ctx.packageManager.getPackageArchiveInfo(target.path, 0)
            // A null result from an unreadable archive also fails this test.
            if (archive?.packageName != ctx.packageName) {
                target.delete()
                throw IOException(tr("Download fehlgeschlagen (Paket passt nicht zu dieser App)"))
            }
            target
        }

    @JvmStatic
    fun openUnknownSourcesSettings(act: Activity) {
        try {
            // The package: URI opens the install-unknown-apps toggle for this app specifically.
            act.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${act.packageName}")))
        } catch (e: ActivityNotFoundException) {
            // Fallback when no settings screen handles the intent.
            Hud.show(act, tr("Bitte in den Geräte-Einstellungen „Unbekannte Apps installieren“ für Fenraro erlauben"), true)
        }
    }

    private fun install(act: Activity, file: File) {
        // From O on, installing needs this per-app permission. Without it the user is sent to
        // settings and must start the update again, because nothing resumes afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !act.packageManager.canRequestPackageInstalls()) {
            Dialogs.show(act, tr("Eine Erlaubnis fehlt noch"),
                tr("Android muss Fenraro einmalig erlauben, Updates zu installieren.\n\n" +
                    "Im nächsten Fenster „Fenraro“ erlauben, zurückgehen und nochmal auf „Update“ drücken."),
                listOf(
                    tr("Zur Einstellung") to { openUnknownSourcesSettings(act) },
                    tr("Später") to { onInstallLater() },
                ))
            return
        }
        val authority = "${act.packageName}.files"
        // getUriForFile needs a FileProvider registered under this authority whose paths include
        // the cache updates folder. Otherwise it throws IllegalArgumentException, which reaches
        // runDownload's catch.
        val uri = FileProvider.getUriForFile(act, authority, file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the content URI, and NEW_TASK starts it in
            // its own task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        try {
            act.startActivity(intent)
        } catch (e: Exception) {
            Hud.show(act, tr("Installation konnte nicht gestartet werden"), true)
        }
    }
}
