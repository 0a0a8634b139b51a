/*
 * Runs a small HTTP server on the device's LAN address so a phone browser can send a playlist
 * (link, Xtream login, MAC portal or an M3U file) or download and restore a backup. start binds a
 * ServerSocket and starts an accept thread, which starts one more thread per client; handle reads
 * the request line and headers, picks a route by method and path, answers, and closes the socket.
 * Playlist results are posted through a main-looper Handler, and the backup supplier and restore
 * callback are invoked on the worker thread. When a backup supplier is given, each request must
 * carry the random key, which start appends to the returned URL. stop clears the flag and closes
 * the socket, which ends the accept loop; qr turns the URL into a bitmap.
 */
package com.fenraro.player

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.util.Collections
import java.util.UUID
import kotlin.text.Charsets

/**
 * Small on-device web server: a phone browser opens the shown URL, fills in a
 * playlist and the result is handed to the app.
 */
class PhoneLink(
    private val onReceived: (LinkResult) -> Unit,
    // Supplies the backup JSON offered as a download.
    private val backupJson: (() -> String)? = null,
    // Applies an uploaded backup on this device; returns whether it worked.
    private val onRestore: ((String) -> Boolean)? = null,
) {
    /**
     * Volatile because start and stop write it on the caller's thread while the accept thread
     * reads it on each loop pass.
     */
    @Volatile private var running = false
    /** With a backup on offer, every request carries this key, which only the shown link holds. */
    private val key = java.math.BigInteger(64, java.security.SecureRandom()).toString(36)
    /**
     * Null before start and after stop; port then reports 0.
     */
    private var server: ServerSocket? = null
    /**
     * Worker threads post results through this so the receiving code runs on the main thread.
     */
    private val main = Handler(Looper.getMainLooper())

    /** Port the server actually bound (8899, or a free one if it was taken). */
    val port: Int get() = server?.localPort ?: 0

    /**
     * Returns the URL to show, or null on failure. Tries 8899, then any free port.
     * Without a LAN address it fails unless [allowNoIp] is set.
     */
    fun start(allowNoIp: Boolean = false): String? {
        val ip = localIp() ?: (if (allowNoIp) "" else return null)
        // The fixed port comes first so the URL is predictable; if binding fails, port 0 lets the
        // system choose a free one, and if that also fails nothing is changed and null is
        // returned.
        val sock = try { ServerSocket(PORT) } catch (e: Exception) {
            try { ServerSocket(0) } catch (e2: Exception) { return null }
        }
        server = sock
        running = true
        // accept blocks, so the loop gets its own thread; the caller returns at once with the URL.
        Thread { acceptConnections(this, sock) }.start()
        // The key is only added when a backup supplier exists, because that is the only case in
        // which handle checks it.
        return "http://$ip:${sock.localPort}" + if (backupJson != null) "/?k=$key" else ""
    }

    /**
     * Closing the socket unblocks the pending accept, which throws and breaks the loop; a second
     * call does nothing because server is already null.
     */
    fun stop() {
        running = false
        try { server?.close() } catch (e: Exception) { }
        server = null
    }

    /**
     * Runs on one thread per client; any exception, including a read timeout or a malformed escape
     * in parse, ends the connection with no response.
     */
    private fun handle(sock: Socket) {
        try {
            // Fifteen seconds without data makes a read throw, so a silent client cannot hold this
            // thread open.
            sock.soTimeout = 15000
            // One reader serves both headers and body, so body characters it has already buffered
            // are not lost; the body is therefore read as decoded characters, not bytes.
            val reader = BufferedReader(InputStreamReader(sock.getInputStream(), "UTF-8"))
            // EOF before the request line returns at once; the finally block still closes the
            // socket.
            val request = reader.readLine() ?: return
            val contentLength = parseHeaders(reader)
            // A line such as "POST /upload?plname=x HTTP/1.1" splits into three parts; the target
            // is the second, or "/" if missing.
            val parts = request.split(" ")
            val target = parts.getOrNull(1) ?: "/"
            val isPost = request.startsWith("POST")
            // This check runs before any routing, so pages, downloads, uploads, restores and form
            // posts all need the key. With no query, parse("") yields an empty map, k is null, and
            // the request gets 403 without its body being read.
            if (backupJson != null && parse(target.substringAfter('?', ""))["k"] != key) {
                sock.getOutputStream().apply { write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray()); flush() }
                return
            }

            // Only a GET reaches the download; startsWith lets the "?k=" query follow the path.
            // The attachment header makes the browser save the JSON as a file.
            if (!isPost && target.startsWith("/backup.json") && backupJson != null) {
                val body = backupJson.invoke().toByteArray(Charsets.UTF_8)
                sock.getOutputStream().apply {
                    write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\n" +
                            "Content-Disposition: attachment; filename=\"fenraro-backup.json\"\r\n" +
                            "Content-Length: ${body.size}\r\nConnection: close\r\n\r\n").toByteArray())
                    write(body); flush()
                }
                return
            }

            // Phone chose an M3U file: store the request body on the device and notify.
            if (isPost && target.startsWith("/upload")) {
                // The upload body is the raw file, so the form script sends the playlist name,
                // viewer name, EPG and user agent in the query string instead.
                val q = target.substringAfter('?', "")
                val fields = parse(q)
                // A random UUID as the file name keeps concurrent uploads from overwriting each
                // other.
                val file = java.io.File(Store.appDir, "${UUID.randomUUID()}")
                // Copy the body to disk in fixed chunks, counting its UTF-8
                // length against Content-Length.
                var bodyBytes = 0L
                // The decoding reader hides byte counts, so each character's UTF-8 size is added
                // up to know when Content-Length is reached; the last chunk read may extend past
                // it.
                java.io.BufferedWriter(file.writer(Charsets.UTF_8), 8192).use { out ->
                    val chunk = CharArray(16384)
                    // Stops once the counted bytes reach Content-Length, or at EOF. A missing or
                    // unreadable header gives 0, so nothing is copied and the empty file fails the
                    // check below.
                    while (bodyBytes < contentLength) {
                        val n = reader.read(chunk, 0, chunk.size)
                        if (n < 0) break
                        out.write(chunk, 0, n)
                        for (i in 0 until n) bodyBytes +=
                            when {
                                chunk[i].code < 0x80 -> 1
                                // a byte that is not UTF-8 arrives as one replacement character
                                chunk[i] == '\uFFFD' -> 1
                                // Characters from U+0080 to U+07FF take two bytes, so 'ü' (0xFC)
                                // counts 2.
                                chunk[i].code < 0x800 -> 2
                                // A surrogate pair is one four-byte character: its high half
                                // counts all 4 and its low half 0, so an emoji adds 4 in total.
                                chunk[i].isHighSurrogate() -> 4
                                chunk[i].isLowSurrogate() -> 0
                                else -> 3
                            }
                    }
                }
                // Reads the start of the stored file, at most 65536 characters in one read call,
                // to look for M3U markers. An empty file gives -1, which is raised to 0 and yields
                // an empty string; a read error also gives "".
                val head = try {
                    java.io.BufferedReader(file.reader(Charsets.UTF_8), 8192).use { bf ->
                        val c = CharArray(65536); String(c, 0, bf.read(c).coerceAtLeast(0))
                    }
                } catch (e: Exception) { "" }
                // The file is kept only if it is longer than 20 bytes and its start contains
                // #EXTINF or #EXTM3U in any letter case; otherwise it is deleted and an error page
                // is sent.
                val page = if (file.length() > 20 && (head.contains("#EXTINF", true) ||
                                head.contains("#EXTM3U", true))) {
                    // The entry has type "FILE" and the stored file's absolute path. A blank
                    // viewer name becomes null, a blank playlist name falls back to the default
                    // title, and EPG and user agent default to "".
                    main.post(PhoneLinkRunnable(this, LinkResult(
                        fields["name"]?.trim()?.ifEmpty { null },
                        PlaylistEntry(UUID.randomUUID().toString(),
                            fields["plname"]?.trim()?.ifEmpty { null } ?: tr("Meine Playlist"),
                            "FILE", file.absolutePath,
                            epg = fields["epg"]?.trim() ?: "",
                            ua = fields["ua"]?.trim() ?: "")), 0))
                    page(tr("Fertig! ✓"),
                        "<p class='ok'>" + tr("Die Playlist wurde an Fenraro geschickt.") + "</p><p>" +
                        tr("Du kannst dieses Fenster schließen und zur App zurückwechseln.") + "</p>")
                } else {
                    file.delete()
                    page(tr("Das hat nicht geklappt"),
                        "<p class='err'>" + tr("Die Datei ist keine M3U-Playlist.") + "</p>" +
                        "<a class='btn' href='/'>" + tr("Zurück") + "</a>")
                }
                // The form script writes this response over the phone's page with document.write.
                sendHtml(sock, page); return
            }

            // The restore page's script puts the chosen file's text into the "data" field; if that
            // field is missing, onRestore receives "" and the page reports its result.
            if (isPost && target.startsWith("/restore") && onRestore != null) {
                val data = handleBody(contentLength, reader, this)["data"]
                val ok = onRestore.invoke(data ?: "")
                val page = if (ok)
                    page(tr("Backup eingespielt ✓"),
                        "<p class='ok'>" + tr("Alles wurde übernommen. Fenraro startet jetzt neu.") + "</p>")
                else page(tr("Das hat nicht geklappt"),
                    "<p class='err'>" + tr("Die Datei ist kein gültiges Fenraro-Backup.") + "</p>" +
                    "<a class='btn' href='/'>" + tr("Zurück") + "</a>")
                sendHtml(sock, page); return
            }

            // Any other POST, whatever its path, counts as a form submission, which matches the
            // form's action "/".
            if (isPost) {
                val result = toResult(handleBody(contentLength, reader, this))
                if (result != null) {
                    main.post(PhoneLinkRunnable(this, result, 1))
                    sendHtml(sock, page(tr("Fertig! ✓"),
                        "<p class='ok'>" + tr("Die Playlist wurde an Fenraro geschickt.") + "</p><p>" +
                        tr("Du kannst dieses Fenster schließen und zur App zurückwechseln.") + "</p>"))
                } else {
                    sendHtml(sock, page(tr("Da fehlt noch etwas"),
                        "<p class='err'>" + tr("Bitte alle Felder ausfüllen und den Link prüfen.") + "</p>" +
                        "<a class='btn' href='/'>" + tr("Zurück") + "</a>"))
                }
            } else sendHtml(sock, if (backupJson != null)
                page(tr("Backup"), backupPage) else page(tr("Playlist hinzufügen"), form))
        } catch (e: Exception) {
            // any failure just ends the connection
        } finally {
            // Each response sets Connection: close and an exact Content-Length, so closing here
            // ends the exchange.
            try { sock.close() } catch (e: Exception) { }
        }
    }

    /**
     * Content-Length is the UTF-8 byte count, not the character count; "✓" alone adds 3.
     */
    private fun sendHtml(sock: Socket, html: String) {
        val bytes = html.toByteArray(Charsets.UTF_8)
        sock.getOutputStream().apply {
            write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\n" +
                    "Content-Length: ${bytes.size}\r\nConnection: close\r\n\r\n").toByteArray())
            write(bytes); flush()
        }
    }

    /** Reads request headers up to the blank line; returns the Content-Length. */
    private fun parseHeaders(reader: BufferedReader): Int {
        // Only Content-Length is kept, matched case-insensitively; a value that is not an Int, for
        // example one above Int.MAX_VALUE, gives 0, and if the header repeats, the last one wins.
        var contentLength = 0
        while (true) {
            val h = reader.readLine() ?: break
            if (h.isEmpty()) break
            if (h.startsWith("Content-Length:", true)) contentLength = h.substringAfter(":").trim().toIntOrNull() ?: 0
        }
        return contentLength
    }

    /**
     * Parses application/x-www-form-urlencoded text. A part with no '=' or with '=' first is
     * dropped, '+' decodes to a space, and a repeated key keeps its last value; for example
     * "a=1&=x&b" gives {a=1}.
     */
    private fun parse(body: String): Map<String, String> =
        body.split('&').mapNotNull { part ->
            val i = part.indexOf('=')
            if (i <= 0) return@mapNotNull null
            Pair(URLDecoder.decode(part.substring(0, i), "UTF-8"),
                URLDecoder.decode(part.substring(i + 1), "UTF-8"))
        }.toMap()

    /**
     * Returns null when the fields for the chosen type are too short or missing, and handle then
     * sends the "missing fields" page.
     */
    private fun toResult(f: Map<String, String>): LinkResult? {
        // A missing or unknown type counts as Xtream.
        val type = when (f["type"]) { "M3U" -> "M3U"; "MAC" -> "MAC"; else -> "XT" }
        val name = (f["plname"]?.trim().orEmpty()).ifEmpty { tr("Meine Playlist") }
        val epg = f["epg"]?.trim().orEmpty()
        val ua = f["ua"]?.trim().orEmpty()
        // A MAC portal pasted into the link field is still a portal.
        val (effType, portalUrl) = if (type == "M3U" && Stalker.looksLikePortal(f["url"].orEmpty()))
            "MAC" to f["url"].orEmpty() else type to f["portal"].orEmpty()
        val entry = when (effType) {
            "M3U" -> {
                val url = Net.cleanUrl(f["url"].orEmpty())
                // A link is rejected if it is shorter than 12 characters after cleanUrl or has no
                // dot.
                if (url.length < 12 || !url.contains('.')) return null
                PlaylistEntry(UUID.randomUUID().toString(), name, "M3U", url, epg = epg, ua = ua)
            }
            "MAC" -> {
                val server = Net.cleanUrl(portalUrl)
                // A blank MAC field falls back to Store.deviceMac, the same value the form
                // pre-fills; a null from normalizeMac rejects the entry.
                val mac = Stalker.normalizeMac(f["mac"].orEmpty().ifBlank { Store.deviceMac })
                if (mac == null || server.length < 10) return null
                PlaylistEntry(UUID.randomUUID().toString(), name, "MAC", server, mac, epg = epg, ua = ua)
            }
            else -> {
                val server = Xtream.serverBase(f["server"].orEmpty())
                val user = f["user"]?.trim().orEmpty()
                val pass = f["pass"]?.trim().orEmpty()
                // Server must be at least 10 characters after serverBase, and user and password
                // must be non-empty after trimming.
                if (server.length < 10 || user.isEmpty() || pass.isEmpty()) return null
                PlaylistEntry(UUID.randomUUID().toString(), name, "XT", server, user, pass, epg = epg, ua = ua)
            }
        }
        val viewer = f["name"]?.trim()?.ifEmpty { null }
        return LinkResult(viewer, entry)
    }

    /**
     * Wraps a title and body into a complete styled HTML document; both go in as raw HTML, so
     * callers pass markup.
     */
    private fun page(title: String, body: String) = """
<!doctype html><html lang="${Localizer.htmlLang}"><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1">
<title>Fenraro IPTV Player</title><style>
*{box-sizing:border-box}body{margin:0;background:#000;color:#F5F5F7;font-family:-apple-system,system-ui,sans-serif;padding:28px 20px}
h1{font-size:28px;letter-spacing:-.5px;margin:6px 0 4px}.logo{font-weight:900;font-style:italic;font-size:26px;letter-spacing:-.5px;transform:skewX(-8deg);display:inline-block}.logo b{color:#EBF550}.logo small{display:block;font-size:10px;font-style:normal;font-weight:600;letter-spacing:3px;color:#919196;margin-top:2px}
p{color:#A1A1A6;line-height:1.5}label{display:block;font-size:14px;color:#C7C7CC;margin:16px 0 6px}
input{width:100%;padding:14px 16px;border-radius:14px;border:1px solid #333;background:#16171C;color:#fff;font-size:16px}
.seg{display:grid;grid-template-columns:1fr 1fr;gap:6px;background:#16171C;padding:5px;border-radius:18px;margin-top:16px}
.seg label{margin:0;text-align:center;padding:0;border-radius:14px;color:#fff;font-weight:600;font-size:15px}
.seg input{display:none}.seg input:checked+span{background:#EBF550;color:#000}
.seg span{display:block;padding:12px 6px;border-radius:14px}
.hint{font-size:13px;color:#8E8E93;margin:6px 0 0}details{margin-top:18px}summary{color:#EBF550;font-weight:600;cursor:pointer}
input[type=file]{padding:12px}
button,.btn{display:block;width:100%;margin-top:22px;padding:15px;border:0;border-radius:16px;background:#EBF550;color:#000;font-size:17px;font-weight:600;text-align:center;text-decoration:none}
.ok{color:#30D158;font-size:18px}.err{color:#FF453A}.x{display:none}
</style></head><body><div class="logo">BORI<b>X</b><small>IPTV PLAYER</small></div><h1>$title</h1>$body</body></html>"""

    /**
     * A getter, so tr and key are evaluated per request. The script reads the chosen file as text
     * into the hidden field and submits it as a urlencoded POST to the keyed restore URL, which
     * handleBody reads.
     */
    private val backupPage get() = "<p>" + tr("Sichere Playlists, Favoriten, Profile und Einstellungen – oder spiel ein Backup von einem anderen Gerät ein.") + """</p>
<a class="btn" href="/backup.json?k=$key" download="fenraro-backup.json">⬇︎ """ + tr("Backup aufs Handy speichern") + """</a>
<form method="post" action="/restore?k=$key" id="f">
<label style="margin-top:28px">""" + tr("Backup einspielen") + """</label>
<input type="file" id="file" accept=".json,application/json">
<input type="hidden" name="data" id="data">
<button type="button" onclick="go()">⬆︎ """ + tr("Backup auf dieses Gerät übertragen") + """</button>
</form>
<p style="font-size:13px">⚠️ """ + tr("Das Backup enthält deine Zugangsdaten – die Datei nicht weitergeben.") + """</p>
<script>function go(){var f=document.getElementById('file').files[0];if(!f){alert('""" + tr("Bitte zuerst die Backup-Datei auswählen") + """');return}
var r=new FileReader();r.onload=function(){document.getElementById('data').value=r.result;document.getElementById('f').submit()};r.readAsText(f)}</script>
"""

    /**
     * The type radio shows one field group through sw(). Hidden inputs are still submitted, and
     * toResult picks the ones matching the type. For FILE, the submit is blocked and the raw file
     * goes to /upload with the other fields in the query.
     */
    private val form get() = "<p>" + tr("Trag hier deine Playlist ein – sie wird direkt an Fenraro geschickt und dort verschlüsselt gespeichert.") + """</p>
<form method="post" action="/" id="f">
<label>""" + tr("Dein Name (für die Begrüßung – freiwillig)") + """</label><input name="name" id="nm" placeholder="${tr("z. B. Mika")}" autocapitalize="words">
<label>""" + tr("Name der Playlist") + """</label><input name="plname" id="pn" placeholder="${tr("Hauptanbieter")}">
<label>""" + tr("Was hast du vom Anbieter bekommen?") + """</label>
<div class="seg">
<label><input type="radio" name="type" value="M3U" checked onchange="sw()"><span>""" + tr("Link (M3U)") + """</span></label>
<label><input type="radio" name="type" value="XT" onchange="sw()"><span>""" + tr("Xtream-Login") + """</span></label>
<label><input type="radio" name="type" value="MAC" onchange="sw()"><span>""" + tr("MAC-Portal") + """</span></label>
<label><input type="radio" name="type" value="FILE" onchange="sw()"><span>""" + tr("M3U-Datei") + """</span></label>
</div>
<div id="M3U"><label>""" + tr("Playlist-Link") + """</label><input name="url" inputmode="url" autocapitalize="off" autocorrect="off" spellcheck="false" placeholder="http://…">
<p class="hint">""" + tr("Ein Link, der mit http beginnt. Xtream- und Portal-Links werden automatisch erkannt.") + """</p></div>
<div id="XT" class="x"><label>""" + tr("Server") + """</label><input name="server" inputmode="url" autocapitalize="off" placeholder="http://server:8080">
<label>""" + tr("Benutzername") + """</label><input name="user" autocapitalize="off" autocorrect="off" spellcheck="false"><label>""" + tr("Passwort") + """</label><input name="pass" type="password"></div>
<div id="MAC" class="x"><label>""" + tr("Portal-Adresse") + """</label><input name="portal" inputmode="url" autocapitalize="off" autocorrect="off" spellcheck="false" placeholder="http://server:8080/c/">
<label>""" + tr("MAC-Adresse") + """</label><input name="mac" autocapitalize="characters" autocorrect="off" spellcheck="false" value="${Store.deviceMac}">
<p class="hint">""" + tr("Gib dem Anbieter diese MAC-Adresse, damit er sie freischaltet – oder trag die MAC ein, die du vom Anbieter hast.") + """</p></div>
<div id="FILE" class="x"><label>""" + tr("M3U-Datei auswählen") + """</label><input type="file" id="file" accept=".m3u,.m3u8,.txt,audio/x-mpegurl,application/x-mpegurl,*/*">
<p class="hint">""" + tr("Die Datei wird direkt auf das Gerät übertragen.") + """</p></div>
<details><summary>""" + tr("Erweitert (nur falls nötig)") + """</summary>
<label>""" + tr("TV-Programm-Link (EPG / XMLTV)") + """</label><input name="epg" id="epg" inputmode="url" autocapitalize="off" autocorrect="off" spellcheck="false" placeholder="http://…/xmltv.php">
<label>""" + tr("User-Agent (nur wenn der Anbieter einen vorgibt)") + """</label><input name="ua" id="ua" autocapitalize="off" autocorrect="off" spellcheck="false">
</details>
<button type="submit" id="go">""" + tr("An Fenraro senden") + """</button>
</form>
<script>
function cur(){return document.querySelector('input[name=type]:checked').value}
function sw(){var t=cur();['M3U','XT','MAC','FILE'].forEach(function(k){document.getElementById(k).className=(k==t)?'':'x'})}
document.getElementById('f').onsubmit=function(e){
 if(cur()!='FILE')return true;
 e.preventDefault();
 var fl=document.getElementById('file').files[0];
 if(!fl){alert('""" + tr("Bitte zuerst die Datei auswählen") + """');return false}
 var b=document.getElementById('go');b.disabled=true;b.textContent='""" + tr("Wird übertragen …") + """';
 var q='plname='+encodeURIComponent(document.getElementById('pn').value)+'&name='+encodeURIComponent(document.getElementById('nm').value)
  +'&epg='+encodeURIComponent(document.getElementById('epg').value)+'&ua='+encodeURIComponent(document.getElementById('ua').value);
 fetch('/upload?'+q,{method:'POST',body:fl}).then(function(r){return r.text()}).then(function(t){document.open();document.write(t);document.close()})
 .catch(function(){b.disabled=false;b.textContent='""" + tr("An Fenraro senden") + """';alert('""" + tr("Übertragung fehlgeschlagen – gleiches WLAN?") + """')});
 return false}
</script>
"""

    companion object {
        const val PORT = 8899
        /**
         * Runs until stop clears running or accept throws, as it does once the socket is closed;
         * each client gets a new thread.
         */
        @JvmStatic fun acceptConnections(link: PhoneLink, sock: ServerSocket) {
            while (link.running) {
                val client = try { sock.accept() } catch (e: Exception) { break }
                Thread { handleClient(link, client) }.start()
            }
        }
        @JvmStatic fun handleClient(link: PhoneLink, client: Socket) = link.handle(client)
        /** hands a playlist from the phone's form to the screen (main thread) */
        @JvmStatic fun notifyReceived(link: PhoneLink, result: LinkResult) = link.onReceived(result)
        /** hands an uploaded playlist file to the screen, as the form's result */
        @JvmStatic fun notifyUploaded(link: PhoneLink, result: LinkResult) = link.onReceived(result)

        /**
         * Reads a urlencoded body of at most 8,000,000 characters, treating Content-Length as a
         * character count and filling the array until it is full or EOF.
         */
        private fun handleBody(
            contentLength: Int,
            reader: BufferedReader,
            link: PhoneLink
        ): Map<String, String> {
            // A negative length becomes 0, which yields an empty map.
            val len = contentLength.coerceIn(0, 8_000_000)
            val chars = CharArray(len)
            var read = 0
            while (read < len) {
                val n = reader.read(chars, read, len - read)
                if (n < 0) break
                read += n
            }
            return link.parse(String(chars, 0, read))
        }

        /** First site-local IPv4 address of an interface that is up and not loopback, or null. */
        fun localIp(): String? = try {
            Collections.list(NetworkInterface.getNetworkInterfaces())
                .filter { it.isUp && !it.isLoopback }
                .flatMap { Collections.list(it.inetAddresses) }
                .filterIsInstance<Inet4Address>()
                .firstOrNull { it.isSiteLocalAddress }?.hostAddress
        } catch (e: Exception) { null }

        /** Renders [text] as a black-on-white QR code of [size]×[size] pixels with a one-module margin. */
        fun qr(text: String, size: Int): Bitmap {
            // QRCodeWriter scales the code to the requested size, so the matrix is read at size by
            // size.
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                mapOf(EncodeHintType.MARGIN to 1))
            // Row-major layout: pixel (x, y) sits at y*size+x, so a 300-pixel code needs 90,000
            // ints.
            val pixels = IntArray(size * size)
            for (y in 0 until size) for (x in 0 until size)
                pixels[y * size + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
        }
    }
}
