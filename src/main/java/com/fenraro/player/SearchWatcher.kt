package com.fenraro.player

import android.text.Editable
import android.text.TextWatcher

/**
 * Such-Textfeld: startet die Suche entprellt, erst kurz nach der letzten Eingabe.
 */
internal class SearchWatcher(private val activity: MainActivity) : TextWatcher {
    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        if (activity.tab != TopBar.SEARCH) return  // nur auf Tab 6 aktiv
        val query = editable?.toString() ?: ""
        // vorherige, noch ausstehende Suche verwerfen
        activity.handler.removeCallbacks(activity.searchRun)
        // Kept in the activity so the next edit can remove it before it runs.
        activity.searchRun = SocketRunnable(activity, 3, query)
        // Each edit restarts the 220 ms wait, so only text left unchanged that long is searched.
        activity.handler.postDelayed(activity.searchRun, 220)
    }
}
