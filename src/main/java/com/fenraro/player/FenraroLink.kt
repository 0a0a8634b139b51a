package com.fenraro.player

import android.util.Base64
import org.json.JSONObject
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Einmal-Code Geräte-Kopplung über einen Rendezvous-Dienst.
 *
 * Das Gerät erzeugt einen Sitzungscode, einen geheimen AES-Schlüssel und (wenn verfügbar)
 * ein ECDH-Schlüsselpaar (secp256r1). Der geheime Schlüssel steckt nur im #k=<base64url>
 * des Links. Das Ergebnis kommt AES-GCM-verschlüsselt zurück (iv + ct), bei mitgeliefertem
 * epk mit einem per ECDH abgeleiteten Schlüssel.
 * Endpoints: POST /api/dev, GET /api/<code> (200=fertig, 202=geöffnet).
 */
object FenraroLink {

    // Tippbarer Zeichensatz ohne leicht verwechselbare Zeichen (0/1/I/O/l).
    private const val CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789"

    // api + Webseite liegen zusammen auf derselben Domain.
    const val BASE = "https://pairing.example"

    /** Anbieter-Seite (mit Koppel-Knopf). */
    val providerPage get() = BASE.removePrefix("https://") + "/anbieter"
    val enabled get() = BASE.isNotEmpty()

