/*
 * Draws a horizontal bar. The filled part has a left-to-right gradient up to the current value,
 * the rest is a flat background color, and thin divider lines are evenly spaced across it. Above
 * the bar there is either a labeled tick scale (need_scale), a pointer icon at the current value,
 * or nothing. The constructor zeroes the sizes of the parts that are not used, so onMeasure and
 * onDraw can add every part up the same way. Progress is set directly with setProgress or animated
 * over one second with setProgressAnime; both store the value and trigger a redraw.
 */
package com.dorritro.btmobile.lib.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dorritro.btmobile.lib.R;

public class MyScaleView extends View {

    /**
     * Value range and number of labeled intervals on the scale; progress is mapped linearly from
     * start..end onto the bar.
     */
    public int start = 0;
    public int end = 100;
    public int average = 5;
    public boolean needScale = false;

    public float viewHeight;
    public float scaleHeight;
    public float textSize;
    /**
     * Added to the track length when mapping progress, and set to zero when there is no scale.
     */
    public float strokeWidth = dpToPx(1);//画线宽度
    public float iconHeight = 0;
    public float iconWidth = 0;
    public float tickOffset = dpToPx(1.5F);    // 刻度与坐标的间距

    /**
     * Gradient start and end colors; the XML end_color default (0xFF3CDF5F) differs from this
     * initializer.
     */
    public int[] colors = {0xFFFF4639, 0xFFCDD513};
    /**
     * Fill of the unfilled part of the bar, drawn after the gradient shader is cleared.
     */
    public int backgroundColor = 0xFFFF4539;
    public Paint textPaint;

    /**
     * The constructor recomputes this as 5 * average, giving each labeled interval five tick
     * steps; setAverage leaves it as it is.
     */
    public int scaleCount = 20;//20分度，显示每5分度

    public Bitmap pointIcon;
    /**
     * Clamped to [start, end] only in the constructor; setProgress stores any value as given.
     */
    public float progress = 20;

    public int pointIconRes;

    /**
     * 进度条的画笔
     */
    public Paint barPaint;
    public Paint bgPaint;//背景细线

    /**
     * Number of equal segments the divider lines cut the bar into; 48 gives 47 lines.
     */
    public int maxScaleNumber = 48;
    /**
     * 进度条上方的间距
     */
    public float barHeightDef = dpToPx(3.8F);

    /**
     * Field initializers can call this because they run after View's constructor has stored the
     * context.
     */
    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    // 只有带 AttributeSet 的两参构造读取属性并创建画笔
    public MyScaleView(Context context) {
        this(context, null);
    }

