/*
 * Keeps app settings, per-profile lists, playlists and profiles in one SharedPreferences file, and
 * exposes most of them as properties whose getters read the stored value with a default and whose
 * setters write it back. init must run before nearly every member because prefs is lateinit; only
 * uiSize and language check for that. Favorites are held in an in-memory set that is written
 * through to prefs, while playlists and profiles are cached lists that their save methods replace
 * and importBackup clears. Per-profile keys come from scopedKey, so switching profile reloads
 * favorites and asks ChannelStore to refilter. A backup turns the playlists and type-tagged
 * preference values into one JSON string and restores them the same way.
 */
package com.fenraro.player

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.security.SecureRandom
import java.util.UUID

/** All persistent app state (SharedPreferences) + playlist helpers. */
object Store {
    /**
     * Assigned only by init. Reading it earlier throws, so the getters of uiSize and language
     * check isInitialized first.
     */
    private lateinit var prefs: SharedPreferences
    /** dedicated dir for app-internal files (the app's filesDir). */
    lateinit var appDir: File; private set
    /**
     * Favorite URLs of the active profile. loadFavs fills it and toggleFav writes it back, so
     * isFav and favCount never read prefs.
     */
    private val favSet = HashSet<String>()
    /**
     * Null until the first playlists() call decrypts storage. savePlaylists replaces it and
     * importBackup resets it to null.
     */
    @Volatile private var plCache: List<PlaylistEntry>? = null
    /**
     * profiles() gives the default primary profile index 0, guests index 6 and kids index 2.
     * addProfile takes the first entry no profile uses yet.
     */
    val PROFILE_COLORS = intArrayOf(0xFF0A84FF.toInt(), 0xFFFF9F0A.toInt(), 0xFF30D158.toInt(), 0xFFFF375F.toInt(), 0xFFBF5AF2.toInt(), 0xFF64D2FF.toInt(), 0xFFFFD60A.toInt())
    /** preference keys that are never exported or restored by a backup */
    private val NO_BACKUP = setOf("trial_start", "own_lifetime", "sub_active", "new_crash")

    /** key suffix per profile — so each profile keeps its own favorites/recents/groups/order.
     *  profile 0 keeps the bare key. */
    private fun scopedKey(base: String): String {
        // Example: base "favs" gives "favs" for profile 0 and "favs_p2" for profile 2. Reading
        // profile goes through profiles(), so an id missing from the list maps to the first
        // profile's suffix.
        val p = profile
        return if (p == 0) base else base + "_p" + p
    }

    /**
     * Refills the existing set instead of creating a new one. A missing key gives an empty set.
     */
    private fun loadFavs() { favSet.clear(); favSet.addAll(prefs.getStringSet(scopedKey("favs"), emptySet()) ?: emptySet()) }

    /**
     * The order matters. prefs comes first, then favorites, which need profile and so profiles().
     * The plaintext migration runs before the playlists() check so that check sees the migrated
     * data.
     */
    fun init(ctx: Context) {
        prefs = ctx.applicationContext.getSharedPreferences("fenraro", Context.MODE_PRIVATE)
        appDir = ctx.applicationContext.filesDir
        loadFavs()
        // migrate plaintext playlists → re-save encrypted
        prefs.getString("playlists", null)?.let { old -> prefs.edit().putString("playlists_enc", Crypto.encrypt(old)).remove("playlists").apply() }
        // built-in default playlist; its URL is empty in this build, so none is created
        val pl = ""
        // A default entry is made only when no playlist is stored and pl is non-blank. It then
        // also becomes the active playlist.
        if (playlists().isEmpty() && pl.isNotBlank()) {
            val e = PlaylistEntry(UUID.randomUUID().toString(), "Hauptanbieter", pl, "")
            savePlaylists(listOf(e)); activePlaylistId = e.id
        }
    }

