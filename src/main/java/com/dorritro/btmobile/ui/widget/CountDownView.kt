/*
 * Draws a ring that empties as sweepAngle grows from 0 to 360, with optional text at its centre.
 * Colours, ring width, text size, text and a time value come from XML attributes in the
 * constructor. onLayout computes the arc bounds that onDraw needs, so drawing relies on layout
 * having run first. sweepAngle and countDownListener are public: the animator update listener
 * writes the angle and the end listener reads the listener.
 */
package com.dorritro.btmobile.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.dorritro.btmobile.ui.R

/**
 * Summary: 自定义view实现进度条
 */
open class CountDownView : View {
    private var viewWidth = 0
    private var viewHeight = 0
    private lateinit var arcBounds: RectF
    var sweepAngle = 0f
    lateinit var animator: ValueAnimator
    var countDownListener: OnCountDownListener? = null
    var ringColor = 0
    var ringWidth = 0
    var progressTextSize = 0
    var progressTextColor = 0

    //圆环中心文本
    private var progressText: String? = null
    var countDownTime = 0
    private lateinit var paint: Paint

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        // context must be non-null here. Unset attributes fall back to colorAccent, a 40 px ring,
        // 20 px text and a time of 60.
        val typedArray = context!!.obtainStyledAttributes(attrs, R.styleable.CountDownView)
        ringColor =
            typedArray.getColor(R.styleable.CountDownView_ringColor, context.resources.getColor(R.color.colorAccent))
        ringWidth = typedArray.getDimensionPixelSize(R.styleable.CountDownView_ringWidth, 40)
        progressTextSize =
            typedArray.getDimensionPixelSize(R.styleable.CountDownView_progressTextSize, 20)
        progressTextColor =
            typedArray.getColor(R.styleable.CountDownView_progressTextColor, context.resources.getColor(R.color.colorAccent))
        countDownTime = typedArray.getInteger(R.styleable.CountDownView_countdownTime, 60)
        progressText = typedArray.getString(R.styleable.CountDownView_progressText)
        typedArray.recycle()
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.isAntiAlias = true
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas) //画圆
        paint.color = ringColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = ringWidth.toFloat()
        // Starts at the top (-90) with a sweep of sweepAngle - 360. At 0 this is a full ring drawn
        // counter-clockwise, at 90 three quarters remain, and at 360 nothing is drawn.
        canvas.drawArc(arcBounds, -90f, sweepAngle - 360, false, paint)

        //画 中心文本显示的剩余时间
        val textPaint = Paint()
        textPaint.isAntiAlias = true
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = progressTextSize.toFloat()
        textPaint.color = progressTextColor
        val fontMetricsInt = textPaint.fontMetricsInt
        // Subtracting the mean of the font's top and bottom metrics from the arc's centre line
        // puts the middle of the text on that line.
        val y =
            ((arcBounds.bottom + arcBounds.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2f).toInt() //计算y轴偏移量，使文字处于垂直居中位置
        val x = arcBounds.centerX()
        canvas.drawText(progressText ?: "", x, y.toFloat(), textPaint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        viewWidth = measuredWidth
        viewHeight = measuredHeight
        // Inset by half the stroke so the stroke, centred on the path, stays inside the view. For
        // example, a 200 px width with a 40 px ring gives 20 to 180.
        arcBounds = RectF(
            ringWidth / 2 + 0.toFloat(),  //居中
            ringWidth / 2 + 0.toFloat(),
            (viewWidth - ringWidth / 2).toFloat(),
            (viewHeight - ringWidth / 2).toFloat()
        )
    }

    /**
     * Stores the value and requests a redraw; onDraw does not read it.
     */
    fun setCountdownTime(countdownTime: Int) {
        this.countDownTime = countdownTime
        invalidate()
    }

    fun setOnCountDownListener(countDownListener: OnCountDownListener?) {
        this.countDownListener = countDownListener
    }

    interface OnCountDownListener
}
