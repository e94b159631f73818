/*
 * Draws a battery chart as a custom View: grid lines, axis labels, and a smoothed line over a
 * gradient-filled area that ends in a dot on the newest value. onDraw recomputes the layout from
 * the view size and the label lists on every pass. It maps each data value to a pixel point and
 * passes the x and y pixel lists separately to computeSpline, which returns one cubic per gap
 * between points; the curve is traced by sampling those cubics. The constructor fills the lists
 * with sample values. setData appends one value and asks for a redraw, while the list setters
 * replace lists without redrawing.
 */
package com.dorritro.module.battery.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dorritro.module.battery.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AreaChartView extends View {
    public float xStep = 0;
    public float yStep = 0;
    public float valuePerStep = 0;     // y坐标轴每一格的高度对应的Y轴数值量
    public float minValue = 0;     // y坐标轴的最小值

    /**
     * These initializers call dpToPx, which needs getContext(); field initializers run after the
     * super constructor, so the context is already set here.
     */
    public float innerPadding = dpToPx(4.3f);
    public float labelOffset = dpToPx(3.3f);
    public float textSize = dpToPx(7.7f);
    public float marginLeft;
    public float chartBottom;


    /**
     * dateX holds the x labels, one per tick; onDraw uses its size for the tick spacing and, minus
     * two, for how many ticks the data spans.
     */
    public List<String> dateX = new ArrayList<>();
    /**
     * dateY holds the y labels from the bottom up; its first entry is the value at the baseline
     * and the gap between its first two entries is the value of one grid row.
     */
    public List<Integer> dateY = new ArrayList<>();
    /**
     * Values to plot, in order; they are spread evenly along x, so the count sets how dense the
     * points are.
     */
    public List<Float> data = new ArrayList<>();
    public List<Integer> colors = new ArrayList<>();
    public Paint linePaint = new Paint();
    public Paint textPaint = new Paint();
    public Paint strokePaint = new Paint();
    public Paint fillPaint = new Paint();
    /**
     * gridPath is kept between draws, so each moveTo/lineTo adds to the same path and every
     * drawPath strokes all lines added so far.
     */
    public Path gridPath;
    public Paint pointPaint;

    public AreaChartView(Context context) {
        this(context, null);
    }

    public AreaChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AreaChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        new DashPathEffect(new float[]{6, 6, 6, 6, 6}, 2);
        gridPath = new Path();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dpToPx(0.5f));
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.battery_chart_line));
        linePaint.setAntiAlias(true);


        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(1.0f);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dpToPx(1.0f));
        strokePaint.setColor(Color.parseColor("#3d7ad7"));
        strokePaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(5f);
        fillPaint.setAntiAlias(true);

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(Color.parseColor("#bee0ff"));
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setStrokeWidth(1.0f);
        // Sample labels and values shown until replaced; the last x label names the unit and has
        // no data under it.
        dateX.add("0");
        dateX.add("40");
        dateX.add("80");
        dateX.add("120");
        dateX.add("160");
        dateX.add("200");
        dateX.add("240");
        dateX.add("280");
        dateX.add("Times(T)");

        dateY.add(8);
        dateY.add(10);
        dateY.add(12);
        dateY.add(14);


        data.add((float) 8.44);
        data.add((float) 9.44);
        data.add((float) 10.44);
        data.add((float) 11.44);
        data.add((float) 12.44);
        data.add((float) 13.44);
        data.add((float) 12.44);
        data.add((float) 11.44);
        data.add((float) 10.44);
        data.add((float) 9.44);
        data.add((float) 8.44);
        data.add((float) 8.44);
        data.add((float) 8.44);
        data.add((float) 8.44);
        data.add((float) 8.44);
        data.add((float) 8.44);
        data.add((float) 8.44);
        data.add((float) 8.44);
        data.add((float) 8.44);
        data.add((float) 8.44);
        data.add((float) 9.44);
        data.add((float) 9.44);
        data.add((float) 9.44);
        data.add((float) 9.44);

        data.add((float) 9.44);
        data.add((float) 9.44);
        data.add((float) 9.44);
        data.add((float) 9.44);
        data.add((float) 9.44);
        data.add((float) 9.44);
        data.add((float) 9.44);
        data.add((float) 9.44);

        data.add((float) 9.44);
        data.add((float) 9.44);
        data.add((float) 9.44);
        colors.add(Color.parseColor("#70b2ed"));
        colors.add(Color.parseColor("#3d7ad7"));
    }

    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    public void setDateX(List<String> dateX) {
        this.dateX = dateX;
    }

    public List<String> getDateX() {
        return dateX;
    }

    public void setDateY(List<Integer> dateY) {
        this.dateY = dateY;
    }

    public List<Integer> getDateY() {
        return dateY;
    }

    public List<Float> getData() {
        return data;
    }

    /**
     * Appends one value rather than replacing the list; postInvalidate schedules a redraw and may
     * be called off the UI thread.
     */
    public void setData(Float data) {
        this.data.add(data);
        postInvalidate();
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // All layout is recomputed on each draw from the current size. The baseline (x axis) sits
        // at chartBottom - 30 and the top of the y axis at 40 px.
        marginLeft = 40;
        chartBottom = (float) getHeight() - 50;
        if (dateX != null && dateX.size() > 0) {
            // Example: width 400 with nine labels gives xStep = (400 - 40) / 9 = 40 px per tick.
            xStep = ((float) getWidth() - marginLeft) / dateX.size();
        }
        if (dateY != null && dateY.size() > 0) {
            // The rows fill the space from the baseline up to y = 40; e.g. height 300 gives
            // chartBottom 250 and yStep = (250 - 70) / 4 = 45 px.
            yStep = (chartBottom - 70) / dateY.size();
            minValue = dateY.get(0);
            if (dateY.size() > 1) {
                // With the default labels 8, 10, 12, 14 this is 2, so one row equals 2 units; with
                // fewer than two labels it keeps its previous value.
                valuePerStep = Math.abs(dateY.get(1) - dateY.get(0));
            }
        }


        //坐标轴的y轴线
        canvas.drawLine(marginLeft + innerPadding, chartBottom - 20 -10, marginLeft + innerPadding, 40, linePaint);
        //坐标轴的x轴线
        canvas.drawLine(marginLeft , chartBottom - 20 - 10, getWidth(), chartBottom - 20 - 10, linePaint);
        //绘制x轴下面的文字
        if (dateX != null) {
            for (int i = 0; i < dateX.size(); i++) {
                float startX = marginLeft + innerPadding;
                float left = startX + i * xStep;
                // draw text
                if (dateX.get(i) != null) {
                    canvas.drawText(dateX.get(i), left, (chartBottom + labelOffset) + (textSize / 2), textPaint);
                }
            }
        }
        //绘制y轴左边的文字
        if (dateY != null) {
            for (int i = 0; i < dateY.size(); i++) {
                float startY = chartBottom - 30;
                // Each label is centred half a row above its grid line, between line i and line i
                // + 1.
                float top = startY - i * yStep - yStep / 2;
                // draw text
                canvas.drawText(String.valueOf(dateY.get(i)), marginLeft + innerPadding - textSize, top + (textSize / 2), textPaint);
            }
            //绘制坐标轴内部的横线
            for (int i = 0; i < dateY.size() + 1; i++) {
                float startY = chartBottom - 30;
                float top = startY - i * yStep;

                gridPath.moveTo(0, top);
                gridPath.lineTo(getWidth(), top);
                canvas.drawPath(gridPath, linePaint);
            }
        }
        //画点，将对应的值画到坐标系里面
        if (data != null && data.size() > 0) {
            ArrayList<Float> xs = new ArrayList<>();
            ArrayList<Float> ys = new ArrayList<>();
            float lastX = 0;
            float lastY = 0;
            Path path = new Path();
            Path areaPath = new Path();
            for (int i = 0; i < data.size(); i++) {
                // Data spans dateX.size() - 2 ticks, leaving the last tick for the unit label;
                // e.g. 35 values with nine labels put value i at i * 7 * xStep / 35, so the last
                // lands at 34/35 of the seventh tick, plus half the text size.
                float left =  (i * xStep * (dateX.size() - 2) / data.size()) + (textSize / 2) + (marginLeft + innerPadding);

                float valueY;
                // Values at or below minValue are drawn on the baseline. Otherwise the height in
                // rows is (value - minValue) / valuePerStep; e.g. 9.44 with minimum 8 and step 2
                // sits 0.72 rows above the baseline.
                if ((data.get(i) - minValue) <= 0) {
                    valueY = (chartBottom - 30) - yStep * ((minValue - minValue) / valuePerStep);
                } else {
                    valueY = (chartBottom - 30) - yStep * ((data.get(i) - minValue) / valuePerStep);
                }
                xs.add(left);
                ys.add(valueY);

                // The newest point is kept for the dot drawn at the end.
                if (i == data.size() - 1) {
                    lastX = left;
                    lastY = valueY;
                }
            }
            //算曲线
            List<Cubic> calc_y = computeSpline(ys);
            List<Cubic> calc_x = computeSpline(xs);

            float maxX = 0;
            float morphingMinX = 0;
            // Each cubic runs from u = 0 at its start point to u = 1 at the next point. So the
            // path starts at the first cubic's u = 0, and the loop below samples only u > 0 so
            // joins are not repeated.
            path.moveTo(calc_x.get(0).evaluate(morphingMinX), calc_y.get(0).evaluate(morphingMinX));
            // The area starts on the baseline at the y axis, rises to the first point, follows the
            // curve and drops to the baseline at maxX; filling closes it along the baseline.
            areaPath.moveTo((marginLeft + innerPadding), chartBottom - 20 - 10);
            areaPath.lineTo(calc_x.get(0).evaluate(morphingMinX), calc_y.get(0).evaluate(morphingMinX));

            for (int i = 0; i < calc_x.size(); i++) {
                // 71 samples per segment; a single data value yields one constant cubic, so all
                // its samples land on the same spot.
                for (int j = 1; j <= 71; j++) {
                    float weight = j / 71.0f; //分成71分来绘制
                    //画曲线
                    path.lineTo(calc_x.get(i).evaluate(weight), calc_y.get(i).evaluate(weight));
                    areaPath.lineTo(calc_x.get(i).evaluate(weight), calc_y.get(i).evaluate(weight));
                    maxX = calc_x.get(i).evaluate(weight);
                }
            }
            areaPath.lineTo(maxX, chartBottom - 20 - 10);

            canvas.drawPath(path, strokePaint);

            // Null positions spread the three colours evenly from y = 40 to the baseline, the same
            // span as the grid.
            Shader mShader = new LinearGradient(0, 40, 0, chartBottom - 20 - 10, new int[] {
                    Color.parseColor("#cc3d7ad7"), Color.parseColor("#803d7ad7"), Color.parseColor("#193d7ad7") }, null,
                    Shader.TileMode.REPEAT);

            // The shader is rebuilt on each draw because the gradient's bottom follows
            // chartBottom.
            fillPaint.setShader(mShader);
            canvas.drawPath(areaPath, fillPaint);

            //画区域线的最后一个点
            canvas.drawCircle(lastX, lastY, dpToPx(5.75f), pointPaint);
        }

    }

    /**
     * One spline segment over u from 0 to 1; evaluate uses Horner's form, so u = 0 gives a and u =
     * 1 gives a + b + c + d.
     */
    public class Cubic {
        public float a, b, c, d;         /* a + b*u + c*u^2 +d*u^3 */

        public Cubic(float a, float b, float c, float d) {
            this.a = a;
            this.b = b;
            this.c = c;
            this.d = d;
        }

        /** evaluate cubic */
        public float evaluate(float u) {
            return (((d * u) + c) * u + b) * u + a;
        }
    }

    // Natural cubic spline through the given values, one Cubic per segment
    public final List<Cubic> computeSpline(List<Float> x) {
        // Solves the tridiagonal system for the slope D at each point (2 on the end rows, 4
        // inside, as gamma shows) by forward elimination in gamma and delta, then back
        // substitution. Needs at least one value; onDraw calls it only when data is non-empty.
        int n = x.size()-1;
        float[] gamma = new float[n+1];
        float[] delta = new float[n+1];
        float[] D = new float[n+1];

        gamma[0] = 0.5f;

        for (int i = 1; i < n; i++) {
            gamma[i] = 1 / (4 - gamma[i - 1]);
        }

        if (n == 0)
            gamma[n] = 0;
        else
            gamma[n] = 1 / (2 - gamma[n - 1]);

        // A single value has no segment: it is drawn as one cubic that stays at that value.
        if (n == 0) {
            LinkedList<Cubic> point = new LinkedList<>();
            point.add(new Cubic(x.get(0), 0, 0, 0));
            return point;
        }
        // Forward pass: delta carries the right-hand side, 3 times the neighbour difference,
        // through the same elimination as gamma.
        delta[0] = 3 * (x.get(1) - x.get(0))* gamma[0];
        for (int i = 1; i < n; i++) {
            delta[i] = (3 * (x.get(i+1) - x.get(i-1)) - delta[i - 1])* gamma[i];
        }
        delta[n] = (3 * (x.get(n) - x.get(n-1)) - delta[n - 1])* gamma[n];

        D[n] = delta[n];
        // Back substitution from the last point gives each slope D[i].
        for (int i = n - 1; i >= 0; i--) {
            D[i] = delta[i] - gamma[i] * D[i + 1];
        }

        LinkedList<Cubic> cubics = new LinkedList<>();
        for (int j = 0; j <n; j++) {
            // These coefficients make the segment equal x[j] at u = 0 and x[j+1] at u = 1, with
            // slopes D[j] and D[j+1], so neighbouring segments join smoothly. Example: values 0
            // and 3 give gamma 0.5 and 2/3, delta 4.5 and 3, both slopes 3, and the cubic 3u, a
            // straight line.
            Cubic cube= new Cubic(x.get(j),
                    D[j],
                    3 * (x.get(j+ 1) - x.get(j)) - 2 * D[j]- D[j+ 1],
                    2 * (x.get(j) - x.get(j+ 1)) + D[j]+ D[j+ 1]);
            cubics.add(cube);
        }
        return cubics;
    }
}
