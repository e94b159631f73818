/*
 * Keeps the wheel's state as an index, initPosition, plus a pixel scroll, totalScrollY.
 * onTouchEvent changes the scroll, currentIndex turns it into an index, and onDraw lays nine slots
 * around that index onto a half cylinder. Scroll animations run as tasks on one background thread;
 * they change totalScrollY and ask the main-thread handler to redraw or to report. Each new task
 * cancels the previous one. Once the wheel settles, onItemSelected records the index and posts the
 * listener call.
 */
package com.dorritro.btmobile.ui.widget.picker.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A wheel of text items drawn on a cylinder; the item in the middle band is the selected one. A fling
 * scrolls with inertia (InertiaTimerTask), every scroll settles on a whole item
 * (SmoothScrollTimerTask), and then the listener is told the selected index.
 */
public class LoopView extends View {

    enum ACTION {
        CLICK, FLING, DRAG
    }

    /**
     * A single thread, so at most one scroll task runs at a time; cancelFuture stops it.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> future;
    public final Handler handler;
    private final GestureDetector gestureDetector;
    OnItemSelectedListener onItemSelectedListener;

    public List<String> items;
    public boolean isLoop = true;
    /**
     * Pixels scrolled away from initPosition; positive values move toward later items. The scroll
     * tasks write it from the executor thread.
     */
    public int totalScrollY;
    public float lineSpacingMultiplier = 2.0F;
    public int maxTextHeight;
    public int initPosition = -1;

