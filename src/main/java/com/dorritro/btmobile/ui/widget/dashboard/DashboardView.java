/*
 * Draws a circular gauge with a background track, a progress arc capped by a two-layer end dot,
 * and two icons: currentIcon at the bottom centre and centerIconRes in the middle, with no value
 * text. The drawing methods override BaseDashboardView, which supplies padding, viewWidth and
 * viewHeight. initPaints has to run before any draw method, since it creates arcPaint, dotPaint
 * and tangentPos. setArcBounds has to run before either arc method. Both icons are squares one
 * sixth of the view width wide, so they scale with the view.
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

public class DashboardView extends BaseDashboardView {
    public static final int BRIGHT_COLOR;
    public static final int DIM_COLOR;

    public int arcColor; // 扇形颜色
    public Paint arcPaint; // 扇形画笔

    public RectF arcBounds; // 表盘边框
    public Bitmap iconBitmap; // 中间图标

    public int currentColor; // 扇形当前颜色
    public int currentIcon; // 当前图标
    public Paint textPaint; // 文字画笔
    public Paint textHighlightPaint; // 白色文字画笔
    public Paint dotPaint; // 小圆点
    public Paint shadowPaint; // 2dp 描边画笔
    public Paint glowPaint; // 0.5dp 描边画笔

    public float dotRadius; // 小圆点半径
    public float[] tangentPos; // 进度弧末端坐标

    public int downIconRes;
    public int centerIconRes;

    static {
        BRIGHT_COLOR = Color.argb(200, 255, 255, 255);
        DIM_COLOR = Color.argb(100, 255, 255, 255);
    }

    public DashboardView(Context context) {
        this(context, null);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DashboardView);
        // Both icons fall back to built-in resources when the layout omits them; the TypedArray is
        // recycled right after reading, as Android requires.
        downIconRes = ta.getResourceId(R.styleable.DashboardView_dash_down_icon, R.mipmap.ic_test_result_success);
        centerIconRes = ta.getResourceId(R.styleable.DashboardView_dash_center_icon, R.mipmap.ic_test_result_power);
        ta.recycle();
        currentColor = ContextCompat.getColor(getContext(), R.color.ui_progress_arc);
        // The bottom icon starts as the down icon until setCurrentIcon replaces it.
        currentIcon = downIconRes;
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

        // Allocated once and refilled by drawProgressArc on every draw; getPosTan needs two slots,
        // for x and y.
        tangentPos = new float[2];
    }

    @Override
    public void setArcBounds(float left, float top, float right, float bottom) {
        arcBounds = new RectF(left, top, right, bottom);
    }

    @Override
    public void drawValueText(Canvas canvas, int curValue, String unit, String descriptor) {

    }

    @Override
    public void drawArc(Canvas canvas, float startAngle, float swipeAngle) {
        arcPaint.setColor(arcColor);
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
            // The position at the full path length is the arc's end point, written as x and y into
            // tangentPos; the tangent is not requested.
            pathMeasure.getPosTan(pathMeasure.getLength(), tangentPos, null);

            arcPaint.setColor(currentColor);
            canvas.drawPath(path, arcPaint);

            // Drawn only when both coordinates are non-zero: a dotRadius disc in the white colour,
            // then a 4dp disc in currentColor on top, giving a ring around a coloured centre.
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
        // The bottom icon is centred horizontally with its lower edge on the view's bottom, e.g.
        // viewWidth 600 and viewHeight 400 place a 100px icon at (250, 300).
        iconBitmap = drawableToBitmap(getContext().getDrawable(currentIcon));
        canvas.drawBitmap(iconBitmap, viewWidth / 2 - iconBitmap.getWidth() / 2, viewHeight - iconBitmap.getHeight(), null);

        // iconBitmap is overwritten here, so after drawIcon it holds the centre bitmap; both
        // bitmaps are rebuilt from their drawables on every call.
        iconBitmap = drawableToBitmap(getContext().getDrawable(centerIconRes));
        canvas.drawBitmap(iconBitmap, viewWidth / 2 - iconBitmap.getWidth() / 2, viewHeight / 2 - iconBitmap.getHeight() / 2, null);
    }

    public final Bitmap drawableToBitmap(Drawable drawable) {
        // The square side is viewWidth / 6 in integer division, e.g. 600 gives 100 and 599 gives
        // 99; a view under 6px wide gives 0, and createBitmap throws IllegalArgumentException for
        // a zero size. Opaque drawables get RGB_565, which has no alpha, and others get ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(viewWidth / 6, viewWidth / 6, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, viewWidth / 6, viewWidth / 6);
        drawable.draw(canvas);
        return bitmap;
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

    /**
     * Changes only the bottom icon, since the centre always comes from centerIconRes; no redraw is
     * requested here.
     */
    public void setCurrentIcon(int resId) {
        currentIcon = resId;
    }
}