    /** play on open: last channel/file URL. */
    var resumeLast: Boolean get() = prefs.getBoolean("resume_last", false); set(v) = prefs.edit().putBoolean("resume_last", v).apply()
    /**
     * On the first read the fenraro_brand flag is set. The getInt default equals the old accent,
     * so an unset accent and an explicitly stored old accent are both replaced, while any other
     * chosen color is kept.
     */
    var accent: Int get() {
        // one-time switch of the old default accent to the new brand accent
        if (!prefs.getBoolean("fenraro_brand", false)) {
            val ed = prefs.edit().putBoolean("fenraro_brand", true)
            if (prefs.getInt("accent", 0xFF0A84FF.toInt()) == 0xFF0A84FF.toInt()) ed.putInt("accent", 0xFFEBF550.toInt())
            ed.apply()
        }
        // apply() updates the in-memory map at once, so this read already sees the value put just
        // above.
        return prefs.getInt("accent", 0xFFEBF550.toInt()) }
        set(v) { prefs.edit().putInt("accent", v).apply() }
    /** DEFAULT look is "graphit"; "light" is its own look. */
    var look: String get() {
            // If no "look" is stored, the older light_mode flag chooses between "light" and
            // "graphit". The setter writes both keys so the two stay consistent.
            val v = prefs.getString("look", null)
            return v ?: if (prefs.getBoolean("light_mode", false)) "light" else "graphit"
        }
        set(v) { prefs.edit().putString("look", v).putBoolean("light_mode", v == "light").apply() }
    /** legacy: "Light" is its own look ([look]= "light"); this property is an alias. */
    var lightMode: Boolean get() = look == "light"
        set(v) { look = if (v) "light" else "graphit" }
    var theme: String get() = prefs.getString("theme", "auto") ?: "auto"
        set(v) { prefs.edit().putString("theme", v).apply() }
    var autoUpdate: Boolean get() = prefs.getBoolean("auto_update", true)
        set(v) { prefs.edit().putBoolean("auto_update", v).apply() }
    /** custom time zone for clock/date */
    var timeZone: String get() = prefs.getString("time_zone", "") ?: ""
        set(v) { prefs.edit().putString("time_zone", v).apply() }
    /** time format: true = 24 h, false = 12 h AM/PM */
    var clock24: Boolean get() = prefs.getBoolean("clock_24", true)
        set(v) { prefs.edit().putBoolean("clock_24", v).apply() }
    var updateUrl: String
        get() {
            val saved = (prefs.getString("update_url", "") ?: "").trim()
            // A blank saved URL, or one containing any of three listed host fragments, gives the
            // built-in default on every read. The stored string itself is left unchanged.
            return if (saved.isBlank() || saved.contains("tinyurl.com") || saved.contains("dropbox") || saved.contains("workers.dev")) "https://updates.example/app/version.json" else saved
        }
        set(v) { prefs.edit().putString("update_url", v).apply() }
    /**
     * Like the two longs below, this reads 0 when it was never set.
     */
    var updateSnoozeCode: Long get() = prefs.getLong("update_snooze_code", 0)
        set(v) { prefs.edit().putLong("update_snooze_code", v).apply() }
    var updateSnoozeUntil: Long get() = prefs.getLong("update_snooze_until", 0)
        set(v) { prefs.edit().putLong("update_snooze_until", v).apply() }
    var lastUpdateCheck: Long get() = prefs.getLong("last_update_check", 0)
        set(v) { prefs.edit().putLong("last_update_check", v).apply() }
    /** UI scale step; readable before [init] (falls back to 1) */
    var uiSize: Int get() = if (::prefs.isInitialized) prefs.getInt("ui_size", 1) else 1
        set(v) { prefs.edit().putInt("ui_size", v).commit() }

