package com.fenraro.player

import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.load

class TileAdapter(
    private val row: Boolean,
    private val spanCount: Int = 1,
    private val onFocusChannel: (Channel) -> Unit,
    private val onClick: (Int) -> Unit,
    private val onLongClick: (Int) -> Unit,
    private val onLeftEdge: (() -> Unit)? = null,
    /** Item width in dp when laid out as a row. */
    private val rowWidthDp: Float = 200f,
    /** Card height in dp; <=0 keeps the XML height (112dp when laid out as a row). */
    private val cardHeightDp: Float = 0f,
) : RecyclerView.Adapter<TileAdapter.VH>(), NowList {

    private var data: List<Channel> = emptyList()

    override fun getItems(): List<Channel> = data

    /**
     * URL to position index; built lazily and dropped whenever a new list is submitted.
     */
    private var index: HashMap<String, Int>? = null

    private fun posOf(c: Channel): Int {
        // Capacity of twice the list size keeps the map under the default 0.75 load factor, so
        // filling it never rehashes.
        val idx = index ?: HashMap<String, Int>(data.size * 2).also { m ->
            data.forEachIndexed { i, ch ->
                if (!m.containsKey(ch.url)) m[ch.url] = i  // first occurrence wins
            }
            index = m
        }
        // Channels not in the current list give -1, and refreshNow then sends no update.
        return idx[c.url] ?: -1
    }

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val card: View = v.findViewById(R.id.card)
        val logo: ImageView = v.findViewById(R.id.chLogo)
        val name: TextView = v.findViewById(R.id.chName)
        val number: TextView = v.findViewById(R.id.chNumber)
        val star: TextView = v.findViewById(R.id.chStar)
        val now: TextView = v.findViewById(R.id.chNow)
        val bar: View = v.findViewById(R.id.chBar)
        val barFill: View = v.findViewById(R.id.chBarFill)
        var bgOn: Drawable? = null
        var bgOff: Drawable? = null
    }

    /** Shows the current programme and its progress, or the radio/group label when there is none. */
    private fun bindNow(vh: VH, ch: Channel) {
        val cached = Epg.cached(ch)
        val now: Prog? = if (cached != null) Epg.nowNext(cached).first else null
        if (now == null) {
            vh.now.text = if (ch.isRadio) tr("Radio") else ch.groupLabel
            vh.bar.visibility = View.INVISIBLE
            return
        }
        vh.now.text = now.title
        vh.bar.visibility = View.VISIBLE
        // Width is 0 before the first layout pass. For example, progress 0.25 on a 200px bar gives
        // a 50px fill.
        val w = vh.bar.width
        if (w > 0) {
            vh.barFill.layoutParams = vh.barFill.layoutParams.also {
                it.width = (now.progress() * w).toInt()
            }
            return
        }
        // Bar not laid out yet: size the fill once it has a width.
        vh.bar.post(SocketRunnable(vh, 7, now))
    }

    /**
     * Reuse both drawables and swap only when the focus state changes.
     */
    private fun styleCard(vh: VH, ch: Channel, focused: Boolean) {
        val ctx = vh.itemView.context
        val radius = Ui.dpf(ctx, 16f)
        val bg: Drawable?
        if (focused) {
            bg = vh.bgOn ?: Ui.rounded(
                if (Ui.light) Ui.SURFACE else Ui.SURFACE_FOCUS, radius,
                Ui.dp(ctx, 3f), Ui.FOCUS_BG
            ).also { vh.bgOn = it }
        } else {
            bg = vh.bgOff ?: Ui.rounded(
                Ui.channelColor(ch.name), radius, Ui.dp(ctx, 1f), Ui.STROKE
            ).also { vh.bgOff = it }
        }
        // The identity check skips reassigning the same drawable on every focus change or rebind.
        if (vh.card.background !== bg) vh.card.background = bg
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private var host: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        host = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Only the recycler that is being detached clears host, so detaching an older recycler
        // leaves a newer host in place.
        if (host === recyclerView) host = null
    }

    override fun refreshNow(ch: Channel) {
        val pos = posOf(ch)
        if (pos >= 0) notifyItemSafe(host, pos, "now")
    }

    fun submit(list: List<Channel>) {
        // Clearing the index before notifying makes the next posOf rebuild it from the new list,
        // not the old positions.
        data = list; index = null; notifyAllSafe(host)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val ctx = parent.context
        val inf = LayoutInflater.from(ctx)
        val v = inf.inflate(
            R.layout.item_tile,
            parent,
            false
        )
        val vh = VH(v)
        val barRadius = Ui.dpf(ctx, 1.5f)
        vh.bar.background = Ui.rounded(
            if (Ui.light) 0x1F000000 else 0x2EFFFFFF,
            barRadius
        )
        vh.barFill.background = Ui.rounded(Ui.TEXT, barRadius)
        vh.name.setTextColor(Ui.TEXT)
        vh.now.setTextColor(Ui.DIM)
        if (row) {
            // Row mode: fixed item width and card height.
            val w: Int = Ui.dp(ctx, rowWidthDp)
            v.layoutParams = RecyclerView.LayoutParams(w, RecyclerView.LayoutParams.WRAP_CONTENT)
            vh.card.layoutParams.height =
                Ui.dp(ctx, if (cardHeightDp > 0f) cardHeightDp else 112f)
        } else if (cardHeightDp > 0f) {
            vh.card.layoutParams.height = Ui.dp(ctx, cardHeightDp)
        }
        Ui.tvFocus(v, 1.05f) { hasFocus -> onItemFocusChanged(vh, this, hasFocus) }
        v.setOnClickListener(AdapterClickListener(vh, 11, this))
        v.setOnLongClickListener(AdapterLongClickListener(vh, 4, this))

        // Key listener only when there is a left-edge callback: DPAD_LEFT on the first column calls it.
        if (onLeftEdge != null) {
            v.setOnKeyListener { _, keyCode, ev ->
                val pos = vh.bindingAdapterPosition
                // Only ACTION_DOWN fires the callback, so one press calls it once.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && ev.action == KeyEvent.ACTION_DOWN
                    && pos != RecyclerView.NO_POSITION && pos % spanCount == 0
                ) {
                    onLeftEdge.invoke()
                    true
                } else {
                    // Returning false lets normal focus movement handle the key.
                    false
                }
            }
        }
        return vh
    }

    /** A "now" payload rebinds only the EPG line and the progress bar. */
    override fun onBindViewHolder(
        h: VH,
        position: Int,
        payloads: MutableList<Any?>
    ) {
        // Any other or empty payload falls through to a full bind.
        if (payloads.contains("now")) {
            bindNow(h, data[position])
            return
        }
        onBindViewHolder(h, position)
    }

    override fun onBindViewHolder(h: VH, i: Int) {
        val ch = data[i]
        h.name.text = ch.name
        h.number.text = ch.num.toString()
        h.star.visibility = if (Store.isFav(ch.url)) View.VISIBLE else View.GONE
        bindNow(h, ch)
        // A recycled view may still hold focus, so the card is styled from its current state.
        styleCard(h, ch, h.itemView.hasFocus())
        val ph: Drawable = Logos.tile(ch.name)
        val logo = h.logo
        logo.dispose() // recycled view must not keep the last channel's URL
        if (ch.logo == null) {
            logo.setImageDrawable(ph)
        } else {
            // The tile drawable is shown while loading and stays if the load fails.
            logo.load(ch.logo) {
                placeholder(ph)
                error(ph)
            }
        }
    }

    companion object {
        /** Sizes the progress fill of a tile once its bar has been laid out. */
        @JvmStatic
        fun setBarProgress(vh: VH, now: Prog) {
            vh.barFill.layoutParams = vh.barFill.layoutParams.also {
                it.width = (now.progress() * vh.bar.width.toFloat()).toInt()
            }
        }

        /** Focus change of a tile: restyles the card and reports the focused channel. */
        @JvmStatic
        fun onItemFocusChanged(vh: VH, adapter: TileAdapter, hasFocus: Boolean) {
            val pos = vh.bindingAdapterPosition
            // Focus can change while the item is being removed or the layout is pending. Such
            // events are ignored.
            if (pos == RecyclerView.NO_POSITION) return
            val ch = adapter.items.getOrNull(pos) ?: return
            adapter.styleCard(vh, ch, hasFocus)
            if (hasFocus) adapter.onFocusChannel(ch)
        }

        @JvmStatic
        fun onItemClick(vh: VH, adapter: TileAdapter, view: View) {
            val pos = vh.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) adapter.onClick(pos)
        }

        @JvmStatic
        fun onItemLongClick(vh: VH, adapter: TileAdapter, view: View): Boolean {
            val pos = vh.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) adapter.onLongClick(pos)
            // Returning true consumes the long press, so no click follows it.
            return true
        }
    }
}