    /** Eine Koppel-Sitzung: Geheimschlüssel + (wenn verfügbar) ECDH-Keypair. */
    class Session(val code: String, val key: ByteArray) {
        // Written by register on the IO dispatcher and read from other threads.
        @Volatile var short: String? = null   // 6-stelliger tippbarer Code, serverseitig vergeben
        // Null when EC is unavailable. Then register returns null and only session-key results can
        // be decrypted.
        val pair: KeyPair? = try {
            KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }
                .generateKeyPair()
        } catch (e: Exception) { null }
        /** Tippbare Kurzform, z. B. "734-025". */
        val shortPretty: String? get() = short?.let { it.take(3) + "-" + it.drop(3) }
        // The key sits after '#', which browsers do not send to the server. URL-safe Base64
        // without padding turns the 32 key bytes into 43 characters.
        val url: String get() = "$BASE/p/$code#k=${Base64.encodeToString(key, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)}&m=${Store.deviceMac}&l=${Localizer.lang}"
    }

    fun newSession(): Session {
        // Picks 12 symbols from the 57 characters of CHARS, about 70 bits in total.
        val c = (1..12).map { CHARS[rnd.nextInt(CHARS.length)] }.joinToString("")
        // A 32-byte key means AES-256 when no epk is returned.
        return Session(c, ByteArray(32).also { rnd.nextBytes(it) })
    }

    sealed class Poll {
        object Waiting : Poll()        // noch keine Freigabe
        object Opened : Poll()         // Seite geöffnet (HTTP 202)
        class Done(val result: LinkResult) : Poll()
        object Failed : Poll()         // Antwort nicht entschlüsselbar/auswertbar
    }

    /**
     * Fragt den Stand der Sitzung ab: 200 liefert das verschlüsselte Ergebnis,
     * 202 bedeutet geöffnet, alles andere (auch Fehler) gilt als weiter warten.
     */
    suspend fun poll(s: Session): Poll = withContext(Dispatchers.IO) {
        var c: HttpURLConnection? = null
        try {
            c = (URL("$BASE/api/${s.code}").openConnection() as HttpURLConnection).apply {
                connectTimeout = 10000; readTimeout = 10000; useCaches = false
            }
            when (c.responseCode) {
                200 -> {
                    val body = c.inputStream.bufferedReader().use { it.readText() }
                    val r = decrypt(body, s)
                    // A 200 response that cannot be decrypted ends the poll as Failed rather than
                    // Waiting.
                    if (r != null) Poll.Done(r) else Poll.Failed
                }
                202 -> Poll.Opened
                else -> Poll.Waiting
            }
        } catch (e: Exception) { Poll.Waiting // transienter Fehler: weiter warten
        } finally { c?.disconnect() }
    }

    /** Meldet den öffentlichen ECDH-Schlüssel an; liefert den 6-stelligen Kurzcode oder null. */
    suspend fun register(s: Session): String? = withContext(Dispatchers.IO) {
        val pub = s.pair?.public as? ECPublicKey ?: return@withContext null
        // Unkomprimierter Punkt: 0x04 || X || Y
        val raw = byteArrayOf(4) + b32(pub.w.affineX) + b32(pub.w.affineY)
        var c: HttpURLConnection? = null
        try {
            c = (URL("$BASE/api/dev").openConnection() as HttpURLConnection).apply {
                connectTimeout = 10000; readTimeout = 10000; requestMethod = "POST"
                doOutput = true; setRequestProperty("Content-Type", "application/json")
            }
            val payload = JSONObject().put("code", s.code).put("pub", Base64.encodeToString(raw, Base64.NO_WRAP))
                .put("mac", Store.deviceMac).toString()
            c.outputStream.use { it.write(payload.toByteArray()) }
            if (c.responseCode != 200) return@withContext null
            val body = c.inputStream.bufferedReader().use { it.readText() }
            // Any short code that is not 6 characters gives null and leaves s.short unchanged.
            JSONObject(body).optString("short").takeIf { it.length == 6 }?.also { s.short = it }
        } catch (e: Exception) { null } finally { c?.disconnect() }
    }

    private val rnd = SecureRandom()

    private fun decrypt(body: String, session: Session): LinkResult? {
        return try {
            val o = JSONObject(body)
            val epkB64 = o.optString("epk").ifEmpty { null }
            // Mit epk (65 Bytes, unkomprimierter Punkt) wird der Schlüssel per ECDH abgeleitet,
            // sonst gilt der Sitzungsschlüssel.
            val aesKey = if (epkB64 != null) {
                val epk = Base64.decode(epkB64, Base64.DEFAULT)
                // An epk of any length other than 65 falls back to the session key. A null ECDH
                // key is thrown so that decrypt returns null and poll reports Failed.
                if (epk.size == 65) ecdhKey(session, epk) ?: throw IllegalStateException() else session.key
            } else session.key
            val iv = Base64.decode(o.getString("iv"), Base64.DEFAULT)
            val ct = Base64.decode(o.getString("ct"), Base64.DEFAULT)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // GCM checks the 128-bit tag, so a wrong key or altered ct throws here instead of
            // returning garbage.
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(aesKey, "AES"), GCMParameterSpec(128, iv))
            val plain = String(cipher.doFinal(ct), Charsets.UTF_8)
            toResult(JSONObject(plain))
        } catch (e: Exception) { null }
    }

    // AES-Schlüssel = SHA-256(ECDH(mein Priv, fremder Pub)).
    private fun ecdhKey(session: Session, epk: ByteArray): ByteArray? {
        return try {
            val pair = session.pair ?: return null
            val ownPub = pair.public as ECPublicKey
            val spec: ECParameterSpec = ownPub.params
            // The first epk byte is the 0x04 prefix and is not checked. Bytes 1 to 32 are X and
            // bytes 33 to 64 are Y. The point takes the curve parameters of our own key, so the
            // sender must use P-256 as well. Any exception here yields null.
            val x = BigInteger(1, epk.copyOfRange(1, 33))
            val y = BigInteger(1, epk.copyOfRange(33, 65))
            val foreignPub = KeyFactory.getInstance("EC")
                .generatePublic(ECPublicKeySpec(ECPoint(x, y), spec))
            val ka = KeyAgreement.getInstance("ECDH").apply {
                init(pair.private); doPhase(foreignPub, true)
            }
            MessageDigest.getInstance("SHA-256").digest(ka.generateSecret())
        } catch (e: Exception) { null }
    }

    // {name, type("XT"|"MAC"|"M3U"), url, user, pass, epg}
    private fun toResult(o: JSONObject): LinkResult? {
        var type = o.optString("type"); val name = o.optString("name").trim().ifEmpty { tr("Meine Playlist") }
        var url = o.optString("url").trim(); val epg = o.optString("epg").trim()
        // Als M3U gemeldete Portale werden als MAC-Eintrag behandelt.
        if (type == "M3U" && Stalker.looksLikePortal(url)) type = "MAC"
        when (type) {
            "XT" -> {
                url = Xtream.serverBase(url)
                val u = o.optString("user").trim(); val p = o.optString("pass").trim()
                if (url.length < 10 || u.isEmpty() || p.isEmpty()) return null
                return LinkResult(entry = PlaylistEntry(UUID.randomUUID().toString(), name, "XT", url, u, p, epg))
            }
            "MAC" -> {
                // A blank user falls back to this device's MAC. If normalizeMac rejects it, there
                // is no result.
                val dev = o.optString("user").ifBlank { Store.deviceMac }
                val mac = Stalker.normalizeMac(dev) ?: return null
                return LinkResult(entry = PlaylistEntry(
                    UUID.randomUUID().toString(), name, "MAC", Net.cleanUrl(url), mac, "", epg))
            }
            else -> {
                // Unknown types also land here and are stored as M3U.
                url = Net.cleanUrl(url)
                if (url.length < 12 || !url.contains('.')) return null
                return LinkResult(entry = PlaylistEntry(UUID.randomUUID().toString(), name, "M3U", url, "", "", epg))
            }
        }
    }

    // Rohe Koordinate (P-256) auf feste 32 Bytes, Vorzeichen-Byte ggf. entfernen bzw. links auffüllen.
    private fun b32(v: BigInteger): ByteArray {
        val b = v.toByteArray()
        return when {
            b.size == 32 -> b
            // toByteArray is two's complement. A coordinate with the top bit set comes out as 33
            // bytes with a leading 0x00, which is cut here. A 31-byte value gets one zero byte in
            // front.
            b.size > 32 -> b.copyOfRange(b.size - 32, b.size)
            else -> ByteArray(32 - b.size) + b
        }
    }
}
