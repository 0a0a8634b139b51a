package com.fenraro.player

/**
 * The loaded channel list and its views. [full] is the playlist as loaded; [all] is what the active
 * profile sees (hidden groups and channels left out, locked groups too in a kids profile), groups in
 * the saved group order and channels in each group's saved order. Every change of those settings
 * runs [refilter], which moves [version] on.
 */
object ChannelStore {
    var full: List<Channel> = emptyList()
        set(v) { field = v; refilter() }
    @Volatile var all: List<Channel> = emptyList(); private set
    @Volatile var tv: List<Channel> = emptyList(); private set
    @Volatile var radio: List<Channel> = emptyList(); private set
    @Volatile var version: Int = 0; private set
    /** the list the player and the guide step through */
    var current: List<Channel> = emptyList()
    var refreshedThisSession: Boolean = false
    private var byUrlMap: Map<String, Channel> = emptyMap()

    fun refilter() {
        val src = full
        val shown = if (src.isEmpty()) src else {
            val hiddenG = Store.hiddenGroups; val hiddenC = Store.hiddenChannels; val kids = Store.isKids
            val visible = src.filter { it.group !in hiddenG && it.url !in hiddenC && !(kids && Store.isLocked(it.group)) }
            val byGroup = visible.groupBy { it.group }
            orderedGroups(byGroup.keys.toList()).flatMap { sorted(byGroup.getValue(it), Store.order("g:$it")) }
        }
        all = shown
        tv = shown.filter { !it.isRadio }
        radio = shown.filter { it.isRadio }
        byUrlMap = shown.associateBy { it.url }
        version++
    }

    private fun sorted(list: List<Channel>, order: List<String>): List<Channel> {
        if (order.isEmpty()) return list
        val pos = order.withIndex().associate { it.value to it.index }
        return list.sortedBy { pos[it.url] ?: Int.MAX_VALUE }
    }

    fun byUrl(url: String?): Channel? = url?.let { byUrlMap[it] }
    fun inGroup(group: String): List<Channel> = all.filter { it.group == group }
    fun favorites(): List<Channel> = sorted(all.filter { Store.isFav(it.url) }, Store.order("fav"))
    fun search(q: String): List<Channel> = all.filter { it.name.contains(q.trim(), ignoreCase = true) }

    /** [groups] in the saved group order; groups it doesn't name keep their place after those. */
    fun orderedGroups(groups: List<String>): List<String> {
        val saved = Store.groupOrder.filter { it in groups }
        return saved + groups.filter { it !in saved }
    }

    /** the TV groups of [list] in group order, each with its channel count */
    fun tvGroups(list: List<Channel>): List<Pair<String, Int>> {
        val counts = list.filter { !it.isRadio }.groupingBy { it.group }.eachCount()
        return orderedGroups(counts.keys.toList()).map { it to counts.getValue(it) }
    }

    /** moves [ch] within [list] by [delta] (Int.MIN_VALUE: to the front) and saves that order under [key] */
    fun move(ch: Channel, key: String, list: List<Channel>, delta: Int) =
        Store.saveOrder(key, moved(list.map { it.url }, ch.url, delta))

    fun moveGroup(group: String, groups: List<String>, delta: Int) {
        Store.groupOrder = moved(groups, group, delta)
    }

    private fun moved(list: List<String>, item: String, delta: Int): List<String> {
        val l = list.toMutableList(); val i = l.indexOf(item); if (i < 0) return list
        l.removeAt(i)
        l.add(if (delta == Int.MIN_VALUE) 0 else (i + delta).coerceIn(0, l.size), item)
        return l
    }

    /** a decorative title like "##### SPORT #####" that only divides a provider's list */
    fun isSeparator(title: String): Boolean {
        val t = title.trim()
        return t.none { it.isLetterOrDigit() } || Regex("^[#=*~_|•-]{3,}.*").matches(t)
    }
}
