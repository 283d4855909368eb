/*
 * Wraps the caller's click listener so that every tap first runs that listener and then starts a
 * countdown. The countdown runs on a main-looper Handler and keeps its deadline on
 * SystemClock.uptimeMillis. A Runnable that reposts itself redraws the seconds left and
 * reschedules itself at the next whole-second boundary until the time runs out. The handler exists
 * only between onCreate and onDestroy, so taps outside that window still run the listener but
 * start no countdown.
 */
package com.selvivik.widget.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A button that counts down after a tap: the listener given to setOnClickListener runs, then the
 * button is disabled and shows the seconds left followed by the after-text (for example
 * "59秒后重发"); at the end it is enabled again with the before-text. Call onCreate() before use
 * and onDestroy() when the screen goes.
 */
public class TimeButton extends Button {

    private String textBefore = "";
    private String textAfter = "";
    /**
     * The default countdown is 60 000 ms; setLenght changes it only for countdowns started
     * afterwards.
     */
    private long length = 60 * 1000;
    /**
     * Holds the caller's listener, because setOnClickListener is overridden to store it here
     * instead of replacing the internal listener.
     */
    private OnClickListener clickListener;
    /**
     * Null before onCreate and after onDestroy; start() returns early while it is null.
     */
    private Handler handler;
    private boolean counting;
    private long endTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = getTime();
            if (left <= 0) {
                stop();
                return;
            }
            // Rounds up, so a part of a second counts as a full one: 59 400 ms left shows 60, and
            // 59 000 ms shows 59.
            setText((left + 999) / 1000 + textAfter);
            // Waits only until the next whole second, for example 400 ms from 59 400 ms. An exact
            // multiple gives 0, which is replaced by a full 1000 ms so the same second is not
            // drawn twice in a row.
            long delay = left % 1000;
            handler.postDelayed(this, delay == 0 ? 1000 : delay);
        }
    };

    public TimeButton(Context context) {
        this(context, null);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        // Passes the platform button style so an instance made in code gets the same theme as one
        // inflated from XML.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public TimeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Calls super directly, because this class's own setOnClickListener only stores a
        // listener; as a result the internal listener can never be replaced.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                // Runs after the caller's listener, so a listener that throws leaves the countdown
                // unstarted.
                start();
            }
        });
    }

    /** Sets up the countdown's timer on the main looper. */
    public void onCreate() {
        handler = new Handler(Looper.getMainLooper());
    }

    /** Stops the countdown and releases the timer. */
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        counting = false;
    }

    /** Text shown when no countdown runs. */
    public TimeButton setTextBefore(String textBefore) {
        this.textBefore = textBefore;
        // During a countdown the text is left alone; stop() shows the new value when the count
        // ends.
        if (!counting) {
            setText(textBefore);
        }
        return this;
    }

    /** Text shown after the seconds left. */
    public TimeButton setTextAfter(String textAfter) {
        this.textAfter = textAfter;
        return this;
    }

    /** Countdown length in milliseconds. */
    public TimeButton setLenght(long length) {
        this.length = length;
        return this;
    }

    /** Milliseconds left, 0 when no countdown runs. */
    public long getTime() {
        return counting ? endTime - SystemClock.uptimeMillis() : 0;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    private void start() {
        if (handler == null) {
            return;
        }
        // Drops any pending tick so that a restart cannot leave two reposting chains running.
        handler.removeCallbacks(tick);
        counting = true;
        endTime = SystemClock.uptimeMillis() + length;
        setEnabled(false);
        // Runs the first tick at once, so the time left (60 with the default length) and the
        // disabled state show immediately.
        tick.run();
    }

    private void stop() {
        counting = false;
        setEnabled(true);
        setText(textBefore);
    }
}
