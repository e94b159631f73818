/*
 * Draws an animated circular gauge: a reading shown as large digits with a V suffix, optional
 * level text chosen from a score, three concentric arcs whose sweep follows the value, a fixed
 * start arrow and a moving outer arrow. setCurrentCount clamps a new value and starts two
 * animators, one moving currentCount over 1.5 s and one moving pointerCount over 2 s; their update
 * callbacks call invalidate so that onDraw repaints from those fields. onMeasure must run before
 * onDraw, because it sets the size, radii, bounding rectangles and paint styles that drawing
 * reads. Rings and arrows are centred on (width/2, width/2), while text is centred on (width/2,
 * height/2).
 */
package com.dorritro.btmobile.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.dorritro.btmobile.ui.R;

public class DialView extends View {
    public int width;
    public int height;
    /**
     * Read from the dial_max and dial_min attributes, with defaults of 100 and 0. onDraw divides
     * by maxCount - minCount, so the two must differ for the arc fractions to be finite.
     */
    public float minCount, maxCount;
    public float outerRadius;
    public float innerRadius;
    public float middleRadius;
    public float outerAnnulusWidth; // Arc粗细
    public float innerAnnulusWidth;
    public float middleAnnulusWidth;
    public Paint ringPaint, outerRingPaint;
    public Paint arrowPaint, dotPaint;
    public Paint textPaint;
    public RectF outerRect;
    public RectF middleRect;
    public RectF innerRect;
    public float currentCount;
    public int integerPart, decimalDigit;
    //圆环渐变颜色
    public final int[] ringColors = {0xFF00FF00, 0xFF00FF00, 0xFFFF0000, 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00};
    /**
     * Stops for the six ringColors, paired by index and rising from 0.12 to 1.0. SweepGradient
     * reads them as fractions of a full turn, clockwise from the 3 o'clock direction, so 0.25 is
     * straight down.
     */
    public float[] ringPositions = new float[]{0.12f, 0.24f, 0.25f, 0.35f, 0.75f, 1.0f};
    //指针相对外环的偏移
    public int primaryArrowOffset = -dpToPx(16);
    public int secondaryArrowOffset = dpToPx(18);
    //半径与半宽的比例
    public float outerRadiusRatio;
    public float innerRadiusRatio;
    //当前值
    public float targetCount;
    public float previousCount;
    //当前级别
    public String currentLevel;
    // 动画
    public ValueAnimator countAnimator, pointerAnimator;
    //文字垂直偏移
    public float textOffsetY;
    public String[] valueParts;
    public String valueText;
    /**
     * Drives the outer arc and the moving arrow. It trails currentCount because pointerAnimator
     * runs for 2 s instead of 1.5 s.
     */
    public float pointerCount;
    /**
     * True only between the start and end of countAnimator. While it is true, pointerAnimator
     * leaves repainting to countAnimator's invalidate calls.
     */
    public boolean animating = false;
    // {"随便用", "走", "小心咯", "快停车"};
    public static final String[] LEVEL_LABELS = {
            "\u968f\u4fbf\u7528", "\u8d70", "\u5c0f\u5fc3\u54af", "\u5feb\u505c\u8f66"
    };

    public int score;

    public DialView(Context context) {
        this(context, null);
    }

