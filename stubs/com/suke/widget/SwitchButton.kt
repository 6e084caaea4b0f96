// Stand-in for the SwitchButton widget library (com.suke.widget): a plain on/off switch view.
package com.suke.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class SwitchButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(view: SwitchButton, isChecked: Boolean)
    }

    private var checked = false
    private var listener: OnCheckedChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    init {
        isClickable = true
        isFocusable = true
    }

    /** Setting it to a new state redraws the switch and tells the listener. */
    var isChecked: Boolean
        get() = checked
        @JvmName("setCheckedProperty") set(value) = setChecked(value)

    fun setChecked(checked: Boolean) {
        if (this.checked == checked) return
        this.checked = checked
        invalidate()
        listener?.onCheckedChanged(this, checked)
    }

    fun toggle() = setChecked(!checked)

    fun setOnCheckedChangeListener(l: OnCheckedChangeListener?) {
        listener = l
    }

    /** A click toggles the state first, then the ordinary OnClickListener runs. */
    override fun performClick(): Boolean {
        toggle()
        return super.performClick()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension(
            resolveSize((51 * density).toInt(), widthMeasureSpec),
            resolveSize((31 * density).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val w = width - paddingLeft - paddingRight
        val h = height - paddingTop - paddingBottom
        if (w <= 0 || h <= 0) return
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val radius = h / 2f
        // Track: green when on, dark grey when off.
        paint.color = if (checked) Color.rgb(76, 217, 100) else Color.rgb(72, 72, 74)
        rect.set(left, top, left + w, top + h)
        canvas.drawRoundRect(rect, radius, radius, paint)
        // Knob: a white circle at the right end when on, the left end when off.
        val inset = h * 0.07f
        val knobRadius = radius - inset
        val cx = if (checked) left + w - radius else left + radius
        paint.color = Color.WHITE
        canvas.drawCircle(cx, top + radius, knobRadius, paint)
    }
}
