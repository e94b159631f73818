/*
 * Draws a circular gauge: a background track, a progress arc in currentColor capped by a two-layer
 * dot at its end, the current value as a number, and a centre icon. The drawing methods are
 * overrides, while radius, padding, viewWidth, viewHeight and valuePaint come from
 * BaseDashboardView. initPaints has to run before any draw method, since it creates arcPaint,
 * dotPaint and tangentPos. setArcBounds has to run before either arc method, since both draw
 * inside arcBounds. currentColor is shared by the progress arc, the dot centre and the value text,
 * so one setter recolours all three.
 */
package com.dorritro.btmobile.ui.widget.dashboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.dorritro.btmobile.ui.R;

public class DashboardSystemView extends BaseDashboardView {
    /**
     * White at alpha 200 and at alpha 100 out of 255; initPaints gives the brighter one to
     * shadowPaint and the dimmer one to glowPaint.
     */
    public static final int BRIGHT_COLOR;
    public static final int DIM_COLOR;

    public int arcColor; // 扇形颜色
    public Paint arcPaint; // 扇形画笔

    public RectF arcBounds; // 表盘边框
    public Bitmap iconBitmap; // 中间图标

    public int currentColor; // 扇形当前颜色
    public Paint textPaint; // 文字画笔
    public Paint textHighlightPaint; // 白色文字画笔
    public Paint dotPaint; // 小圆点
    public Paint shadowPaint; // 2dp 描边画笔
    public Paint glowPaint; // 0.5dp 描边画笔

    public float dotRadius; // 小圆点半径
    public float[] tangentPos; // 进度弧末端坐标

    public int centerIconRes;

    static {
        BRIGHT_COLOR = Color.argb(200, 255, 255, 255);
        DIM_COLOR = Color.argb(100, 255, 255, 255);
    }

    public DashboardSystemView(Context context) {
        this(context, null);
    }

    public DashboardSystemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardSystemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Falls back to the power icon when the layout sets no dash_center_icon; the TypedArray is
        // recycled right after reading, as Android requires, so it must not be read afterwards.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DashboardView);
        centerIconRes = ta.getResourceId(R.styleable.DashboardView_dash_center_icon, R.mipmap.ic_test_result_power);
        ta.recycle();
        currentColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
    }

    /**
     * 初始化各类画笔
     */
    @Override
    public void initPaints() {
        arcColor = ContextCompat.getColor(getContext(), R.color.ui_progress_arc_bg);

        dotRadius = dp2px(12f);

        // One stroke paint serves both the track and the progress arc, so drawArc and
        // drawProgressArc each set its colour before drawing.
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStrokeWidth(dp2px(10f));
        arcPaint.setStyle(Paint.Style.STROKE);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.WHITE);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStrokeWidth(dp2px(2f));
        shadowPaint.setColor(BRIGHT_COLOR);
        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setStrokeWidth(dp2px(0.5f));
        glowPaint.setColor(DIM_COLOR);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(sp2px(10f));
        textPaint.setColor(Color.WHITE);
        textHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textHighlightPaint.setTextAlign(Paint.Align.CENTER);
        textHighlightPaint.setTextSize(sp2px(10f));
        textHighlightPaint.setColor(Color.WHITE);

        // Allocated once here and refilled by drawProgressArc on every draw; getPosTan needs two
        // slots, for x and y.
        tangentPos = new float[2];
    }

    @Override
    public void setArcBounds(float left, float top, float right, float bottom) {
        arcBounds = new RectF(left, top, right, bottom);
    }

    @Override
    public void drawValueText(Canvas canvas, int curValue, String unit, String descriptor) {
        // Baseline is the diameter minus four paddings, e.g. radius 300 and padding 20 give 600 −
        // 80 = 520.
        float valY = radius * 2 - padding * 4;
        valuePaint.setColor(currentColor);
        canvas.drawText(String.valueOf(curValue), radius, valY, valuePaint);
    }

    @Override
    public void drawArc(Canvas canvas, float startAngle, float swipeAngle) {
        arcPaint.setColor(arcColor);
        // useCenter is false, so only the stroked outline of the sweep is drawn, not a filled
        // wedge.
        canvas.drawArc(arcBounds, startAngle, swipeAngle, false, arcPaint);
    }

    @Override
    public void drawProgressArc(Canvas canvas, float startAngle, float swipeAngle) {
        // A zero sweep means no progress, so neither the arc nor the end dot is drawn.
        if (swipeAngle == 0) return;

{
            Path path = new Path();
            path.addArc(arcBounds, startAngle, swipeAngle);
            PathMeasure pathMeasure = new PathMeasure(path, false);
            // The position at the full path length is the arc's end point; its x and y go into
            // tangentPos, and the tangent is not requested.
            pathMeasure.getPosTan(pathMeasure.getLength(), tangentPos, null);

            arcPaint.setColor(currentColor);
            canvas.drawPath(path, arcPaint);

            // Drawn only when both end coordinates are non-zero: a dotRadius disc in the white
            // colour, then a 4dp disc in currentColor on top, so it reads as a ring around a
            // coloured centre.
            if (tangentPos[0] != 0 && tangentPos[1] != 0) {
                dotPaint.setColor(ContextCompat.getColor(getContext(), R.color.ui_progress_arc_white));
                canvas.drawCircle(tangentPos[0], tangentPos[1], dotRadius, dotPaint);
                dotPaint.setColor(currentColor);
                canvas.drawCircle(tangentPos[0], tangentPos[1], dp2px(4f), dotPaint);
            }

        }
    }


    @Override
    public void drawIcon(Canvas canvas, int curValue, String unit, String descriptor) {

        Drawable drawable = getContext().getDrawable(centerIconRes);
        // Builds a new 48dp bitmap on every call; opaque drawables get RGB_565, which has no alpha
        // channel, and all others get ARGB_8888 so transparency is kept.
        Bitmap bitmap = Bitmap.createBitmap(dp2px(48f), dp2px(48f), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas bitmapCanvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, dp2px(48f), dp2px(48f));
        drawable.draw(bitmapCanvas);
        iconBitmap = bitmap;
        // Centres the bitmap in the view, e.g. a 144px bitmap in a 600px-wide view starts at x =
        // 300 − 72 = 228.
        canvas.drawBitmap(iconBitmap, viewWidth / 2 - iconBitmap.getWidth() / 2, viewHeight / 2 - iconBitmap.getHeight() / 2, null);
    }

    public void setArcSpacing(float spacing) {
        // layoutArc runs before postInvalidate so the redraw uses the recomputed layout;
        // postInvalidate may be called off the UI thread.
        padding = dp2px(spacing);
        layoutArc();
        postInvalidate();
    }

    public void setProgressArcColor(int color) {
        currentColor = color;
        postInvalidate();
    }


    /**
     * Takes a colour resource id and resolves it, unlike setProgressArcColor, and requests no
     * redraw itself.
     */
    public void setCurrentColor(int color) {
        currentColor = ContextCompat.getColor(getContext(), color);
    }

    /** The centre icon (a drawable resource id), drawn on the next drawIcon call. */
    public int getCurrentIcon() {
        return centerIconRes;
    }

    public void setCurrentIcon(int resId) {
        centerIconRes = resId;
    }
}