    public MyScaleView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyScaleView);
        start = ta.getInt(R.styleable.MyScaleView_start, start);
        end = ta.getInt(R.styleable.MyScaleView_end, end);
        average = ta.getInt(R.styleable.MyScaleView_average, average);
        needScale = ta.getBoolean(R.styleable.MyScaleView_need_scale, needScale);
        viewHeight = ta.getDimension(R.styleable.MyScaleView_view_height, dpToPx(21.5F));
        scaleHeight = ta.getDimension(R.styleable.MyScaleView_scale_height, dpToPx(6.6F));
        textSize = ta.getDimension(R.styleable.MyScaleView_text_size, dpToPx(7.7F));
        backgroundColor = ta.getColor(R.styleable.MyScaleView_background_color, 0xFFFF4639);
        colors[0] = ta.getColor(R.styleable.MyScaleView_start_color, colors[0]);
        colors[1] = ta.getColor(R.styleable.MyScaleView_end_color, 0xFF3CDF5F);
        pointIconRes = ta.getResourceId(R.styleable.MyScaleView_point_icon, 999999);
        progress = ta.getFloat(R.styleable.MyScaleView_progress, 0);
        maxScaleNumber = ta.getInteger(R.styleable.MyScaleView_maxScale_number, 48);

        // Example: average 5 gives 25 tick steps, with a long tick at every fifth, one under each
        // of the 6 labels.
        scaleCount = 5 * average;
        barPaint = new Paint();
        barPaint.setColor(backgroundColor);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setAntiAlias(true);

        scalePaint = new Paint();
        scalePaint.setColor(getContext().getResources().getColor(R.color.scale_text));
        scalePaint.setStrokeWidth(strokeWidth);
        scalePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(getContext().getResources().getColor(R.color.scale_text));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        bgPaint = new Paint();
        bgPaint.setColor(getResources().getColor(R.color.scale_bg));
        bgPaint.setStrokeWidth(dpToPx(0.5F));
        bgPaint.setAntiAlias(true);

        // Icon sizes come from the decoded bitmap; when decoding yields null they stay 0 and no
        // pointer is drawn.
        pointIcon = BitmapFactory.decodeResource(getResources(), pointIconRes);
        if (pointIcon != null) {
            iconHeight = pointIcon.getHeight();
            iconWidth = pointIcon.getWidth();
        }
        // Without the scale, its text, ticks, spacing and stroke take no room, so they drop out of
        // the sums in onMeasure and onDraw.
        if (!needScale) {
            barHeightDef = 0;
            textSize = 0;
            scaleHeight = 0;
            strokeWidth = 0;
        }
        // The icon takes room only in pointer mode, that is, with no scale and a decoded bitmap.
        if (needScale || pointIcon == null) {
            iconHeight = 0;
            iconWidth = 0;
        }
        // With neither scale nor icon, the bar starts at the very top of the view.
        if (!needScale && pointIcon == null) {
            tickOffset = 0;
        }

        // Keeps the initial value inside the range so that the filled width stays within the
        // track.
        if (progress < start) {
            progress = start;
        }
        if (progress > end) {
            progress = end;
        }
        ta.recycle();


    }

    /**
     * defStyleAttr is ignored; styling comes only from attrs.
     */
    public MyScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The default content width of 144dp is used as is for UNSPECIFIED and with padding added
        // for AT_MOST.
        float width = (int) dpToPx(144);
        float height = viewHeight;
        if (widthMode == MeasureSpec.EXACTLY) {
            //match_parent , accurate
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //wrap_content
            if (needScale) {
                // Wrap-content width adds padding and, in scale mode, textSize, or in pointer mode
                // the icon width.
                width = getPaddingLeft() + width + textSize + getPaddingRight();
            } else if (pointIcon == null) {
                width = getPaddingLeft() + width + getPaddingRight();
            } else {
                width = getPaddingLeft() + width + iconWidth + getPaddingRight();
            }
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            //match_parent , accurate
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //wrap_content
            if (needScale) {
                // Example with the scale, XML defaults and no padding: 7.7 + 21.5 + 1.5 + 3.8 +
                // 6.6 = 41.1dp tall.
                height = getPaddingTop() + textSize + height + tickOffset + barHeightDef + scaleHeight + getPaddingBottom();
            } else if (pointIcon != null) {
                height = getPaddingTop() + height + barHeightDef + iconHeight + getPaddingBottom();
            } else {
                height = getPaddingTop() + height + getPaddingBottom();
            }
        }

        setMeasuredDimension((int) width, (int) height);

    }


    public Paint scalePaint;

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Left margin where the track starts, two thirds of textSize; for example, 7.7dp text
        // gives about 5.1dp, and without the scale it is 0.
        float spaceText = textSize / 3 * 2;//左侧留白，文字大小的三分之二

        if (needScale) {
            //计算每个刻度的位置
            for (int i = 0; i <= average; i++) {
                canvas.save();
                float top = textSize;
                // Uses integer division: start 0, end 100, average 5 gives labels 0, 20, 40, 60,
                // 80, 100. A range that average doesn't divide loses the remainder, e.g. 0..10
                // over 3 gives 0, 3, 6, 9.
                String scaletext = start + (end - start) / average * i + "";
                // Labels spread over the width minus 2 * textSize, each centered on its x because
                // textPaint is center-aligned.
                float startX = spaceText + (getWidth() - textSize * 2) / average * i;
                canvas.drawText(scaletext, startX, top, textPaint);// 绘制刻度值
            }
            for (int i = 0; i <= scaleCount; i++) {
                canvas.save();
                float top = textSize + tickOffset;
                float startX = spaceText
                        + (getWidth() - textSize * 2) / scaleCount * i;
                float stopX = spaceText
                        + (getWidth() - textSize * 2) / scaleCount * i;
                float stopY = textSize + tickOffset + scaleHeight;

                // Ticks run from just under the labels down to scaleHeight below that; short ticks
                // start 3.3dp lower.
                if (i % 5 == 0) {// 长线刻度
                    canvas.drawLine(startX, top, stopX, stopY, scalePaint);// 绘制刻度
                } else {// 短线刻度
                    canvas.drawLine(startX, top + dpToPx(3.3F), stopX, stopY, scalePaint);// 绘制刻度
                }
            }//End For Scale
        }

        // The pointer's left edge uses the same mapping as the fill, so the icon's middle lines up
        // with the fill's right end.
        if (pointIcon != null && !needScale) {
            //画游标
            canvas.drawBitmap(
                    pointIcon,
                    spaceText + (progress - start) / (end - start) * (getWidth() - iconWidth - textSize * 2 + strokeWidth),
                    0,
                    null);
        }

        LinearGradient linearGradientPointRate;
        float pointRate;

        // The gradient spans the whole view width, so the color at the fill's end depends on how
        // far the fill reaches.
        linearGradientPointRate = new LinearGradient(0, 0, getWidth(), viewHeight, colors, null, Shader.TileMode.CLAMP);
        barPaint.setShader(linearGradientPointRate);
        // Example: start 0, end 100, progress 25 on a 400px track (width minus icon width and 2 *
        // textSize, plus strokeWidth) gives 100px filled.
        pointRate = (progress - start) / (end - start) * (getWidth() - iconWidth - textSize * 2 + strokeWidth);

        // 画内部进度条
        canvas.drawRect(iconWidth / 2.0f + spaceText,//区域位置
                iconHeight + textSize + tickOffset + scaleHeight + barHeightDef,//区域位置
                pointRate + (spaceText + iconWidth / 2.0f), //区域位置
                iconHeight + textSize + tickOffset + scaleHeight + barHeightDef + viewHeight, barPaint);//画进度条
        pointRate = (progress - start) / (end - start) * (getWidth() - iconWidth - textSize * 2 + strokeWidth);

        // With the shader cleared, the rest of the track, from the fill's end to the track's far
        // end, is drawn in plain backgroundColor.
        barPaint.setShader(null);
        // 画外部的背景进度条
        canvas.drawRect(iconWidth / 2.0f + spaceText + pointRate,
                iconHeight + textSize + tickOffset + scaleHeight + barHeightDef,
                getWidth() - iconWidth - textSize * 2 + strokeWidth + (spaceText + iconWidth / 2.0f),
                iconHeight + textSize + tickOffset + scaleHeight + barHeightDef + viewHeight, barPaint);//画进度条

        //画背景分隔细线
        for (int i = 1; i < maxScaleNumber; i++) {
            canvas.save();
            float itemTop = iconHeight + textSize + tickOffset + scaleHeight + barHeightDef;
            float itemBottom = iconHeight + textSize + tickOffset + scaleHeight + barHeightDef + viewHeight;

            // 画内部的用于区分的背景细线
            canvas.drawLine((getWidth() - iconWidth - textSize * 2) * i / maxScaleNumber
                            + (spaceText + iconWidth / 2.0f),
                    itemTop,
                    (getWidth() - iconWidth - textSize * 2) / maxScaleNumber * i + (spaceText + iconWidth / 2.0f),
                    itemBottom, bgPaint);
        }
    }

    /**
     * Animates from the current progress to target over 1000 ms, cancelling any running animation
     * first so that two animations never update progress at the same time.
     */
    public synchronized void setProgressAnime(float target) {

        if (progressAnimator == null) {
            progressAnimator = new ValueAnimator();
        }
        progressAnimator.cancel();

        // The value 999999 means animate back to start.
        if (target == 999999) {//直接前往start值
            target = start;
        }

        // Only the upper bound is clamped here; targets below start pass through unchanged.
        if (target > end) {
            target = end;
        }

        progressAnimator = ValueAnimator.ofFloat(getProgress(), target);
        progressAnimator.setRepeatCount(0);
        progressAnimator.setDuration(1000);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rate = (float) animation.getAnimatedValue();
                setProgress(rate);
            }
        });
        progressAnimator.start();


    }

    public ValueAnimator progressAnimator;


    /**
     * No clamping; postInvalidate allows calls from the animator or from any other thread.
     */
    public synchronized void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    public float getProgress() {
        return this.progress;
    }

    /**
     * These setters only redraw and don't request a layout, so a size change doesn't alter the
     * measured size until the next layout pass.
     */
    public void setStart(int start) {
        this.start = start;
        invalidate();
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
        invalidate();
    }

    public int getAverage() {
        return average;
    }

    public void setAverage(int average) {
        this.average = average;
        invalidate();
    }

    public int getStart() {
        return start;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public void setScaleHeight(int scaleHeight) {
        this.scaleHeight = scaleHeight;
        invalidate();
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
        invalidate();
    }

    /**
     * The array is kept by reference, and the LinearGradient in onDraw needs at least two colors
     * in it.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

}
