/*
 * Holds the size and current value of a gauge and drives the drawing through abstract hooks.
 * onSizeChanged stores the size and calls layoutArc, which passes square arc bounds to the
 * subclass. onDraw then calls the four draw hooks in order with the fixed angles and the value.
 * setProgress either sets the value at once or animates it, redrawing on every step.
 */
package com.dorritro.btmobile.ui.widget.dashboard

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

/**
 * A gauge of 0..100 on an open arc of 240 degrees from 150 (the gap at the bottom), square, as wide
 * as its parent allows. Subclasses draw the track, the progress, the value and the icons.
 */
abstract class BaseDashboardView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    View(context, attrs, defStyleAttr) {

    @JvmField var viewWidth = 0
    @JvmField var viewHeight = 0
    @JvmField var radius = 0f
    /** Inset of the arc from the view's edge. */
    @JvmField var padding = dp2px(15f).toFloat()
    @JvmField val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = sp2px(36f)
    }
    private var value = 0

    /**
     * Calls the subclass's initPaints from the base constructor, after padding and valuePaint have
     * been set.
     */
    init {
        initPaints()
    }

    abstract fun initPaints()
    abstract fun setArcBounds(left: Float, top: Float, right: Float, bottom: Float)
    abstract fun drawArc(canvas: Canvas, startAngle: Float, swipeAngle: Float)
    abstract fun drawProgressArc(canvas: Canvas, startAngle: Float, swipeAngle: Float)
    abstract fun drawValueText(canvas: Canvas, curValue: Int, unit: String, descriptor: String)
    abstract fun drawIcon(canvas: Canvas, curValue: Int, unit: String, descriptor: String)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Height follows the width unless the height spec forces another size, which keeps the
        // view square.
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        viewWidth = w
        viewHeight = h
        radius = w / 2f
        layoutArc()
    }

    fun layoutArc() {
        // Every edge is taken from viewWidth, so the arc's box stays square even when the view is
        // taller than wide.
        setArcBounds(padding, padding, viewWidth - padding, viewWidth - padding)
    }

    override fun onDraw(canvas: Canvas) {
        drawArc(canvas, 150f, 240f)
        // The sweep grows with the value: 50 gives 120 degrees and 100 gives the full 240.
        drawProgressArc(canvas, 150f, 240f * value / 100)
        drawValueText(canvas, value, "", "")
        drawIcon(canvas, value, "", "")
    }

    /**
     * Shows value (0..100); isShow animates to it over one second, from 0 if reset, else from the
     * value shown.
     */
    fun setProgress(value: Int, isShow: Boolean, reset: Boolean) {
        if (!isShow) {
            this.value = value
            invalidate()
            return
        }
        // With 40 shown, asking for 70 animates from 40 to 70, or from 0 to 70 when reset is true.
        val animator = ValueAnimator.ofInt(if (reset) 0 else this.value, value)
        animator.duration = 1000
        animator.addUpdateListener {
            this.value = it.animatedValue as Int
            invalidate()
        }
        animator.start()
    }

    fun setValue(value: Int, isShow: Boolean, reset: Boolean) = setProgress(value, isShow, reset)

    /**
     * Scales by the display density and truncates to a whole pixel.
     */
    fun dp2px(dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()

    fun sp2px(sp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)
}
