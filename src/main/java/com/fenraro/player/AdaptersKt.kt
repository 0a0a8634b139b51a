@file:JvmName("AdaptersKt")
package com.fenraro.player

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.Adapter<*>.notifyAllSafe(rv: RecyclerView?) {
    // When rv.isComputingLayout is true the change is deferred with post instead of being applied now.
    if (rv != null && rv.isComputingLayout) rv.post { notifyAllItems(this) } else notifyDataSetChanged()
}

fun RecyclerView.Adapter<*>.notifyItemSafe(rv: RecyclerView?, pos: Int, payload: Any?) {
    if (rv != null && rv.isComputingLayout)
        // Position is rechecked when the post runs because itemCount may have shrunk by then.
        rv.post { if (pos < itemCount) notifyItemChanged(pos, payload) }
    else notifyItemChanged(pos, payload)
}

fun notifyAllItems(adapter: RecyclerView.Adapter<*>) = adapter.notifyDataSetChanged()