    public DialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DialView);
        maxCount = array.getInteger(R.styleable.DialView_dial_max, 100);
        minCount = array.getInteger(R.styleable.DialView_dial_min, 0);

        outerRadiusRatio = array.getFloat(R.styleable.DialView_dial_out_radius, 0.7f);
        innerRadiusRatio = array.getFloat(R.styleable.DialView_dial_in_radius, 0.3f);
        outerAnnulusWidth = array.getDimension(R.styleable.DialView_dial_out_annulus_width, SizeUtils.dp2px(18f));
        innerAnnulusWidth = array.getDimension(R.styleable.DialView_dial_in_annulus_width, SizeUtils.dp2px(8f));

        array.recycle();

        // The floor of 2.001 above minCount matches the one setCurrentCount clamps to, and the
        // call below animates from this value to itself, so both counts start there. With the
        // default range this is 2.001, which onDraw shows as the fixed 0.0V text.
        currentCount = minCount + 2.001f;

        outerRingPaint = new Paint();
        ringPaint = new Paint();
        arrowPaint = new Paint();
        dotPaint = new Paint();
        textPaint = new Paint();
        setCurrentCount(currentCount);
    }

    public float getCurrentCount() {
        return currentCount;
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * Sets currentCount directly, without animation or invalidate, and can leave it below the
     * 2.001 floor that setCurrentCount keeps; the next setCurrentCount animates from this value.
     */
    public void setMinCount(float minCount) {
        this.minCount = minCount;
        this.currentCount = minCount;
    }

    /**
     * Picks a label by falling thresholds: 80 and up gives LEVEL_LABELS[0], 60 to 79 gives index
     * 1, 20 to 59 gives index 2, and anything lower, negatives included, gives index 3. For
     * example, a score of 75 gives index 1. invalidate repaints so the label appears even when no
     * animation is running.
     */
    public void setScore(int score) {
        this.score = score;
        if (score >= 80) {
            this.currentLevel = LEVEL_LABELS[0];
        } else if (score >= 60) {
            this.currentLevel = LEVEL_LABELS[1];
        } else if (score >= 20) {
            this.currentLevel = LEVEL_LABELS[2];
        } else {
            this.currentLevel = LEVEL_LABELS[3];
        }
        invalidate();
    }

    public int getScore() {
        return score;
    }

    public float getMaxCount() {
        return maxCount;
    }

    public void setCrrentLevel(String currentLevel) {
        this.currentLevel = currentLevel;
    }

    public String getCrrentLevel() {
        return currentLevel;
    }

    /**
     * Clamps the request to [minCount + 2.001, maxCount] and records it as targetCount; with the
     * default range, 150 becomes 100 and 1 becomes 2.001. Both new animators start from whatever
     * currentCount holds now, so a call made mid-animation continues from the digits on screen,
     * and pointerCount jumps to that value even if it was lagging behind.
     */
    public void setCurrentCount(float currentCount) {
        this.previousCount = this.currentCount;
        if (currentCount > maxCount)
            currentCount = maxCount;
        else if (currentCount < minCount + 2.001f)
            currentCount = minCount + 2.001f;
        this.targetCount = currentCount;

        // Runs for 1.5 s with deceleration. Each frame writes the animated float into currentCount
        // and calls invalidate, and the listener keeps animating true for the whole run.
        countAnimator = new ValueAnimator();
        countAnimator.setDuration(1500);
        countAnimator.setFloatValues(previousCount, currentCount);
        countAnimator.setInterpolator(new DecelerateInterpolator());
        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                DialView.this.currentCount = (Float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        countAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                animating = false;
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                animating = true;
            }
        });

        if (!countAnimator.isRunning()) {
            countAnimator.start();
        }

        // Runs for 2 s, also decelerating, so the outer arc and the moving arrow settle after the
        // digits. In the final 0.5 s, once countAnimator has ended, these updates are the only
        // source of invalidate calls.
        pointerAnimator = new ValueAnimator();
        pointerAnimator.setDuration(2000);
        pointerAnimator.setFloatValues(previousCount, currentCount);
        pointerAnimator.setInterpolator(new DecelerateInterpolator());
        pointerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                pointerCount = (Float) valueAnimator.getAnimatedValue();
                if (!animating) {
                    invalidate();
                }
            }
        });
        pointerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
            }
        });

        if (!pointerAnimator.isRunning()) {
            pointerAnimator.start();
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels running animators on detach so their callbacks stop writing fields and
        // invalidating this view.
        if (countAnimator != null && countAnimator.isRunning())
            countAnimator.cancel();
        if (pointerAnimator != null && pointerAnimator.isRunning())
            pointerAnimator.cancel();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 百分比
        float sweepPercentage = (currentCount - minCount) / (maxCount - minCount);
        // Maps pointerCount to 0..1 in the same way as sweepPercentage above; with range 0 to 100,
        // a count of 50 gives 0.5. This fraction drives the outer arc and the moving arrow, while
        // sweepPercentage drives the inner two arcs and the separator line.
        float pointerPersentage = (pointerCount - minCount) / (maxCount - minCount);
        outerRingPaint.setColor(Color.WHITE);
        // Half of ascent plus descent shifts the baseline so the text sits centred on height/2. It
        // is measured at whatever size the paint last held: 50 px from onMeasure on the first
        // frame, and the 16 sp set below on later frames.
        float textMetricsY = textPaint.ascent();
        textMetricsY += textPaint.descent();
        textOffsetY = Math.abs(textMetricsY) / 2;
        // At or below 8.001, fixed 0.0V text is drawn instead of the value; this covers the 2.001
        // floor of the default range.
        if (currentCount <= 8.001f) {
            textPaint.setTextSize(SizeUtils.sp2px(32));
            textPaint.setTextAlign(Paint.Align.RIGHT);
            // 绘制：当前数值的个位数
            canvas.drawText("0", width / 2 + 12, height / 2 + textOffsetY, textPaint);
            //绘制：小数点以及小数点后第一位数
            textPaint.setTextSize(SizeUtils.sp2px(16));
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(".0V", width / 2 + 12, height / 2 + textOffsetY, textPaint);
        } else {

            // Takes the first digit after the decimal point of String.valueOf, truncating rather
            // than rounding: 12.57f gives 12 and .5V, and 12.99f gives 12 and .9V.
            integerPart = (int) currentCount;
            valueText = String.valueOf(currentCount);
            valueParts = valueText.split("\\.");

            // If the string has no dot, as with NaN, the index access throws and the digit falls
            // back to 0.
            try {
                decimalDigit = Integer.parseInt(String.valueOf(valueParts[1].charAt(0)));
            } catch (Exception ex) {
                decimalDigit = 0;
            }

            // The whole part is right-aligned and the tenths left-aligned at the same x, width/2 +
            // 12, so they meet there with the larger digits on the left.
            textPaint.setTextSize(SizeUtils.sp2px(32));
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(integerPart + "", width / 2 + 12, height / 2 + textOffsetY, textPaint);

            textPaint.setTextSize(SizeUtils.sp2px(16));
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("." + decimalDigit + "" + "V", width / 2 + 12, height / 2 + textOffsetY, textPaint);

        }
        // The level label from setScore, centred under the digits.
        if (currentLevel != null) {
            // Drawn with the paint's last size, the 16 sp of the tenths, and centred 24 sp below
            // the digits' baseline.
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(currentLevel, width / 2, height / 2 + textOffsetY + SizeUtils.sp2px(24), textPaint);
        }

        // 绘制圆环
        // SweepGradient 用于颜色过渡等 渐变设置
        SweepGradient ringShader = new SweepGradient(width / 2, width / 2, ringColors, ringPositions);
        // The gradient colours only the outer arc, because ringPaint is given plain colours.
        outerRingPaint.setShader(ringShader);
        ringPaint.setStrokeWidth(middleAnnulusWidth);
        ringPaint.setColor(ContextCompat.getColor(getContext(), R.color.ui_dial_circle));
        // Each arc starts at 150 degrees and sweeps 360 * fraction - 60, so it ends at 90 + 360 *
        // fraction. At 0.5 the sweep is 120 and the arc ends at 270, straight up. The middle
        // stroke, outerRadius - innerRadius wide, fills the band between the inner and outer
        // radii.
        canvas.drawArc(middleRect, 150, 360 * sweepPercentage - 60, false, ringPaint);

        ringPaint.setStrokeWidth(innerAnnulusWidth);
        ringPaint.setColor(ContextCompat.getColor(getContext(), R.color.ui_dial_circle2));
        canvas.drawArc(innerRect, 150, 360 * sweepPercentage - 60, false, ringPaint);
        // Uses pointerPersentage, so the outer arc grows with the moving arrow rather than with
        // the digits.
        canvas.drawArc(outerRect, 150, 360 * pointerPersentage - 60, false, outerRingPaint);

        //绘制为当前值新建的分界遮罩的线
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(dpToPx(2));
        // The separator lies on the arcs' end angle, 90 + 360 * sweepPercentage degrees, converted
        // to radians. It runs from the inner edge of the inner ring out to outerRadius +
        // outerAnnulusWidth.
        float currentCountLineStartLocationX = (float) ((width / 2 + (innerRadius - innerAnnulusWidth / 2) * Math.cos((360 * sweepPercentage + 90) * 3.14f / 180)));
        float currentCountLineStartLocationY = (float) ((width / 2 + (innerRadius - innerAnnulusWidth / 2) * Math.sin((360 * sweepPercentage + 90) * 3.14f / 180)));
        float currentCountLineEndLocationX = (float) ((width / 2 + (outerRadius + outerAnnulusWidth) * Math.cos((360 * sweepPercentage + 90) * 3.14f / 180)));
        float currentCountLineEndLocationY = (float) ((width / 2 + (outerRadius + outerAnnulusWidth) * Math.sin((360 * sweepPercentage + 90) * 3.14f / 180)));
        canvas.drawLine(currentCountLineStartLocationX, currentCountLineStartLocationY, currentCountLineEndLocationX, currentCountLineEndLocationY, ringPaint);

        float arrowWidthHalf = dpToPx(8);

        // 绘制指针
        arrowPaint.setColor(ContextCompat.getColor(getContext(), R.color.ui_dial_arrow));
        canvas.save();
        Path path = new Path();
        // Rotating by 60 degrees moves a point drawn straight below the centre, at 90 degrees, to
        // 150, the start angle of every arc. The apex of this arrow faces outward, toward the
        // rings.
        canvas.rotate(60, width / 2, width / 2);
        path.moveTo(width / 2, width / 2 + outerRadius + primaryArrowOffset);
        path.rLineTo(-arrowWidthHalf, -2 * arrowWidthHalf);
        path.rLineTo(2 * arrowWidthHalf, 0);
        path.close();
        canvas.drawPath(path, arrowPaint);
        canvas.restore();
        //绘制指引圆点
        canvas.save();
        // Puts the dot at 150 degrees, two thirds of the way from the arrow's apex to its base;
        // dotPaint's DST_OUT mode clears those pixels, leaving a hole in the arrow.
        float reduceLocationX = (float) ((width / 2 + (outerRadius + primaryArrowOffset - 2 * (2 * arrowWidthHalf) / 3) * Math.cos((150) * 3.14f / 180)));
        float reduceLocationY = (float) ((width / 2 + (outerRadius + primaryArrowOffset - 2 * (2 * arrowWidthHalf) / 3) * Math.sin((150) * 3.14f / 180)));
        // 画圆点
        canvas.drawCircle(reduceLocationX, reduceLocationY, dpToPx(3), dotPaint);
        canvas.restore();

        arrowPaint.setColor(ContextCompat.getColor(getContext(), R.color.ui_dial_circle2));
        canvas.save();

        Path secondaryArrowPath = new Path();
        // Rotating by 360 * pointerPersentage puts this arrow at 90 + 360 * fraction, the same
        // angle at which the outer arc ends. Its apex faces inward, toward the ring.
        canvas.rotate(360 * pointerPersentage, width / 2, width / 2);
        secondaryArrowPath.moveTo(width / 2, width / 2 + outerRadius + secondaryArrowOffset);
        secondaryArrowPath.rLineTo(-arrowWidthHalf, 2 * arrowWidthHalf);
        secondaryArrowPath.rLineTo(2 * arrowWidthHalf, 0);
        secondaryArrowPath.close();
        canvas.drawPath(secondaryArrowPath, arrowPaint);
        canvas.restore();
        //绘制指引圆点
        canvas.save();
        // Cuts the same kind of hole, two thirds of the way out from this arrow's apex, at the
        // rotated angle.
        float secondaryReduceLocationX = (float) ((width / 2 + (outerRadius + secondaryArrowOffset + 2 * (2 * arrowWidthHalf) / 3) * Math.cos((360 * pointerPersentage + 90) * 3.14f / 180)));
        float secondaryReduceLocationY = (float) ((width / 2 + (outerRadius + secondaryArrowOffset + 2 * (2 * arrowWidthHalf) / 3) * Math.sin((360 * pointerPersentage + 90) * 3.14f / 180)));
        // 画圆点
        canvas.drawCircle(secondaryReduceLocationX, secondaryReduceLocationY, dpToPx(3), dotPaint);
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Width follows the parent's size in EXACTLY and AT_MOST modes and is 0 when unspecified.
        // Height is the given size only in EXACTLY mode and 15 dp otherwise.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = widthSize;
        } else {
            width = 0;
        }
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            height = dpToPx(15);
        } else {
            height = heightSize;
        }
        setMeasuredDimension(width, height);

        // Multiplies half the width, found by integer division, by each ratio. At width 600 with
        // the defaults, this gives outer 210, inner 90, middle 150 and middleAnnulusWidth 120, so
        // the middle stroke spans 90 to 210.
        outerRadius = (width / 2) * outerRadiusRatio;
        innerRadius = (width / 2) * innerRadiusRatio;
        middleRadius = ((outerRadius + innerRadius) / 2.0f);
        middleAnnulusWidth = (int) (outerRadius - innerRadius);

        outerRect = new RectF(width / 2 - outerRadius, width / 2 - outerRadius,
                width / 2 + outerRadius,
                width / 2 + outerRadius);
        middleRect = new RectF(width / 2 - middleRadius, width / 2 - middleRadius,
                width / 2 + middleRadius,
                width / 2 + middleRadius);
        innerRect = new RectF(width / 2 - innerRadius, width / 2 - innerRadius,
                width / 2 + innerRadius,
                width / 2 + innerRadius);

        //设置外环画笔
        outerRingPaint.setAntiAlias(true);
        outerRingPaint.setStrokeWidth(outerAnnulusWidth);
        outerRingPaint.setStyle(Paint.Style.STROKE);
        outerRingPaint.setStrokeCap(Paint.Cap.BUTT);
        outerRingPaint.setColor(Color.TRANSPARENT);
        //设置中环画笔
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(middleAnnulusWidth);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.BUTT);
        ringPaint.setColor(Color.TRANSPARENT);
        //绘制指针
        arrowPaint.setAntiAlias(true);
        arrowPaint.setStrokeWidth(4);
        //设置去掉指针中间空出来的原点
        dotPaint.setAntiAlias(true);
        // DST_OUT removes destination pixels wherever the dot is drawn, so only its coverage
        // matters, not its colour.
        dotPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // 数值文字画笔
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(3);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(50);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.ui_dial_txt));

    }

    /**
     * Converts dp to whole pixels by density, rounding to the nearest value with halves away from
     * zero, because a signed 0.5 is added before a cast that truncates toward zero. At density
     * 1.5, 3 dp (4.5) becomes 5 and -3 dp (-4.5) becomes -5.
     */
    public final int dpToPx(float dp) {
        return (int) ((dp >= 0 ? 1 : -1) * 0.5f + getContext().getResources().getDisplayMetrics().density * dp);
    }

}