    /**
     * Fixed at 1 and not backed by any stored key.
     */
    val themeAmount: Float get() = 1f
    var soundTick: Boolean get() = prefs.getBoolean("snd_tick", true); set(v) = prefs.edit().putBoolean("snd_tick", v).apply()
    var soundSwoosh: Boolean get() = prefs.getBoolean("snd_swoosh", true); set(v) = prefs.edit().putBoolean("snd_swoosh", v).apply()
    var soundIntro: Boolean get() = prefs.getBoolean("snd_intro", true); set(v) = prefs.edit().putBoolean("snd_intro", v).apply()
    var askProfile: Boolean get() = prefs.getBoolean("ask_profile", false)
        set(v) { prefs.edit().putBoolean("ask_profile", v).apply() }
    var aspectMode: Int get() = prefs.getInt("aspect_mode", 0)
        set(v) { prefs.edit().putInt("aspect_mode", v).apply() }
    /** device MAC: a random one, generated once & persisted — same MAC every session. */
    val deviceMac: String get() {
        // The first read generates and stores the address, and every later read returns the stored
        // string unchanged.
        val saved = prefs.getString("device_mac", null)
        if (saved != null) return saved
        // 3 random bytes joined by ':'
        val r = SecureRandom()
        // Each byte is drawn from 0..255 and formatted as two uppercase hex digits, for example
        // giving "00:1A:79:0B:E4:7F".
        val mac = "00:1A:79:" + (0 until 3).joinToString(":") { randomHexByte(r, it) }
        prefs.edit().putString("device_mac", mac).apply()
        return mac
    }
    /**
     * Reads the profile list, which is cached after the first call.
     */
    val hasKidsProfile: Boolean get() = profiles().any { it.kids }
    /**
     * These three values are stored per playlist id under separate keys and read "" when none was
     * saved.
     */
    fun autoEpg(id: String): String = prefs.getString("auto_epg_" + id, "") ?: ""
    fun autoReferer(id: String): String = prefs.getString("auto_ref_$id", "") ?: ""
    fun autoUa(id: String): String = prefs.getString("auto_ua_$id", "") ?: ""
    /**
     * Null meta fields are stored as "", so the getters cannot tell "absent" from "empty".
     */
    fun saveAutoMeta(id: String, m: M3uMeta) { prefs.edit().putString("auto_epg_" + id, m.epg ?: "")
        .putString("auto_ua_$id", m.agent ?: "").putString("auto_ref_$id", m.referer ?: "").apply() }
    // --- VOD recently-watched list, newest first ---
    fun vodRecent(): List<JSONObject> {
        // The list is a JSON array string under a profile-scoped key. Any parse error, including
        // an element that is not an object, gives an empty list.
        return try { val a = JSONArray(prefs.getString(scopedKey("vod_recent"), "[]") ?: "[]")
            (0 until a.length()).map { a.getJSONObject(it) } } catch (_: Exception) { emptyList() }
    }
    /** record progress for ONE vod; finished (>95 % of dur) or under 30 s → removed */
    fun saveVodProgress(entry: JSONObject, pos: Long, dur: Long) {
        // An entry without a "key" is ignored and nothing is written.
        val key = entry.optString("key"); if (key.isEmpty()) return
        // Example: with dur 3 600 000 the threshold is 3 420 000, so pos 3 500 000 counts as done.
        // A dur of 0 (unknown) never counts as done.
        val done = dur > 0 && pos > dur * 0.95
        val ed = prefs.edit()
        // A position below 30 000 ms or a finished one removes the stored value, so vodPos then
        // returns 0.
        if (!done && pos >= 30_000) ed.putLong(scopedKey("vpos_$key"), pos) else ed.remove(scopedKey("vpos_$key"))
        // Dropping any entry with the same key first keeps one entry per VOD. Re-adding it at
        // index 0 makes it the newest.
        val rest = vodRecent().filterNot { it.optString("key") == key }.toMutableList()
        // The caller's JSONObject is changed in place by adding pos and dur.
        if (!done && pos >= 30_000) entry.put("pos", pos).put("dur", dur).let { rest.add(0, it) }
        // Keeps at most 20 entries, so the oldest ones fall off.
        val arr = JSONArray(); rest.take(20).forEach { arr.put(it) }
        // The position and the list change share one editor and are applied together.
        ed.putString(scopedKey("vod_recent"), arr.toString()).apply()
    }
    /** saved resume position (ms) of ONE vod — entry exists only while unfinished */
    fun vodPos(key: String): Long = prefs.getLong(scopedKey("vpos_$key"), 0L)
    var tunneling: Boolean get() = prefs.getBoolean("tunneling", true)
        set(v) = prefs.edit().putBoolean("tunneling", v).apply()
    /** groups explicitly marked as age-restricted. */
    var lockedGroups: Set<String> get() = prefs.getStringSet("locked_groups", emptySet()) ?: emptySet()
        set(v) { prefs.edit().putStringSet("locked_groups", HashSet(v)).apply(); ChannelStore.refilter() }
    /** a group is age-locked when it is in lockedGroups or contains an adult word (case-insensitive). */
    fun isLocked(group: String): Boolean {
        // The explicit set is checked first, then any adult word as a substring. For example,
        // "Adult Movies" or "Kino 18+" is locked even if it is not in lockedGroups.
        if (group in lockedGroups) return true
        return adultWords.any { group.contains(it, ignoreCase = true) }
    }
    /** always-on adult markers — a group name with these is adult regardless of the setting */
    private val adultWords = listOf("adult", "xxx", "18+", "erotik", "porn", "+18", "for adults")
    /** age-gate PIN ("" = none). */
    var pin: String get() = prefs.getString("pin", "") ?: ""
        set(v) = prefs.edit().putString("pin", v).apply()
    /** app language; "" = not chosen (device language is used). */
    var language: String get() = if (::prefs.isInitialized) prefs.getString("lang", "") ?: "" else ""
        set(v) {
            // commit() writes synchronously before the language switch. An empty value makes
            // Localizer use its device guess.
            prefs.edit().putString("lang", v).commit()
            Localizer.setLang(v.ifEmpty { Localizer.deviceGuess() })
        }
    /**
     * importBackup sets this, and exportBackup skips it.
     */
    var reloadNeeded: Boolean get() = prefs.getBoolean("reload_needed", false)
        set(v) = prefs.edit().putBoolean("reload_needed", v).apply()
    var lastUrl: String? get() = prefs.getString("last_url", null); set(v) { prefs.edit().putString("last_url", v).apply() }
    /**
     * The setter clamps the value: 0 is stored as 1 and 9 as 5.
     */
    var volume: Int get() = prefs.getInt("volume", 3)
        set(v) { prefs.edit().putInt("volume", v.coerceIn(1, 5)).apply() }
    /**
     * Kept as the current profile's name, not under a key of its own. The setter trims the value
     * and goes through updateProfile, which refilters.
     */
    var greetName: String get() = currentProfile().name
        set(v) { updateProfile(currentProfile().copy(name = v.trim())) }
    var greetOn: Boolean get() = prefs.getBoolean("greet_on", true); set(v) { prefs.edit().putBoolean("greet_on", v).apply() }
    var tutorialSeen: Boolean get() = prefs.getBoolean("tutorial_seen", false)
        set(v) = prefs.edit().putBoolean("tutorial_seen", v).apply()
    // hidden groups + channels follow the ACTIVE profile (see scopedKey)
    var hiddenGroups: Set<String> get() = prefs.getStringSet(scopedKey("hidden_grp"), emptySet()) ?: emptySet()
        set(v) { prefs.edit().putStringSet(scopedKey("hidden_grp"), HashSet(v)).apply(); ChannelStore.refilter() }
    /**
     * Like hiddenGroups, this is scoped to the active profile. The setter stores a copy of the set
     * and then refilters.
     */
    var hiddenChannels: Set<String> get() = prefs.getStringSet(scopedKey("hidden_ch"), emptySet()) ?: emptySet()
        set(v) { prefs.edit().putStringSet(scopedKey("hidden_ch"), HashSet(v)).apply(); ChannelStore.refilter() }
    var previewOnBrowse: Boolean get() = prefs.getBoolean("preview_browse", true)
        set(v) { prefs.edit().putBoolean("preview_browse", v).apply() }
    var showClock: Boolean get() = prefs.getBoolean("show_clock", true)
        set(v) { prefs.edit().putBoolean("show_clock", v).apply() }
    var showDate: Boolean get() = prefs.getBoolean("show_date", true)
        set(v) { prefs.edit().putBoolean("show_date", v).apply() }
    /**
     * Default is off.
     */
    var matchFrameRate: Boolean get() = prefs.getBoolean("match_fps2", false)
        set(v) { prefs.edit().putBoolean("match_fps2", v).apply() }

