/*
 * Feeds a RecyclerView of channel rows, each showing number, name, logo, a favourite star or
 * checked-order mark, and the current programme with a progress bar taken from Epg's cache. The
 * list is replaced wholesale through submit, which also drops the url-to-position map that
 * refreshNow builds lazily to find a channel's row. refreshNow rebinds only the programme line
 * through the "now" payload, which the three-argument onBindViewHolder routes to bindNow instead
 * of a full bind. Focus, click, long press and the left key go through the companion's static
 * handlers, which map a row back to its channel or position and call the constructor callbacks.
 */
package com.fenraro.player

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.load

class ChannelListAdapter(
    private val onFocusChannel: (Channel) -> Unit,
    private val onClick: (Int) -> Unit,
    private val onLongClick: (Int) -> Unit,
    private val onLeft: (() -> Unit)? = null,
) : RecyclerView.Adapter<ChannelListAdapter.VH>(), NowList {
    private var data: List<Channel> = emptyList()
    override fun getItems(): List<Channel> = data
    private var host: RecyclerView? = null
    /**
     * Maps each url to the position of its first occurrence in data; it is null until refreshNow
     * needs it and is reset by submit, so it never points into an older list.
     */
    private var index: HashMap<String, Int>? = null
    /**
     * Rows whose url equals this are drawn activated, but only when they are next bound.
     */
    var activeUrl: String? = null
    var showGroup: Boolean = false
    /**
     * Urls of checked channels in order; a row's place in this collection is shown as a 1-based
     * number.
     */
    var checked: Collection<String> = emptyList()

    override fun getItemCount() = data.size
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) { host = recyclerView }
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) { if (host === recyclerView) host = null }

    override fun refreshNow(ch: Channel) {
        // Built on first use with capacity twice the list size; for duplicate urls only the first
        // row is recorded, so only that row is refreshed.
        val m = index ?: HashMap<String, Int>(data.size * 2)
            .also { h -> data.forEachIndexed { i, c -> if (c.url !in h) h[c.url] = i } }
            .also { index = it }
        val pos = m[ch.url] ?: -1
        // Channels not in the current list are ignored.
        if (pos >= 0) notifyItemSafe(host, pos, "now")
    }

    fun submit(list: List<Channel>) {
        data = list; index = null
        notifyAllSafe(host)
    }

    private fun bindNow(h: VH, ch: Channel) {
        val now = Epg.cached(ch)?.let { Epg.nowNext(it).first }
        if (now == null) {
            // Without a current programme the second line falls back to the group label, or is
            // hidden when groups are off or the label is empty; the bar is hidden either way.
            val g = if (showGroup) ch.groupLabel else ""
            h.now.text = g; h.now.visibility = if (g.isEmpty()) View.GONE else View.VISIBLE
            h.bar.visibility = View.GONE
            return
        }
        h.now.text = now.title
        h.now.visibility = View.VISIBLE
        h.bar.visibility = View.VISIBLE
        val frac = now.progress()
        val w = h.bar.width
        // A bar that has not been laid out has width 0, which would give a zero-width fill, so a
        // RowScrollRunnable is posted to the bar instead.
        if (w > 0) applyBarFill(h, frac)
        else h.bar.post(RowScrollRunnable(h, frac, 0))
    }

    override fun onBindViewHolder(h: VH, i: Int) {
        val ch = data[i]
        h.num.text = ch.num.toString()
        h.name.text = ch.name
        val on = ch.url in checked
        if (on) {
            // For example the third url in checked shows "✓  3"; indexOf is linear in the size of
            // checked.
            h.star.text = "✓  ${checked.indexOf(ch.url) + 1}"
            // When the accent is opaque white, Ui.TEXT is used instead of the accent.
            h.star.setTextColor(if (Ui.accent() == 0xFFFFFFFF.toInt()) Ui.TEXT else Ui.accent())
            h.star.visibility = View.VISIBLE
        } else {
            h.star.text = "★"; h.star.setTextColor(0xFFFFD60A.toInt())
            // Unchecked rows show a yellow star only for favourites.
            h.star.visibility = if (Store.isFav(ch.url)) View.VISIBLE else View.GONE
        }
        // Highlight the channel now playing and the checked channels.
        h.itemView.isActivated = ch.url == activeUrl || ch.url in checked
        bindNow(h, ch)
        // Logo or, when missing or failing, a monogram placeholder.
        val placeholder = Logos.dark(ch.name)
        // Cancels any Coil request still running for this recycled view, so an earlier channel's
        // logo cannot land on this row.
        h.logo.dispose()
        if (ch.logo == null) {
            h.logo.setImageDrawable(placeholder)
            return
        }
        h.logo.load(ch.logo) {
            crossfade(false)
            // error covers failed loads and fallback covers null data; both show the monogram.
            error(placeholder)
            fallback(placeholder)
        }
    }

    override fun onBindViewHolder(h: VH, i: Int, payloads: MutableList<Any>) {
        // Any payload list containing "now" rebinds only the programme line; empty or other
        // payloads do a full bind.
        if (payloads.contains("now")) { bindNow(h, data[i]); return }
        onBindViewHolder(h, i)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val ctx = parent.context
        val v = LayoutInflater.from(ctx).inflate(R.layout.item_channel, parent, false)
        v.background = Ui.pill(ctx, 10f)
        val vh = VH(v)
        vh.name.setTextColor(Ui.pillText()); vh.now.setTextColor(Ui.dimText()); vh.num.setTextColor(Ui.dimText())
        vh.thumb.background = Ui.rounded(0xFF24242A.toInt(), Ui.dpf(ctx, 7f))
        val r = Ui.dpf(ctx, 1f)
        vh.bar.background = Ui.rounded(0x26888888, r)
        // The fill colour keeps the accent's RGB (grey when the accent is white) and forces alpha
        // to 0xCC, so 0xFF0A84FF becomes 0xCC0A84FF.
        vh.barFill.background = Ui.rounded(
            (if (Ui.accent() == 0xFFFFFFFF.toInt()) 0xFF8E8E93.toInt() else Ui.accent())
                and 0x00FFFFFF or 0xCC000000.toInt(), r)
        // Focus reports the channel; click and long-press report its position.
        Ui.tvFocus(v, 1f) { hasFocus -> handleFocusChange(vh, this, hasFocus) }
        v.setOnClickListener(AdapterClickListener(vh, 3, this))
        v.setOnLongClickListener(AdapterLongClickListener(vh, 2, this))
        // The key listener is attached only when onLeft is given.
        if (onLeft != null) v.setOnKeyListener(KeyListener(1, this))
        return vh
    }

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val num: TextView = v.findViewById(R.id.lcNum)
        val thumb: View = v.findViewById(R.id.lcThumb)
        val logo: ImageView = v.findViewById(R.id.lcLogo)
        val name: TextView = v.findViewById(R.id.lcName)
        val now: TextView = v.findViewById(R.id.lcNow)
        val bar: View = v.findViewById(R.id.lcBar)
        val barFill: View = v.findViewById(R.id.lcBarFill)
        val star: TextView = v.findViewById(R.id.lcStar)
    }

    companion object {
        /** Width of the progress fill: the bar's width times [frac]; 300 px and 0.4 give 120 px. */
        @JvmStatic
        fun applyBarFill(h: VH, frac: Float) {
            h.barFill.layoutParams = h.barFill.layoutParams.apply { width = (h.bar.width * frac).toInt() }
        }

        /** Focus reports the channel. */
        @JvmStatic
        fun handleFocusChange(vh: VH, adapter: ChannelListAdapter, hasFocus: Boolean) {
            val p = vh.bindingAdapterPosition
            // getOrNull guards a position that outlasts a shorter list passed to submit; losing
            // focus reports nothing.
            if (hasFocus && p != RecyclerView.NO_POSITION) adapter.data.getOrNull(p)?.let { adapter.onFocusChannel(it) }
        }

        /** Click reports the row's position. */
        @JvmStatic
        fun handleClick(vh: VH, adapter: ChannelListAdapter, view: View) {
            val p = vh.bindingAdapterPosition
            // NO_POSITION, for rows being removed or not yet bound, is ignored.
            if (p != RecyclerView.NO_POSITION) adapter.onClick(p)
        }

        /** Long press reports the row's position and is always consumed. */
        @JvmStatic
        fun handleLongClick(vh: VH, adapter: ChannelListAdapter, view: View): Boolean {
            val p = vh.bindingAdapterPosition
            if (p != RecyclerView.NO_POSITION) adapter.onLongClick(p)
            return true
        }

        /** DPAD_LEFT key-down calls onLeft and is consumed. */
        @JvmStatic
        fun handleLeftKey(adapter: ChannelListAdapter, v: View, code: Int, ev: KeyEvent): Boolean {
            // Returning false leaves other keys, key-ups and the case without onLeft to the view's
            // normal handling.
            val cb = adapter.onLeft ?: return false
            if (code == KeyEvent.KEYCODE_DPAD_LEFT && ev.action == KeyEvent.ACTION_DOWN) { cb.invoke(); return true }
            return false
        }
    }
}
