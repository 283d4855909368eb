/*
 * Draws a vertical wheel of strings, with the selected one large and opaque in the centre and its
 * neighbours shrinking and fading with distance. Dragging adds to scrollOffset; each time it
 * passes half an item height, the list shifts by one item and the offset is pulled back by a full
 * item height. In loop mode the list itself is rotated so the selected entry keeps the same index;
 * otherwise selectedIndex moves, and the ends stop the shift. On release a TimerTask ticks every
 * 10 ms through a Handler, stepping the offset back to zero and then reporting the centred item to
 * the listener.
 */
package com.fenberen.findplace.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fenberen.findplace.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DatePickerView extends View {
    public interface OnSelectListener {
        /**
         * @param text
         *            选择的文本
         */
        void onSelect(String text);
    }

    private OnSelectListener listener;
    private Timer timer;
    private ScrollTask scrollTask;
    private Paint selectedPaint, otherPaint;
    private Context context;
    private List<String> items;
    /**
     * Pixels removed from scrollOffset on each 10 ms snap tick.
     */
    public static final float SPEED = 10;// 自动回滚到中间的速度

    /**
     * Item spacing is minTextSize times this factor.
     */
    public static final float MARGIN_ALPHA = 2.8f;// 条目间距倍数

    /**
     * Defaults only; onMeasure replaces both from the view height.
     */
    private float maxTextSize = 80;
    private float minTextSize = 40;

    private float maxAlpha = 255;
    private float minAlpha = 120;

    /**
     * Distance in pixels the centre item is dragged from the middle, positive when dragged down.
     */
    private float scrollOffset = 0;// 滚动偏移值,用于记录滚动的offset
    private int selectedIndex = 0;// 当前被选中的index
    private float lastTouchY;
    private boolean measured = false;
    private int viewWidth, viewHeight;

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    private void handleActionDown(MotionEvent event) {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    private void handleActionUp() {
        // A release with no net offset has nothing to snap back, so no selection is sent.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            return;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        // Any earlier snap task is cancelled first so that only one task steps the offset.
        scrollTask = new ScrollTask(handler);
        timer.schedule(scrollTask, 0, 10);
    }

    /**
     * Built while the view is constructed, so timer messages are handled on that thread's looper
     * rather than on the Timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Steps the offset toward zero by SPEED: -57.3 becomes -47.3, -37.3, -27.3, -17.3,
            // -7.3, and the next tick sets 0 and finishes.
            if (Math.abs(scrollOffset) < SPEED) {
                scrollOffset = 0;
                // Ticks already queued can still arrive after the cancel; the null check keeps the
                // listener from being notified twice.
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelect();
                }
            } else {
                scrollOffset = scrollOffset - scrollOffset / Math.abs(scrollOffset) * SPEED;
            }
            invalidate();
        }
    };

    private void drawItems(Canvas canvas) {
        // Scale falls from 1 at the middle to 0 a quarter of the view height away; text size and
        // alpha are interpolated between their min and max by it.
        float scale = computeScale(viewHeight / 4.0f, scrollOffset);
        selectedPaint.setTextSize((maxTextSize - minTextSize) * scale + minTextSize);
        selectedPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + scrollOffset);
        Paint.FontMetricsInt fmi = selectedPaint.getFontMetricsInt();
        // Subtracting the mean of the font's top and bottom centres the glyphs vertically on y
        // instead of sitting them on it.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        // 画中间选中行
        if (items.size() > 0) {
            canvas.drawText(items.get(selectedIndex), x, baseline, selectedPaint);
        }
        // 画选中行上方条目
        for (int i = 1; selectedIndex - i >= 0; i++) {
            drawItem(canvas, i, -1);
        }
        // 画选中行下方条目
        for (int i = 1; selectedIndex + i < items.size(); i++) {
            drawItem(canvas, i, 1);
        }
    }

    private void drawItem(Canvas canvas, int i, int factor) {
        // Neighbour i sits i item heights from the middle, shifted by the drag; factor -1 draws
        // above and 1 below. At height 700, item height is about 127.3, and for i=1 with no drag
        // the scale is 1-(127.3/175)^2 ≈ 0.471, giving text size ≈ 71.1 and alpha 183.
        float itemHeight = minTextSize * MARGIN_ALPHA;
        float translateY = itemHeight * i + factor * scrollOffset;
        float scale = computeScale(viewHeight / 4.0f, translateY);
        otherPaint.setTextSize((maxTextSize - minTextSize) * scale + minTextSize);
        otherPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        float y = (float) (viewHeight / 2.0 + factor * translateY);
        Paint.FontMetricsInt fmi = otherPaint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex + factor * i), (float) (viewWidth / 2.0), baseline, otherPaint);
    }

    private void initPaints() {
        timer = new Timer();
        items = new ArrayList<>();
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.ang_color_base));
        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherPaint.setStyle(Paint.Style.FILL);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setColor(ContextCompat.getColor(context, R.color.ang_CCCCCC));
    }

    private boolean isLoop = true;

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    /**
     * Rotations happen only in loop mode; otherwise these are no-ops and selectedIndex moves
     * instead. They change the very list passed to setData, since it is stored as given.
     */
    private void moveFirstToEnd() {
        if (isLoop) {
            String first = items.get(0);
            items.remove(0);
            items.add(first);
        }
    }

    private void moveLastToFront() {
        if (isLoop) {
            String last = items.get(items.size() - 1);
            items.remove(items.size() - 1);
            items.add(0, last);
        }
    }

    private float computeScale(float rate, float translateY) {
        // Squared falloff clamped at zero: a distance equal to or beyond rate gives the minimum
        // size and alpha.
        float scale = (float) (1 - Math.pow(translateY / rate, 2));
        return scale < 0 ? 0 : scale;
    }

    private void notifySelect() {
        if (listener != null) {
            listener.onSelect(items.get(selectedIndex));
        }
    }

    private boolean canScroll = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With scrolling off, the event is refused before dispatch, so onTouchEvent never sees it.
        if (!canScroll) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing waits for the first measure, since the sizes and the centre come from it.
        if (measured) {
            drawItems(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // Text sizes follow the height: 700 px gives a max of 100 and a min of about 45.45.
        maxTextSize = viewHeight / 7f;
        minTextSize = maxTextSize / 2.2f;

        measured = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items there is nothing to shift or select.
        if (items.isEmpty()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // The shift threshold is half an item height, about 63.6 at 700 px, so a drag of
                // 70 shifts one item and leaves an offset of 70-127.3 = -57.3.
                scrollOffset += event.getY() - lastTouchY;
                if (scrollOffset > minTextSize * MARGIN_ALPHA / 2) {
                    // Nothing lies above index 0 in non-loop mode, so the offset grows without a
                    // shift and snaps back on release.
                    if (!isLoop && selectedIndex == 0) {
                        lastTouchY = event.getY();
                        invalidate();
                        break;
                    }
                    // Non-loop mode moves the index; loop mode keeps it and rotates the last item
                    // to the front instead.
                    if (!isLoop) {
                        selectedIndex--;
                    }
                    moveLastToFront();
                    scrollOffset -= minTextSize * MARGIN_ALPHA;
                } else if (scrollOffset < minTextSize * -MARGIN_ALPHA / 2) {
                    // At the last index no shift happens and the offset is kept for the snap back.
                    if (selectedIndex == items.size() - 1) {
                        lastTouchY = event.getY();
                        invalidate();
                        break;
                    }
                    if (!isLoop) {
                        selectedIndex++;
                    }
                    moveFirstToEnd();
                    scrollOffset += minTextSize * MARGIN_ALPHA;
                }
                // lastTouchY is updated on every move so that each event adds only its own delta.
                lastTouchY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                handleActionUp();
                break;
        }
        return true;
    }

    /**
     * The timer's thread ends when the view leaves its window, and a new one starts when it is
     * attached again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null) {
            timer = new Timer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A cancelled Timer cannot schedule again, so it is nulled here for onAttachedToWindow to
        // replace.
        timer.cancel();
        timer = null;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setData(List<String> items) {
        this.items = items;
        // The initial selection is a quarter of the way in, for example index 3 of 12; no listener
        // call is made.
        selectedIndex = items.size() / 4;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * In loop mode the list is rotated until the chosen item sits at size/2. With 10 items and
     * index 8, the centre is 5 and the offset -3, so the first item moves to the end three times
     * and selectedIndex goes from 8 to 5, still on the same string. The listener is not notified.
     */
    public void setSelected(int index) {
        selectedIndex = index;
        if (isLoop) {
            int itemSize = items.size();
            int itemCenter = itemSize / 2;
            int offset = itemCenter - selectedIndex;
            if (offset < 0) {
                for (int i = 0; i < -offset; i++) {
                    moveFirstToEnd();
                    selectedIndex--;
                }
            } else if (offset > 0) {
                for (int i = 0; i < offset; i++) {
                    moveLastToFront();
                    selectedIndex++;
                }
            }
        }
        invalidate();
    }

    public void setSelected(String mSelectItem) {
        // Selects the first entry equal to the given text; with no match nothing changes.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(mSelectItem)) {
                setSelected(i);
                break;
            }
        }
    }

    /**
     * Runs on the Timer thread and only posts an empty message, leaving every state change to the
     * handler.
     */
    class ScrollTask extends TimerTask {
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }

    }
}
