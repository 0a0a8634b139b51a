/*
 * Creates the key lazily, once. Encrypted output is Base64 of the 12-byte IV followed by the GCM
 * ciphertext and its 128-bit tag.
 */
package com.fenraro.player

import java.io.File
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Encrypts the stored playlists (with their logins): AES-GCM with a random key kept in the app's files. */
object Crypto {
    private var key: SecretKeySpec? = null

    /**
     * The check inside the lock keeps two first callers from each making a key.
     */
    private fun key(): SecretKeySpec = key ?: synchronized(this) {
        key ?: run {
            val f = File(Store.appDir, "pl.key")
            // A missing file or one of any length other than 32 bytes gets a new key written over
            // it. Data encrypted under the old key then decrypts to null.
            val raw = if (f.length() == 32L) f.readBytes()
                      else ByteArray(32).also { SecureRandom().nextBytes(it); f.writeBytes(it) }
            SecretKeySpec(raw, "AES").also { key = it }
        }
    }

    fun encrypt(plain: String): String {
        // A fresh IV on every call means equal texts encrypt differently.
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val c = Cipher.getInstance("AES/GCM/NoPadding")
        c.init(Cipher.ENCRYPT_MODE, key(), GCMParameterSpec(128, iv))
        return Base64.getEncoder().encodeToString(iv + c.doFinal(plain.toByteArray()))
    }

    /** null when [data] is not ours or was changed. */
    fun decrypt(data: String): String? = try {
        val b = Base64.getDecoder().decode(data)
        val c = Cipher.getInstance("AES/GCM/NoPadding")
        c.init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(128, b, 0, 12))
        String(c.doFinal(b, 12, b.size - 12))
    } catch (_: Exception) { null }
}