    // ── monetization (trial + optional lifetime) ──
    /** epoch ms of trial start. 0 = not started yet. */
    var trialStart: Long get() = prefs.getLong("trial_start", 0L)
        set(v) { prefs.edit().putLong("trial_start", v).apply() }
    /** one-time lifetime purchase. */
    var ownsLifetime: Boolean get() = prefs.getBoolean("own_lifetime", false)
        set(v) { prefs.edit().putBoolean("own_lifetime", v).apply() }
    /**
     * Uses commit(), so the flag is on disk when the setter returns.
     */
    var newCrash: Boolean get() = prefs.getBoolean("new_crash", false)
        set(v) { prefs.edit().putBoolean("new_crash", v).commit() }
    /** active recurring subscription. */
    var subActive: Boolean get() = prefs.getBoolean("sub_active", false)
        set(v) { prefs.edit().putBoolean("sub_active", v).apply() }
    /** launch code whose intro the user already saw. */
    var introSeenCode: Long get() = prefs.getLong("intro_seen_code", 0L)
        set(v) { prefs.edit().putLong("intro_seen_code", v).apply() }

    /** configured reminders: [startMs, durMs, channelUrl, title, channel], one per line. */
    fun reminders(): List<List<String>> =
        (prefs.getString("reminders", "") ?: "").split('\n').filter { it.isNotBlank() }
            .map { it.split('|') }.filter { it.size >= 5 }
    /**
     * One line per reminder with its fields joined by '|'. Any '|' inside a field becomes '/'
     * first, so reminders() splits back into the same field count. For example, a title "A|B" is
     * stored as "A/B".
     */
    fun saveReminders(list: List<List<String>>) =
        prefs.edit().putString("reminders", list.joinToString("\n") { joinFields(it) }).apply()
    /** one reminder's fields, '|'-joined */
    @JvmStatic fun joinFields(fields: List<String>) = fields.joinToString("|") { escapePipes(it) }
    @JvmStatic fun escapePipes(field: String) = field.replace("|", "/")
    /**
     * nextInt(256) gives 0..255, so the result is always two digits. For example, 10 gives "0A".
     */
    @JvmStatic fun randomHexByte(r: SecureRandom, i: Int): String = String.format("%02X", r.nextInt(256))
    /**
     * A match needs the same start time string (field 0) and URL (field 2). Returns false when an
     * existing reminder was removed and true when a new one was added. If there are duplicates,
     * only the first is removed.
     */
    fun toggleReminder(url: String, startMs: Long, durMs: Long, title: String, channel: String): Boolean {
        val list = reminders().toMutableList()
        val i = list.indexOfFirst { it[0] == startMs.toString() && it[2] == url }
        return if (i >= 0) { list.removeAt(i); saveReminders(list); false }
        else { list.add(listOf(startMs.toString(), durMs.toString(), url, title, channel))
               saveReminders(list); true }
    }
    /**
     * Uses the same match as toggleReminder.
     */
    fun hasReminder(url: String, startMs: Long) =
        reminders().any { it[0] == startMs.toString() && it[2] == url }

