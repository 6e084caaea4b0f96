// Stand-in for the IOSProgressHUD progress library: a small dialog with a progress bar and a label.
package com.example.iosprogressbarforandroid

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class IOSProgressHUD private constructor(context: Context) {

    enum class Style { PIE_DETERMINATE }

    private val dialog = Dialog(context)
    private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private val label = TextView(context)

    init {
        val density = context.resources.displayMetrics.density
        val pad = (16 * density).toInt()
        label.setTextColor(Color.WHITE)
        label.gravity = Gravity.CENTER
        label.setPadding(0, pad / 2, 0, 0)
        val box = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply {
                setColor(Color.argb(204, 0, 0, 0))
                cornerRadius = 10 * density
            }
            addView(bar, LinearLayout.LayoutParams((120 * density).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(label, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(box)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        bar.max = 100
    }

    // One look only: a bar that fills up
    fun setStyle(style: Style) = this

    fun setLabel(text: String): IOSProgressHUD {
        label.text = text
        return this
    }

    fun setMaxProgress(max: Int): IOSProgressHUD {
        bar.max = max
        return this
    }

    fun show(): IOSProgressHUD {
        if (!dialog.isShowing) dialog.show()
        return this
    }

    fun dismiss() {
        if (dialog.isShowing) dialog.dismiss()
    }

    /** Moves the bar; reaching the maximum closes the HUD. */
    fun setProgress(progress: Int) {
        bar.progress = progress
        if (progress >= bar.max) dismiss()
    }

    companion object {
        @JvmStatic
        fun create(context: Context) = IOSProgressHUD(context)
    }
}
