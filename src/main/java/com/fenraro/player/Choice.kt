/*
 * Builds a single-choice dialog. Each label becomes a focusable row, and the row at `selected`
 * gets a check mark and the accent colour. Every row gets a ClickDispatcher with its index, kind 5
 * and one shared ChoiceList, which carries the dialog, the selected index and the values. `select`
 * plays a tick and then passes a value to `onSelect`.
 */
package com.fenraro.player

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/** A single-choice list in a dialog; a row's click (ClickDispatcher, kind 5) picks [ChoiceList.values] of that row. */
class ChoiceDialog(act: Activity, title: String, labels: List<String>, values: Array<Any>, selected: Int,
                   private val onSelect: (Any) -> Unit) {
    @JvmField val dialog = Dialog(act)

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val list = ChoiceList(this, selected, values)
        val col = LinearLayout(act).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(Ui.dp(act, 22f), Ui.dp(act, 20f), Ui.dp(act, 22f), Ui.dp(act, 16f))
            background = Ui.rounded(Ui.DIALOG, Ui.dpf(act, 26f), Ui.dp(act, 1f), Ui.STROKE)
        }
        col.addView(TextView(act).apply { text = title; textSize = 20f; setTextColor(Ui.TEXT)
            typeface = Typeface.create("sans-serif-black", Typeface.NORMAL) })
        labels.forEachIndexed { i, label ->
            val row = TextView(act).apply {
                text = if (i == selected) "✓  $label" else label; textSize = 16f; gravity = Gravity.CENTER_VERTICAL
                setTextColor(if (i == selected) Ui.accent() else Ui.TEXT)
                setPadding(Ui.dp(act, 14f), 0, Ui.dp(act, 14f), 0)
                background = Ui.focusBg(act, 14f, Color.TRANSPARENT)
                isFocusable = true; isClickable = true
                setOnClickListener(ClickDispatcher(i, 5, list))
            }
            Ui.tvFocus(row, 1f)
            // The first row gets a 14 dp top margin to set it apart from the title. Later rows sit
            // 4 dp apart.
            col.addView(row, LinearLayout.LayoutParams(-1, Ui.dp(act, 46f)).apply { topMargin = Ui.dp(act, if (i == 0) 14f else 4f) })
        }
        dialog.setContentView(ScrollView(act).apply { addView(col) })
        // The window background is transparent, so only the rounded drawable of `col` shows.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The width is 420 dp, capped at 92% of the screen width: on a 1000 px wide screen the cap
        // is 920 px. A height of -2 wraps the content, and the ScrollView scrolls long lists.
        dialog.window?.setLayout(Ui.dp(act, 420f).coerceAtMost((act.resources.displayMetrics.widthPixels * 0.92f).toInt()), -2)
    }

    fun show(): ChoiceDialog { dialog.show(); SoundFx.swoosh(); return this }

    companion object {
        /**
         * The tick plays before `onSelect` runs.
         */
        @JvmStatic
        fun select(owner: ChoiceDialog, value: Any) { SoundFx.tick(); owner.onSelect(value) }
    }
}

/** The rows of a [ChoiceDialog]: its values and the one chosen now. */
class ChoiceList(@JvmField val owner: ChoiceDialog, @JvmField val selected: Int, @JvmField val values: Array<Any>)
