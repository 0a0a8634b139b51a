/*
 * Shows groups as a list of rows, each with its translated name and a count, and marks the
 * selected row through the view's activated state. submit swaps the whole list and refreshes
 * through the attached RecyclerView. Listeners are built once per holder and read the holder's
 * current position when an event fires. Click, long press, DPAD right and focus are turned into
 * the constructor callbacks by the companion functions.
 */
package com.fenraro.player

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Компактный адаптер групп: название и счётчик; horizontal — вид строки вкладок. */
class CategoryAdapter(
    private val horizontal: Boolean = false,
    private val onLong: ((Int) -> Unit)? = null,
    private val onRight: (() -> Unit)? = null,
    private val onOpen: (Int) -> Unit
) : RecyclerView.Adapter<CategoryAdapter.VH>() {
    private var items = listOf<Pair<String, Int>>()
    var selected = -1
        set(idx) { val old = field; field = idx
            if (old in items.indices) notifyItemChanged(old)
            if (idx in items.indices) notifyItemChanged(idx) }

    override fun getItemCount(): Int = items.size
    /**
     * Set on attach and cleared only when that same RecyclerView detaches, so submit can hand it
     * to notifyAllSafe.
     */
    private var rv: RecyclerView? = null
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) { rv = recyclerView }
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) { if (rv === recyclerView) rv = null }
    /**
     * Replaces the list reference and leaves selected unchanged.
     */
    fun submit(list: List<Pair<String, Int>>) { items = list
        notifyAllSafe(rv)
    }

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.catName); val count: TextView = v.findViewById(R.id.catCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val ctx = parent.context
        val view = LayoutInflater.from(ctx).inflate(R.layout.item_category, parent, false)
        view.background = Ui.pill(ctx, if (horizontal) 20f else 10f)
        // Tab-style rows replace the inflated layout params with wrap-content width, a 38dp height
        // and end and top margins.
        if (horizontal) view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, Ui.dp(ctx, 38f)).apply {
            marginEnd = Ui.dp(ctx, 6f); topMargin = Ui.dp(ctx, 7f)
        }
        val vh = VH(view)
        vh.itemView.setOnClickListener(AdapterClickListener(vh, 2, this))
        // Without onLong, rows get no long-click listener at all.
        if (onLong != null) vh.itemView.setOnLongClickListener(AdapterLongClickListener(vh, 1, this))
        vh.name.setTextColor(Ui.pillText()); vh.count.setTextColor(Ui.dimText())
        Ui.tvFocus(vh.itemView, 1f) { hasFocus -> onItemFocusChanged(vh, this, hasFocus) }
        // DPAD вправо вызывает onRight
        if (onRight != null) vh.itemView.setOnKeyListener(KeyListener(0, this))
        return vh
    }

    override fun onBindViewHolder(h: VH, pos: Int) {
        val item = items[pos]; val name = item.first; val count = item.second
        h.name.text = Localizer.group(name); h.count.text = count.toString()
        // Only the row whose index equals selected is activated.
        h.itemView.isActivated = pos == selected
    }

    companion object {
        /** Tap on a row: opens that group. */
        @JvmStatic
        fun openItem(vh: VH, adapter: CategoryAdapter, view: View) {
            // The position is read when the tap happens; NO_POSITION, as during removal, is
            // ignored.
            vh.bindingAdapterPosition.let { if (it != RecyclerView.NO_POSITION) adapter.onOpen(it) }
        }

        /** Long press on a row: the group's options; always consumed. */
        @JvmStatic
        fun longPressItem(vh: VH, adapter: CategoryAdapter, view: View): Boolean {
            // With no onLong the press is not consumed.
            val cb = adapter.onLong ?: return false
            vh.bindingAdapterPosition.let { if (it != RecyclerView.NO_POSITION) cb(it) }
            return true
        }

        /** DPAD right on a row key-down calls onRight; every other key keeps its default handling. */
        @JvmStatic
        fun keyRight(adapter: CategoryAdapter, v: View, keyCode: Int, event: KeyEvent): Boolean {
            val cb = adapter.onRight ?: return false
            // Only key-down is consumed; the matching key-up returns false.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_DOWN) { cb(); return true }
            return false
        }

        @JvmStatic
        fun onItemFocusChanged(vh: VH, adapter: CategoryAdapter, hasFocus: Boolean) {
            // Only focus gained on a row that is not already selected calls onOpen; losing focus
            // never does.
            vh.bindingAdapterPosition.let { p ->
                // авто-выбор по фокусу; onOpen зовётся и из onClick
                if (hasFocus && p != RecyclerView.NO_POSITION && p != adapter.selected) adapter.onOpen(p) }
        }
    }
}
