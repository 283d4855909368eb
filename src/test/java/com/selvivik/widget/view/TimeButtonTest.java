/*
 * Checks the count-down button. A tap runs the caller's listener, disables the button and counts
 * 60 seconds on the main looper before restoring the before text.
 */
package com.selvivik.widget.view;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeButtonTest {

    @Test
    public void tapCountsDownDisabledThenReenablesWithTheBeforeText() {
        TimeButton button = new TimeButton(Robolectric.buildActivity(Activity.class).setup().get());
        button.onCreate();
        // The setters return the button, so they chain.
        button.setTextBefore("获取验证码").setTextAfter("秒后重发");
        int[] taps = {0};
        button.setOnClickListener(v -> taps[0]++);
        button.performClick();
        assertEquals(1, taps[0]);
        assertFalse(button.isEnabled());
        assertEquals("60秒后重发", button.getText().toString());
        // getTime is the remaining milliseconds, just under 60000 right after the tap.
        assertTrue(button.getTime() > 59_000 && button.getTime() <= 60_000);
        // The looper clock is moved by hand: 1.5 s shows 59, and 58.5 s more makes 60 s, which
        // ends the count.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("59秒后重发", button.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(58_500));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.getTime() <= 0);
    }
}
