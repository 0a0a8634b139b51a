/*
 * Builds modal dialogs in code: a message dialog with buttons and an optional progress bar, a
 * single-line text input, a four-digit PIN keypad, and a channel action menu that reuses the
 * message dialog. Each builder creates a title-less Dialog, fills a rounded card LinearLayout, and
 * clears the window background so only the card's shape shows. Every button plays a tick,
 * dismisses the dialog and only then runs its action. The message dialog returns a Handle so the
 * caller can update text and progress later, while input and PIN report through callbacks. The
 * channel helpers write to Store or ChannelStore and then call onChanged so the caller can
 * refresh.
 */
package com.fenraro.player

import android.app.Activity
import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.text.InputType
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import kotlin.math.min

object Dialogs {

    /**
     * Holds the dialog, message view and progress bar created by show; the bar is null unless show
     * was called with indeterminate = true, and then setProgress does nothing.
     */
    class Handle(val dialog: Dialog, private val msg: TextView, private val bar: ProgressBar?) {
        fun setMessage(text: String) { msg.text = text }
        /**
         * A negative percent switches the bar to indeterminate; setProgress(40) turns
         * indeterminate off and sets progress 40 out of the max of 100 that show gives the bar.
         */
        fun setProgress(percent: Int) {
            bar?.isIndeterminate = percent < 0
            if (percent >= 0) bar?.progress = percent
        }
        /**
         * Any exception from dismiss is swallowed, so closing twice or after the activity has gone
         * stays silent.
         */
        fun dismiss() { try { dialog.dismiss() } catch (_: Exception) {} }
    }

    /** Flat, themed message dialog with optional progress bar and action buttons. */
    fun show(
        act: Activity,
        title: String,
        message: String?,
        buttons: List<Pair<String, () -> Unit>>,
        indeterminate: Boolean = false,
        cancelable: Boolean = true,
        primaryFirst: Boolean = true,
    ): Handle {
        val dlg = Dialog(act)
        // The no-title feature has to be requested before setContentView, which Android requires
        // before content is added.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dlg.setCancelable(cancelable)
        val d = { v: Float -> showDpToPx(act, v) }

        val card = LinearLayout(act).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(d(26f), d(24f), d(26f), d(20f))
            background = Ui.rounded(Ui.DIALOG, Ui.dpf(act, 26f), d(1f), Ui.STROKE)
        }
        card.addView(TextView(act).apply {
            text = title; textSize = 22f; setTextColor(Ui.TEXT)
            typeface = Typeface.create("sans-serif-black", Typeface.NORMAL)
            letterSpacing = -0.02f
        })
        val msg = TextView(act).apply {
            text = message ?: ""
            // Keeps the RGB of Ui.TEXT and replaces its alpha with 0xCC; for example 0xFF112233
            // becomes 0xCC112233.
            textSize = 15f; setTextColor((Ui.TEXT and 0x00FFFFFF) or (0xCC shl 24))
            setLineSpacing(0f, 1.25f)
            // The view is created even for a null message so that Handle always has a TextView to
            // hold.
            visibility = if (message == null) View.GONE else View.VISIBLE
        }
        card.addView(msg, LinearLayout.LayoutParams(-1, -2).apply { topMargin = d(8f) })

        // The bar exists only when indeterminate is true; it starts indeterminate with max 100 and
        // is tinted with the accent colour.
        val bar: ProgressBar? = if (indeterminate) {
            ProgressBar(act, null, android.R.attr.progressBarStyleHorizontal).apply {
                max = 100; isIndeterminate = true
                progressTintList = android.content.res.ColorStateList.valueOf(Ui.accent())
                indeterminateTintList = android.content.res.ColorStateList.valueOf(Ui.accent())
            }.also {
                card.addView(it, LinearLayout.LayoutParams(-1, d(8f)).apply { topMargin = d(18f) })
            }
        } else null

