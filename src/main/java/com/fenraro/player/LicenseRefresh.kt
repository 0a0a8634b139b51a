package com.fenraro.player

// Lizenzstatus erneut abfragen; [done] laeuft, sobald das Ergebnis gespeichert ist.
object LicenseRefresh {
    fun now(done: () -> Unit) {
        // done runs only after License.refresh has stored the result.
        License.refresh(done)
    }
}