    /** per-playlist 'last refresh' (epoch ms). 0 = never refreshed. */
    fun lastRefresh(id: String): Long = prefs.getLong("refresh_$id", 0L)
    /**
     * Keyed only by playlist id, so it is shared across profiles.
     */
    fun setLastRefresh(id: String, t: Long) = prefs.edit().putLong("refresh_$id", t).apply()
    /** last Live TV category opened */
    var lastGroup: String? get() = prefs.getString("last_group", null)
        set(v) { prefs.edit().putString("last_group", v).apply() }
    /**
     * Shared across profiles. It may name a playlist that no longer exists, which activePlaylist
     * handles.
     */
    var activePlaylistId: String? get() = prefs.getString("active_pl", null)
        set(v) { prefs.edit().putString("active_pl", v).apply() }

    /**
     * The first call reads and decrypts storage, and later calls return the cached list.
     */
    fun playlists(): List<PlaylistEntry> = plCache ?: readPlaylists().also { plCache = it }
    /**
     * Falls back to the first playlist when the id is null or no longer listed. Returns null only
     * when there are no playlists.
     */
    fun activePlaylist(): PlaylistEntry? { val id = activePlaylistId; return playlists().firstOrNull { it.id == id } ?: playlists().firstOrNull() }

    // --- profiles ---
    fun profiles(): List<Profile> {
        // Tries the cache, then the stored JSON. A parse error or an empty array falls through to
        // the defaults below, which overwrite the stored value.
        profCache?.let { return it }
        prefs.getString("profiles_json", null)?.let { js ->
            try { val a = JSONArray(js); val l = (0 until a.length()).map { Profile.fromJson(a.getJSONObject(it)) }
                if (l.isNotEmpty()) { profCache = l; return l } } catch (_: Exception) {} }
        // fresh installs get a single profile; existing installs (playlists or a profile
        // choice saved) get the Primary/Guests/Kids split.
        val greet = if (prefs.contains("greet_name")) prefs.getString("greet_name", "") ?: "" else ""
        // An install counts as existing if encrypted playlists or a stored profile choice are
        // present.
        val hasStore = prefs.contains("playlists_enc") || prefs.contains("profile")
        if (!hasStore) {
            // The single profile has a blank name, which profileName shows as "Profil".
            val solo = listOf(Profile(0, "", PROFILE_COLORS[0], false))
            saveProfiles(solo); return solo
        }
        // The primary profile takes over the older greet_name value when one is stored.
        val def = listOf(
            Profile(0, greet, PROFILE_COLORS[0], false),
            Profile(1, tr("Gäste"), PROFILE_COLORS[6], false),
            Profile(2, tr("Kinder"), PROFILE_COLORS[2], true))
        saveProfiles(def); return def
    }
    /**
     * The cache is set before the write, so the next profiles() call sees the new list at once.
     */
    fun saveProfiles(list: List<Profile>) {
        profCache = list
        val arr = JSONArray(); list.forEach { arr.put(it.toJson()) }
        prefs.edit().putString("profiles_json", arr.toString()).apply()
    }
    /**
     * Falls back to the first profile when the stored id is unknown.
     */
    fun currentProfile(): Profile = profiles().firstOrNull { it.id == profile } ?: profiles().first()
    /** display name of a profile; a blank name falls back to a numbered default. */
    fun profileName(p: Int = profile): String {
        // An unknown id gives "Profil". A blank name gives "Profil" for id 0 and otherwise the id
        // plus one, so id 2 gives "Profil 3".
        val prof = profiles().firstOrNull { it.id == p } ?: return tr("Profil")
        var n = prof.name
        if (n.isBlank()) {
            n = if (prof.id == 0) tr("Profil") else tr("Profil {0}", prof.id + 1)
        }
        return n
    }
    fun addProfile(name: String, kids: Boolean): Profile {
        // The new id is the highest id plus one: ids 0, 1 and 2 give 3.
        val list = profiles(); val id = (list.maxOfOrNull { it.id } ?: 0) + 1
        // color = first palette entry not used by an existing profile
        val used = list.map { it.color }.toSet()
        // If all seven colors are taken, the color index is id modulo 7, so id 9 takes index 2.
        val color = PROFILE_COLORS.firstOrNull { it !in used } ?: PROFILE_COLORS[id % PROFILE_COLORS.size]
        val p = Profile(id, name.trim(), color, kids)
        saveProfiles(list + p); return p
    }
    /**
     * Replaces by id. An unknown id leaves the list as it was but still saves it. ChannelStore
     * refilters only when the active profile changed.
     */
    fun updateProfile(p: Profile) { val l = profiles().map { if (it.id == p.id) p else it }; saveProfiles(l)
        if (p.id == profile) ChannelStore.refilter() }
    fun deleteProfile(id: Int): Boolean {
        // Refuses to delete the last profile and returns false.
        val l = profiles(); if (l.size <= 1) return false
        val nl = l.filterNot { it.id == id }; saveProfiles(nl)
        // its favorites/recents go with it
        if (id != 0) prefs.edit().remove("favs_p$id").remove("recents_p$id").apply()
        else prefs.edit().remove("favs").remove("recents").apply()
        // Reads the raw stored id, because the profile getter would already fall back once the
        // profile is gone. Setting profile reloads favorites and refilters.
        if (prefs.getInt("profile", 0) == id) profile = nl.first().id
        return true
    }
    /**
     * The getter checks the stored id against the list. The setter writes the id, then reloads
     * favorites for the new scoped key, then refilters.
     */
    var profile: Int
        get() = prefs.getInt("profile", 0).let { p -> if (profiles().any { it.id == p }) p else profiles().first().id }
        set(v) { prefs.edit().putInt("profile", v).apply(); loadFavs(); ChannelStore.refilter() }
    /**
     * Follows currentProfile, so an unknown stored id uses the first profile's flag.
     */
    val isKids: Boolean get() = currentProfile().kids