        if (buttons.isNotEmpty()) {
            val col = LinearLayout(act).apply { orientation = LinearLayout.VERTICAL }
            buttons.forEachIndexed { i, (label, action) ->
                val primary = i == 0 && primaryFirst
                val btn = TextView(act).apply {
                    text = label; textSize = 16f; gravity = Gravity.CENTER
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    // The focused state comes first because a ColorStateList uses the first
                    // matching state, and the empty array is the fallback.
                    setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
                        intArrayOf(Ui.FOCUS_FG, if (primary) Ui.onAccent() else Ui.TEXT)))
                    background = Ui.focusBg(act, 16f, if (primary) Ui.accent() else Ui.SURFACE_HI)
                    isFocusable = true; isClickable = true
                    // The dialog is closed before action() runs, so an action can safely open
                    // another dialog.
                    setOnClickListener { SoundFx.tick(); try { dlg.dismiss() } catch (_: Exception) {}; action() }
                }
                Ui.tvFocus(btn, 1f)
                // Buttons are full width and 50dp tall, with an 8dp gap above each one after the
                // first.
                col.addView(btn, LinearLayout.LayoutParams(-1, d(50f)).apply { topMargin = d(if (i == 0) 0f else 8f) })
            }
            // The button column sits in a ScrollView so that long button lists scroll inside the
            // card.
            card.addView(ScrollView(act).apply { isVerticalScrollBarEnabled = false; addView(col) },
                LinearLayout.LayoutParams(-1, -2).apply { topMargin = d(20f) })
        }

        dlg.setContentView(card)
        dlg.window?.let { w ->
            w.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(Color.TRANSPARENT))
            w.setDimAmount(0.65f)
            // On TV the width is a fixed 460dp; elsewhere it is 90% of the screen, capped at
            // 460dp. For example, 1080px at density 3 gives min(972, 1380) = 972px.
            val width = if (Ui.isTv(act)) d(460f)
            else min((act.resources.displayMetrics.widthPixels * 0.9f).toInt(), d(460f))
            w.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        dlg.show()
        // subtle pop-in
        card.alpha = 0f; card.scaleX = 0.94f; card.scaleY = 0.94f
        card.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(220).setInterpolator(Ui.EASE).start()
        SoundFx.swoosh()
        return Handle(dlg, msg, bar)
    }

    /** Flat, themed text-input dialog. Done returns trimmed text. */
    fun input(
        act: Activity,
        title: String,
        message: String?,
        initial: String,
        hint: String,
        okLabel: String = tr("Speichern"),
        extra: List<Pair<String, () -> Unit>> = emptyList(),
        onDone: (String) -> Unit,
    ) {
        val dlg = Dialog(act)
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val d = { v: Float -> dpToPx(act, v) }

        val card = LinearLayout(act).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(d(26f), d(24f), d(26f), d(20f))
            background = Ui.rounded(Ui.DIALOG, Ui.dpf(act, 26f), d(1f), Ui.STROKE)
        }
        card.addView(TextView(act).apply {
            text = title; textSize = 22f; setTextColor(Ui.TEXT)
            typeface = Typeface.create("sans-serif-black", Typeface.NORMAL); letterSpacing = -0.02f
        })
        if (message != null) {
            card.addView(TextView(act).apply {
                text = message; textSize = 14f; setTextColor(Ui.DIM); setLineSpacing(0f, 1.2f)
            }, LinearLayout.LayoutParams(-1, -2).apply { topMargin = d(6f) })
        }

        // Themed input field (rounded, thicker accent stroke when focused)
        val radius = Ui.dpf(act, 14f)
        val edit = EditText(act).apply {
            // Moves the cursor to the end of the initial text.
            setText(initial); setSelection(initial.length); this.hint = hint
            textSize = 17f; setTextColor(Ui.TEXT); setHintTextColor(Ui.HINT)
            isSingleLine = true; inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            // Done is the IME action; NO_EXTRACT_UI stops the keyboard from using its full-screen
            // editor in landscape.
            imeOptions = EditorInfo.IME_ACTION_DONE or EditorInfo.IME_FLAG_NO_EXTRACT_UI
            setPadding(d(16f), d(12f), d(16f), d(12f))
            background = StateListDrawable().apply {
                // When focused the stroke is 2dp in the accent colour, but it uses Ui.TEXT instead
                // when the accent is white and Ui.light is set.
                addState(intArrayOf(android.R.attr.state_focused),
                    Ui.rounded(Ui.FIELD, radius, d(2f), if (Ui.accent() == Color.WHITE && Ui.light) Ui.TEXT else Ui.accent()))
                addState(intArrayOf(),
                    Ui.rounded(Ui.FIELD, radius, d(1f), Ui.STROKE))
            }
        }
        // Reads the field only when invoked, so the text submitted is whatever was typed at click
        // time.
        val done = { submitText(onDone, edit) }
        card.addView(edit, LinearLayout.LayoutParams(-1, -2).apply { topMargin = d(16f) })

        // Button order is OK first (primary), then any extra actions, then cancel last, which only
        // closes the dialog.
        val actions = listOf(okLabel to done) + extra + (tr("Abbrechen") to { doNothing() })
        actions.forEachIndexed { i, (label, action) ->
            val primary = i == 0
            val btn = TextView(act).apply {
                text = label; textSize = 16f; gravity = Gravity.CENTER
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
                    intArrayOf(Ui.FOCUS_FG, if (primary) Ui.onAccent() else Ui.TEXT)))
                background = Ui.focusBg(act, 16f, if (primary) Ui.accent() else Ui.SURFACE_HI)
                isFocusable = true; isClickable = true
                // For OK, the dialog is dismissed before submitText reads the EditText; the view
                // still holds its text after dismiss.
                setOnClickListener { SoundFx.tick(); try { dlg.dismiss() } catch (_: Exception) {}; action() }
            }
            Ui.tvFocus(btn, 1f)
            card.addView(btn,
                LinearLayout.LayoutParams(-1, d(48f)).apply { topMargin = d(if (i == 0) 16f else 8f) })
        }
        // The listener ignores the action id, so any editor action closes the dialog and submits
        // the trimmed text; returning true consumes the event.
        edit.setOnEditorActionListener { _, _, _ ->
            try { dlg.dismiss() } catch (_: Exception) {}
            onDone(edit.text?.toString()?.trim() ?: "")
            true
        }

        // The card is wrapped in a ScrollView so its contents can still scroll when ADJUST_RESIZE
        // shrinks the window for the keyboard.
        dlg.setContentView(ScrollView(act).apply { isVerticalScrollBarEnabled = false; addView(card) })
        dlg.window?.let { w ->
            w.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(Color.TRANSPARENT))
            w.setDimAmount(0.65f)
            val width = if (Ui.isTv(act)) d(460f)
            else min((act.resources.displayMetrics.widthPixels * 0.9f).toInt(), d(460f))
            w.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            // STATE_VISIBLE asks for the keyboard on open, and ADJUST_RESIZE shrinks the window
            // instead of covering it.
            w.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or
                    android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        dlg.show()
        // Focus is requested after show so the field is active as soon as the dialog appears.
        edit.requestFocus()
    }

    /**
     * Modal PIN entry with an on-screen keypad (also types via remote digit keys). Calls onDone(pin).
     * [onCancel] runs when the dialog closes without a complete PIN.
     */
    fun pin(act: Activity, title: String, message: String?, onCancel: (() -> Unit)? = null, onDone: (String) -> Unit) {
        // set once a full PIN was entered, so the dismiss doesn't count as cancel
        var confirmed = false
        val dlg = Dialog(act)
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val d = { v: Float -> pinDpToPx(act, v) }
        // Holds the digits entered so far; the guards below keep its length at 4 or less.
        val sb = StringBuilder()
        // Draws one filled dot per digit and hollow dots for the rest, so two digits give "●●○○";
        // the length limit keeps the repeat count from going negative.
        fun refresh(dot: TextView) { dot.text = "●".repeat(sb.length) + "○".repeat(4 - sb.length) }

        val card = LinearLayout(act).apply {
            orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL
            setPadding(d(26f), d(22f), d(26f), d(20f))
            background = Ui.rounded(Ui.DIALOG, Ui.dpf(act, 26f), d(1f), Ui.STROKE)
        }
        card.addView(TextView(act).apply { text = title; textSize = 20f; setTextColor(Ui.TEXT)
            typeface = Typeface.create("sans-serif-black", Typeface.NORMAL) })
        if (message != null) card.addView(TextView(act).apply { text = message; textSize = 13f
            setTextColor(Ui.DIM); gravity = Gravity.CENTER },
            LinearLayout.LayoutParams(-2, -2).apply { topMargin = d(4f) })

        val dot = TextView(act).apply { textSize = 28f; setTextColor(Ui.TEXT); letterSpacing = 0.4f; text = "○○○○" }
        card.addView(dot, LinearLayout.LayoutParams(-2, -2).apply { topMargin = d(12f) })

        // Keys are laid out in a 4×3 grid in row-major order at index row*3+col, so the last row
        // is ✕, 0, ⌫.
        val keys = listOf("1","2","3","4","5","6","7","8","9","✕","0","⌫")
        var first: TextView? = null
        for (row in 0 until 4) {
            val r = LinearLayout(act).apply { orientation = LinearLayout.HORIZONTAL }
            for (col in 0 until 3) {
                val k = keys[row * 3 + col]
                val radius = Ui.dpf(act, 14f)
                val b = TextView(act).apply {
                    text = k; textSize = 20f; gravity = Gravity.CENTER
                    setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
                        intArrayOf(Ui.FOCUS_FG, Ui.TEXT)))
                    background = StateListDrawable().apply {
                        addState(intArrayOf(android.R.attr.state_focused), Ui.rounded(Ui.FOCUS_BG, radius))
                        addState(intArrayOf(), Ui.rounded(Ui.SURFACE_HI, radius))
                    }
                    isFocusable = true; isClickable = true
                    setOnClickListener {
                        SoundFx.tick()
                        when (k) {
                            "✕" -> { dlg.dismiss() }
                            "⌫" -> { if (sb.isNotEmpty()) sb.deleteCharAt(sb.length - 1); refresh(dot) }
                            else -> {
                                if (sb.length < 4) sb.append(k)
                                refresh(dot)
                                // confirmed is set before dismiss so the dismiss listener does not
                                // treat a completed PIN as a cancel; onDone then receives the four
                                // digits.
                                if (sb.length == 4) { confirmed = true; dlg.dismiss(); onDone(sb.toString()) }
                            }
                        }
                    }
                }
                // Remembers the "1" key so that it can take focus for D-pad navigation when the
                // dialog opens.
                if (first == null) first = b
                r.addView(b, LinearLayout.LayoutParams(d(64f), d(52f)).apply {
                    setMargins(d(4f), d(4f), d(4f), d(4f)) })
            }
            card.addView(r)
        }
        dlg.setContentView(card)
        // No setLayout is called here, so the window wraps the keypad card.
        dlg.window?.let { w ->
            w.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(Color.TRANSPARENT))
            w.setDimAmount(0.65f)
        }
        // remote digit keys: also accept typed digits
        dlg.setOnKeyListener { _, code, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            // KEYCODE_0..KEYCODE_9 are consecutive, so KEYCODE_7 − KEYCODE_0 gives 7. Only
            // ACTION_DOWN is handled, so each press adds one digit. Other keys return false so
            // that D-pad and back keep working normally.
            when (code) {
                in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                    if (sb.length < 4) sb.append(code - KeyEvent.KEYCODE_0); refresh(dot)
                    if (sb.length == 4) { confirmed = true; dlg.dismiss(); onDone(sb.toString()) }
                    true
                }
                else -> false
            }
        }
        // Runs on every close path, including ✕ and back; only a confirmed PIN skips onCancel.
        dlg.setOnDismissListener { if (!confirmed) onCancel?.invoke() }
        // Focus moves to the first key after show so a remote can start on the keypad.
        dlg.show(); first?.requestFocus()
    }

    fun channelOptions(act: Activity, ch: Channel, sortKey: String?, sortList: List<Channel>,
                       onPlay: () -> Unit, onChanged: () -> Unit) {
        // The favourite label is chosen from the state at the moment the menu opens.
        val isFav = Store.isFav(ch.url)
        val actions = mutableListOf(
            tr("▶  Abspielen") to onPlay,
            tr(if (isFav) "★  Aus Favoriten entfernen" else "☆  Zu Favoriten hinzufügen") to { toggleFavorite(ch, onChanged) }
        )
        // The reorder entries appear only when there is a sort key and at least two channels to
        // reorder.
        if (sortKey != null && sortList.size > 1) {
            actions += tr("↑  Eine Position nach vorne") to { moveUp(ch, sortKey, sortList, onChanged) }
            actions += tr("↓  Eine Position nach hinten") to { moveDown(ch, sortKey, sortList, onChanged) }
            actions += tr("⤒  Ganz nach vorne") to { moveToTop(ch, sortKey, sortList, onChanged) }
        }
        actions += tr("⊘  Sender ausblenden") to { hideChannel(ch, act, onChanged) }
        actions += tr("⊘  Kategorie „{0}“ ausblenden", ch.groupLabel) to { hideGroup(ch, act, onChanged) }
        actions += tr("Abbrechen") to { noOp() }
        // Uses show's defaults, so Play, as the first action, is the primary button and the dialog
        // stays cancelable.
        Dialogs.show(act, ch.name, tr("Nr. {0} · {1}", ch.num, ch.groupLabel), actions)
    }

    /**
     * These three converters are identical wrappers around Ui.dp, one for each dialog builder.
     */
    @JvmStatic fun showDpToPx(act: Activity, v: Float): Int = Ui.dp(act, v)
    @JvmStatic fun dpToPx(act: Activity, v: Float): Int = Ui.dp(act, v)
    @JvmStatic fun pinDpToPx(act: Activity, v: Float): Int = Ui.dp(act, v)
    /** the input dialog's OK: the trimmed text, null read as "" */
    @JvmStatic fun submitText(onDone: (String) -> Unit, edit: EditText) = onDone(edit.text?.toString()?.trim() ?: "")
    /** cancel only closes the dialog */
    @JvmStatic fun doNothing() {}
    @JvmStatic fun noOp() {}
    /**
     * The change is stored first and then onChanged lets the caller redraw.
     */
    @JvmStatic fun toggleFavorite(ch: Channel, onChanged: () -> Unit) { Store.toggleFav(ch.url); onChanged() }

    @JvmStatic fun moveUp(ch: Channel, key: String, list: List<Channel>, onChanged: () -> Unit) { ChannelStore.move(ch, key, list, -1); onChanged() }
    @JvmStatic fun moveDown(ch: Channel, key: String, list: List<Channel>, onChanged: () -> Unit) { ChannelStore.move(ch, key, list, 1); onChanged() }
    /**
     * Passes −1, +1 or Int.MIN_VALUE as the move argument to ChannelStore.move for up, down and to
     * the top.
     */
    @JvmStatic fun moveToTop(ch: Channel, key: String, list: List<Channel>, onChanged: () -> Unit) { ChannelStore.move(ch, key, list, Int.MIN_VALUE); onChanged() }

    @JvmStatic
    fun hideChannel(ch: Channel, act: Activity, onChanged: () -> Unit) {
        // Assigns a new collection with the URL added back through the Store property, then shows
        // a notice naming the channel.
        Store.hiddenChannels = Store.hiddenChannels + ch.url
        Hud.show(act, tr("{0} ausgeblendet – zurückholen unter Einstellungen › Playlists", ch.name), true)
        onChanged()
    }

    @JvmStatic
    fun hideGroup(ch: Channel, act: Activity, onChanged: () -> Unit) {
        // Hides by ch.group, while the notice shows ch.groupLabel.
        Store.hiddenGroups = Store.hiddenGroups + ch.group
        Hud.show(act, tr("„{0}“ ausgeblendet", ch.groupLabel))
        onChanged()
    }
}
