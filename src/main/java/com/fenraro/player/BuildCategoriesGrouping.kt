package com.fenraro.player

/**
 * Gruppiert Sender nach ihrer Gruppe (für die Kategorien-Ansicht).
 */
internal fun buildCategoriesGrouping(source: Iterable<Channel>): Grouping<Channel, String> =
    object : Grouping<Channel, String> {
        // Grouping is lazy: the source is iterated only when an aggregation such as eachCount
        // runs.
        override fun sourceIterator(): Iterator<Channel> = source.iterator()
        override fun keyOf(element: Channel): String = element.group
    }