    /** user-chosen group order (per profile). Empty/unset ⇒ natural order. */
    var groupOrder: List<String>
        get() = (prefs.getString(scopedKey("group_order"), "") ?: "").split('\n').filter { it.isNotBlank() }
        set(v) { prefs.edit().putString(scopedKey("group_order"), v.joinToString("\n")).apply(); ChannelStore.refilter() }

    fun favCount(): Int = favSet.size
    fun isFav(url: String) = url in favSet
    /**
     * remove() returns false when the URL was absent, and then it is added. A copy of the set is
     * stored. Returns whether the URL is now a favorite.
     */
    fun toggleFav(url: String): Boolean {
        if (!favSet.remove(url)) favSet.add(url)
        prefs.edit().putStringSet(scopedKey("favs"), HashSet(favSet)).apply(); return url in favSet
    }
    /**
     * Newline-separated URLs under a profile-scoped key, newest first.
     */
    fun recents(): List<String> = (prefs.getString(scopedKey("recents"), "") ?: "").split('\n').filter { it.isNotBlank() }
    /**
     * Moves the URL to the front without duplicates and keeps 12. For example, pushing "b" onto
     * [a, b, c] gives [b, a, c].
     */
    fun pushRecent(url: String) { val l = (recents() - url); prefs.edit().putString(scopedKey("recents"), (listOf(url) + l).take(12).joinToString("\n")).apply() }