    private final Paint paintOuterText;
    private final Paint paintCenterText;
    private final Paint paintIndicator;
    private final Rect tempRect = new Rect();
    private final int itemsVisibleCount = 9;
    private final String[] drawingStrings = new String[itemsVisibleCount];
    private int firstLineY, secondLineY;
    private int measuredHeight, measuredWidth;
    private int halfCircumference, radius;
    private int offset;
    private float previousY;
    private long startTime;
    private int selectedItem = -1;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new MessageHandler(this);
        gestureDetector = new GestureDetector(context, new LoopViewGestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        paintOuterText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintOuterText.setColor(0xFFAFAFAF);
        paintCenterText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCenterText.setColor(0xFF313131);
        paintCenterText.setTextScaleX(1.05F);
        paintIndicator = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintIndicator.setColor(0xFFC5C5C5);
        setMaxTextSize(16);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Text size in dp of both the middle and the outer items.
     */
    public final void setMaxTextSize(float size) {
        float px = getResources().getDisplayMetrics().density * size;
        paintOuterText.setTextSize(px);
        paintCenterText.setTextSize(px);
        remeasure();
    }

    private void remeasure() {
        paintCenterText.getTextBounds("\u661F\u671F", 0, 2, tempRect);
        maxTextHeight = tempRect.height();
        // One item is lineSpacingMultiplier times maxTextHeight, and the eight gaps between nine
        // slots make half the cylinder's circumference; the view's height is the cylinder's
        // diameter. With a text height of 20, the item is 40, the half circumference 320, the
        // height 203 and the radius 101, and the indicator lines fall at 81 and 121.
        halfCircumference = (int) (maxTextHeight * lineSpacingMultiplier * (itemsVisibleCount - 1));
        measuredHeight = (int) ((halfCircumference * 2) / Math.PI);
        radius = (int) (halfCircumference / Math.PI);
        firstLineY = (int) ((measuredHeight - lineSpacingMultiplier * maxTextHeight) / 2.0F);
        secondLineY = (int) ((measuredHeight + lineSpacingMultiplier * maxTextHeight) / 2.0F);
        // Assigned only while initPosition is still -1. With looping on and items set it picks the
        // middle, for example 5 for 10 items; otherwise it picks 0.
        if (initPosition == -1) {
            initPosition = isLoop && items != null ? (items.size() + 1) / 2 : 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height comes from remeasure, and the height spec is ignored.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public final void setItems(List<String> items) {
        this.items = items;
        remeasure();
        invalidate();
    }

    public final void setListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public final void setInitPosition(int initPosition) {
        // A negative position becomes 0. A position past the end, or any position before items are
        // set, is ignored.
        if (initPosition < 0) {
            this.initPosition = 0;
        } else if (items != null && items.size() > initPosition) {
            this.initPosition = initPosition;
        }
    }

    /**
     * Shows the item at position in the middle at once, without telling the listener.
     */
    public void setCurrentPosition(int position) {
        if (items == null || items.isEmpty()) {
            return;
        }
        if (position >= 0 && position < items.size() && position != getSelectedItem()) {
            initPosition = position;
            // Zeroing the scroll makes currentIndex return exactly this position.
            totalScrollY = 0;
            offset = 0;
            selectedItem = position;
            invalidate();
        }
    }

    /**
     * The index in the middle band, or -1 before the wheel was first drawn or stopped.
     */
    public final int getSelectedItem() {
        return selectedItem;
    }

    private int currentIndex() {
        // The division truncates toward zero, and the wrap below corrects one lap. Take 10 items,
        // initPosition 5 and an item height of 40. A scroll of 130 gives change 3 and index 8. A
        // scroll of -260 gives change -6 and index -1, which becomes 9 when looping or 0 when not.
        int change = (int) (totalScrollY / (lineSpacingMultiplier * maxTextHeight));
        int index = initPosition + change % items.size();
        if (!isLoop) {
            index = Math.max(0, Math.min(items.size() - 1, index));
        } else if (index < 0) {
            index = items.size() + index;
        } else if (index > items.size() - 1) {
            index = index - items.size();
        }
        return index;
    }

    void smoothScroll(ACTION action) {
        cancelFuture();
        if (action == ACTION.FLING || action == ACTION.DRAG) {
            float itemHeight = lineSpacingMultiplier * maxTextHeight;
            // Takes the positive remainder within one item, so negative scrolls round too. With an
            // item height of 40, a scroll of 130 leaves 10, under half, so the offset is -10 and
            // the wheel goes back to 120. A scroll of -130 leaves 30, over half, so the offset is
            // +10 and the wheel moves on to -120. A CLICK keeps the offset that onTouchEvent set.
            offset = (int) ((totalScrollY % itemHeight + itemHeight) % itemHeight);
            if (offset > itemHeight / 2.0F) {
                offset = (int) (itemHeight - offset);
            } else {
                offset = -offset;
            }
        }
        future = executor.scheduleWithFixedDelay(new SmoothScrollTimerTask(this, offset), 0, 10, TimeUnit.MILLISECONDS);
    }

    final void scrollBy(float velocityY) {
        cancelFuture();
        future = executor.scheduleWithFixedDelay(new InertiaTimerTask(this, velocityY), 0, 10, TimeUnit.MILLISECONDS);
    }

    public void cancelFuture() {
        if (future != null && !future.isCancelled()) {
            // Called on every touch down, so a finger stops a running scroll.
            future.cancel(true);
            future = null;
        }
    }

    final void onItemSelected() {
        selectedItem = currentIndex();
        if (onItemSelectedListener != null) {
            // The listener runs 200 ms later on the main thread and reads getSelectedItem at that
            // moment.
            postDelayed(new OnItemSelectedRunnable(this), 200L);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items == null || items.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        int preCurrentIndex = currentIndex();
        selectedItem = preCurrentIndex;
        float itemHeight = lineSpacingMultiplier * maxTextHeight;
        int itemOffset = (int) (totalScrollY % itemHeight);
        for (int k = 0; k < itemsVisibleCount; k++) {
            // Slot 4 of 0..8 holds the current index, and the slots above and below hold its
            // neighbours. Neighbours wrap around when looping and are blank past the ends when
            // not.
            int index = preCurrentIndex - (itemsVisibleCount / 2 - k);
            if (isLoop) {
                index = (index % items.size() + items.size()) % items.size();
            }
            drawingStrings[k] = index < 0 || index > items.size() - 1 ? "" : items.get(index);
        }
        canvas.drawLine(0, firstLineY, measuredWidth, firstLineY, paintIndicator);
        canvas.drawLine(0, secondLineY, measuredWidth, secondLineY, paintIndicator);
        for (int i = 0; i < itemsVisibleCount; i++) {
            // A slot's angle is its distance down the cylinder, scaled so that the half
            // circumference spans pi. Slots at 0, or at pi and beyond, are edge-on and skipped, so
            // at rest 7 of the 9 slots are drawn.
            double radian = ((itemHeight * i - itemOffset) * Math.PI) / halfCircumference;
            if (radian >= Math.PI || radian <= 0) {
                continue;
            }
            canvas.save();
            // The vertical scale by sin squashes slots near the edges. In the example with radius
            // 101, slot 4 sits at pi/2 with translateY 91. Its text spans 91 to 111, inside the
            // lines at 81 and 121, so it gets the centre paint.
            int translateY = (int) (radius - Math.cos(radian) * radius - (Math.sin(radian) * maxTextHeight) / 2D);
            canvas.translate(0.0F, translateY);
            canvas.scale(1.0F, (float) Math.sin(radian));
            boolean centre = translateY >= firstLineY && maxTextHeight + translateY <= secondLineY;
            Paint paint = centre ? paintCenterText : paintOuterText;
            canvas.clipRect(0, 0, measuredWidth, (int) itemHeight);
            canvas.drawText(drawingStrings[i], (measuredWidth - paint.measureText(drawingStrings[i])) / 2, maxTextHeight, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventConsumed = gestureDetector.onTouchEvent(event);
        float itemHeight = lineSpacingMultiplier * maxTextHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTime = System.currentTimeMillis();
                cancelFuture();
                // Raw Y measures movement on the screen rather than within the view.
                previousY = event.getRawY();
                if (getParent() != null) {
                    // Stops scrolling parents from taking over the drag; the last branch releases
                    // this again.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up gives a positive dy and brings later items into the middle.
                float dy = previousY - event.getRawY();
                previousY = event.getRawY();
                totalScrollY = (int) (totalScrollY + dy);
                if (!isLoop) {
                    // Without looping, the scroll stops at item 0 and at the last item: with
                    // initPosition 2 and an item height of 40, the top limit is -80.
                    float top = -initPosition * itemHeight;
                    float bottom = (items.size() - 1 - initPosition) * itemHeight;
                    if (totalScrollY < top) {
                        totalScrollY = (int) top;
                    } else if (totalScrollY > bottom) {
                        totalScrollY = (int) bottom;
                    }
                }
                break;
            default:
                if (!eventConsumed) {
                    // A tap moves the tapped item to the middle; a drag settles on the nearest item.
                    double arc = Math.acos((radius - event.getY()) / radius) * radius;
                    // The arc is the distance along the cylinder from the top to the touch, and
                    // rounding it by the item height gives the touched slot. A tap at the centre,
                    // y = 101, gives an arc of about 159 and slot 4, so only the part-item scroll
                    // is undone.
                    int circlePosition = (int) ((arc + itemHeight / 2) / itemHeight);
                    float extraOffset = (totalScrollY % itemHeight + itemHeight) % itemHeight;
                    offset = (int) ((circlePosition - itemsVisibleCount / 2) * itemHeight - extraOffset);
                    // A press held for over 120 ms counts as a drag, and smoothScroll then
                    // replaces this offset with the nearest-item one.
                    smoothScroll(System.currentTimeMillis() - startTime > 120 ? ACTION.DRAG : ACTION.CLICK);
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        invalidate();
        // Always consumes the event, so the rest of the gesture is delivered here.
        return true;
    }
}