    /** saved custom order for a category */
    fun order(key: String): List<String> = (prefs.getString(scopedKey("order_$key"), "") ?: "").split('\n').filter { it.isNotBlank() }
    /**
     * Refilters right after saving so the new order shows at once.
     */
    fun saveOrder(key: String, urls: List<String>) { prefs.edit().putString(scopedKey("order_$key"), urls.joinToString("\n")).apply(); ChannelStore.refilter() }
    /** true if the current profile has saved group channel orders. */
    fun hasOrders(): Boolean = prefs.all.keys.any {
        // Only keys starting with "order_g:" count. For profile 0 these are keys without "_p", and
        // for others keys ending in that profile's suffix.
        it.startsWith("order_g:") && (if (profile == 0) !it.contains("_p") else it.endsWith("_p" + profile))
    }
    /** clears all group + channel order keys of the active profile. */
    fun clearOrders() {
        // Collects the matching keys of the active profile, using the same suffix rule as
        // hasOrders, and removes them all in one editor.
        val ed = prefs.edit()
        prefs.all.keys.filter { it.startsWith("order_") || it.startsWith("group_order") }
            .filter { if (profile == 0) !it.contains("_p") else it.endsWith("_p" + profile) }
            .forEach(ed::remove)
        ed.apply(); ChannelStore.refilter()
    }

    // --- playlist storage: account data encrypted via Crypto ---
    private fun readPlaylists(): List<PlaylistEntry> {
        // A missing key or a failed decrypt gives an empty list, and so does a JSON parse error.
        val js = prefs.getString("playlists_enc", null) ?: return emptyList()
        val plain = Crypto.decrypt(js) ?: return emptyList()
        return try { val a = JSONArray(plain); (0 until a.length()).map { PlaylistEntry.fromJson(a.getJSONObject(it)) } } catch (_: Exception) { emptyList() }
    }
    fun savePlaylists(list: List<PlaylistEntry>) {
        // The cache is set before the encrypted write, so reads right after see the new list.
        plCache = list
        val arr = JSONArray(); list.forEach { arr.put(it.toJson()) }
        prefs.edit().putString("playlists_enc", Crypto.encrypt(arr.toString())).apply()
    }

    /**
     * Null until profiles() fills it. saveProfiles replaces it and importBackup clears it.
     */
    private var profCache: List<Profile>? = null

    // --- backup / restore (playlists + settings) ---
    fun exportBackup(): String {
        // The "app" tag written here is one of the values importBackup accepts.
        val root = JSONObject()
        root.put("app", "fenraro").put("version", 1)
        // Playlists are taken from the decrypted entries and written as plain JSON, not as the
        // stored encrypted string.
        val arr = JSONArray(); playlists().forEach { arr.put(it.toJson()) }
        root.put("playlists", arr).put("active", activePlaylistId ?: "")
        val prefsJson = JSONObject()
        for ((key, raw) in prefs.all) {
            // Skips the encrypted playlist key (and any key starting "playlists"), active_pl
            // (exported as "active"), reload_needed and the NO_BACKUP keys.
            if (key.startsWith("playlists") || key == "active_pl" || key == "reload_needed" || key in NO_BACKUP) continue
            // Null values are left out. Types other than a set or the five listed ones fall
            // through the when and are dropped.
            val value = raw ?: continue
            // each value is wrapped with its type name so import can restore the type
            when (value) {
                is Set<*> -> prefsJson.put(key, JSONObject().put("set", JSONArray(value.map { it.toString() })))
                is Boolean, is Int, is Long, is Float, is String ->
                    prefsJson.put(key, JSONObject().put(value.javaClass.simpleName, value))
            }
        }
        // Each value is stored under its boxed type name, so an Int 5 becomes {"Integer":5},
        // matching the key importBackup checks.
        root.put("prefs", prefsJson)
        return root.toString()
    }
    /**
     * Any exception, such as invalid JSON or a missing "playlists" array, is caught and gives
     * false.
     */
    fun importBackup(json: String): Boolean {
        return try {
            val root = JSONObject(json)
            // Accepts either of two app tags. Anything else throws and ends in false.
            if (root.optString("app") != "fenraro" && root.optString("app") != "boki.tv") throw IllegalArgumentException()
            val arr = root.getJSONArray("playlists")
            savePlaylists((0 until arr.length()).map { PlaylistEntry.fromJson(arr.getJSONObject(it)) })
            // An empty "active" value gives null, so activePlaylist falls back to the first
            // playlist.
            activePlaylistId = root.optString("active").ifEmpty { null }
            val prefsJson = root.optJSONObject("prefs") ?: JSONObject()
            val ed = prefs.edit()
            for (key in prefsJson.keys()) {
                // Keys in NO_BACKUP are skipped even if the backup contains them.
                if (key in NO_BACKUP) continue
                val o = prefsJson.getJSONObject(key)
                when {
                    o.has("set") -> {
                        val s = o.getJSONArray("set")
                        ed.putStringSet(key, (0 until s.length()).map { s.getString(it) }.toSet())
                    }
                    o.has("Boolean") -> ed.putBoolean(key, o.getBoolean("Boolean"))
                    o.has("Integer") -> ed.putInt(key, o.getInt("Integer"))
                    o.has("Long") -> ed.putLong(key, o.getLong("Long"))
                    // JSON numbers come back as double, so the value is narrowed to Float here.
                    o.has("Float") -> ed.putFloat(key, o.getDouble("Float").toFloat())
                    o.has("String") -> ed.putString(key, o.getString("String"))
                }
            }
            // commit() writes every restored value and the reload flag synchronously.
            ed.putBoolean("reload_needed", true).commit()
            // Clearing both caches makes profiles() and playlists() reread the restored data.
            profCache = null
            plCache = null
            // Reloads favorites for the profile stored after the restore.
            loadFavs()
            true
        } catch (_: Exception) { false }
    }
}
