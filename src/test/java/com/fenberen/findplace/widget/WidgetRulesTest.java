/*
 * Checks the rules of the app's date wheel, size-capped list and date-time dialog under
 * Robolectric. The wheel's private items and selectedIndex fields are read through reflection
 * instead of drawing the wheel. The helpers build a wheel from plain strings and feed it raw touch
 * events. Each test then compares the index and list the widget ended with against values worked
 * out by hand from the item count, a drag distance or a date range.
 */
package com.fenberen.findplace.widget;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import com.fenberen.findplace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static List<String> items(DatePickerView wheel) {
        return ReflectionHelpers.getField(wheel, "items");
    }

    private static int index(DatePickerView wheel) {
        return ReflectionHelpers.getField(wheel, "selectedIndex");
    }

    private static String shown(DatePickerView wheel) {
        // The value under the selection, which for a loop wheel is not at its input position
        // because the list is rotated.
        return items(wheel).get(index(wheel));
    }

    private DatePickerView wheel(boolean loop, String... values) {
        DatePickerView wheel = new DatePickerView(activity, null);
        wheel.setIsLoop(loop);
        // A resizable ArrayList rather than the fixed-size view that Arrays.asList returns.
        wheel.setData(new ArrayList<>(Arrays.asList(values)));
        return wheel;
    }

    private static void drag(DatePickerView wheel, float... ys) {
        // Every drag starts with a DOWN at y 0, so each MOVE y is a distance from that touch, and
        // a later call starts again from 0.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (float y : ys) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
        }
    }

    @Test
    public void wheelSelectsAQuarterDownThenTheFirstMatchAndIgnoresUnknownItems() {
        // Eight items start at index 8 / 4 = 2. "x" sits at 4 and 7 and the first one wins, an
        // unknown value leaves index 4, and position 7 keeps a non-loop list in order.
        DatePickerView wheel = wheel(false, "a", "b", "c", "d", "x", "f", "g", "x");
        assertEquals(2, index(wheel));
        wheel.setSelected("x");
        assertEquals(4, index(wheel));
        wheel.setSelected("nope");
        assertEquals(4, index(wheel));
        wheel.setSelected(7);
        assertEquals(7, index(wheel));
        assertEquals("a", items(wheel).get(0));
    }

    @Test
    public void loopWheelRotatesTheSelectedItemToTheMiddle() {
        DatePickerView wheel = wheel(true, "0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
        // Ten items put the middle at index 5, and selecting "8" rotates the list so "8" sits
        // there. The TreeSet check shows that rotation neither drops nor repeats an item.
        wheel.setSelected(8);
        assertEquals(5, index(wheel));
        assertEquals("[3, 4, 5, 6, 7, 8, 9, 0, 1, 2]", items(wheel).toString());
        wheel.setSelected("1");
        assertEquals(5, index(wheel));
        assertEquals("1", shown(wheel));
        assertEquals(10, new TreeSet<>(items(wheel)).size());
    }

    @Test
    public void dragPastHalfAnItemShiftsByOneAndStopsAtTheFirstWithoutLoop() {
        // unmeasured: items are 40 * 2.8 = 112 px apart
        DatePickerView wheel = wheel(false, "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11");
        // Twelve items start at 12 / 4 = 3; 50 px is under half the 112 px spacing, so nothing
        // moves.
        drag(wheel, 50);
        assertEquals(3, index(wheel));
        drag(wheel, 10); // 60 px in all
        // The first drag's 50 px was never ended by an UP and adds to these 10 px; 60 passes the
        // 56 px half-step, and moving down selects the earlier item.
        assertEquals(2, index(wheel));
        drag(wheel, 120, 240, 360, 480);
        // Many spacings downward still stop at 0 because this wheel does not loop.
        assertEquals(0, index(wheel));
        DatePickerView loop = wheel(true, "0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
        loop.setSelected(7);
        // On a loop wheel the index stays 5 while the list turns under it, so "6" shows; dragging
        // back up restores "7".
        drag(loop, 60);
        assertEquals("6", shown(loop));
        drag(loop, -60);
        assertEquals("7", shown(loop));
        assertEquals(5, index(loop));
        DatePickerView empty = wheel(true);
        // Moves and an UP on an empty wheel must pass without an exception and leave it empty.
        drag(empty, 60, -60);
        empty.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(items(empty).isEmpty());
    }

    @Test
    public void recyclerViewIsCappedOnlyWhenMeasuredLarger() {
        MaxLimitRecyclerView capped = new MaxLimitRecyclerView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxHeight, "300px").addAttribute(R.attr.maxWidth, "200px").build());
        // 400 by 500 exceeds both caps and is cut to 200 by 300, while 100 by 150 fits and stays;
        // with no attributes, 400 by 500 is kept.
        measure(capped, 400, 500);
        assertEquals(200, capped.getMeasuredWidth());
        assertEquals(300, capped.getMeasuredHeight());
        measure(capped, 100, 150);
        assertEquals(100, capped.getMeasuredWidth());
        assertEquals(150, capped.getMeasuredHeight());
        MaxLimitRecyclerView free = new MaxLimitRecyclerView(activity);
        measure(free, 400, 500);
        assertEquals(500, free.getMeasuredHeight());
        assertEquals(400, free.getMeasuredWidth());
    }

    private static void measure(View view, int w, int h) {
        // EXACTLY specs make w and h the size the view is told to take, so any other result comes
        // from the cap.
        view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Test
    public void dateTimePickerKeepsWheelsInsideTheRange() {
        String[] result = {null};
        DateTimePicker picker = new DateTimePicker(activity, "开始时间", t -> result[0] = t,
                "2023-11-15 08:30", "2025-06-01 10:00");
        // Index 0, 1 and 2 are the year, month and day wheels, as the item counts below show.
        DatePickerView[] wheels = ReflectionHelpers.getField(picker, "wheels");
        picker.show("2024-01-31 12:00");
        // The TreeSet sorts the items, so the check holds whatever rotation the wheel applied.
        assertEquals("[2023, 2024, 2025]", new TreeSet<>(items(wheels[0])).toString());
        assertEquals(12, items(wheels[1]).size());
        assertEquals(31, items(wheels[2]).size());
        // Invoking the month wheel's listener directly stands for a user picking "02" without
        // touch events.
        DatePickerView.OnSelectListener month = ReflectionHelpers.getField(wheels[1], "listener");
        month.onSelect("02");
        // February of a leap year has 29 days, and the selected 31 is pulled back to 29.
        assertEquals(29, items(wheels[2]).size());
        assertEquals("29", shown(wheels[2]));

        // A time before the range is clamped to its start. Only the start year's last two months
        // remain, and the day wheel runs from the 15th to the 30th: 30 - 15 + 1 = 16.
        picker.show("2020-01-01 00:00");
        assertEquals("[11, 12]", new TreeSet<>(items(wheels[1])).toString());
        assertEquals(16, items(wheels[2]).size());
        assertEquals("15", shown(wheels[2]));
        picker.findViewById(R.id.tv_select).performClick();
        assertEquals("2023-11-15 08:30", result[0]);
        assertFalse(picker.isShowing());

        picker.showSpecificTime(false);
        assertEquals(View.GONE, picker.findViewById(R.id.ll_time).getVisibility());
        // With the time row hidden, the reported time is 00:00 and not the range end's 10:00.
        picker.show("2030-01-01 00:00");
        assertEquals("[01, 02, 03, 04, 05, 06]", new TreeSet<>(items(wheels[1])).toString());
        picker.findViewById(R.id.tv_select).performClick();
        assertEquals("2025-06-01 00:00", result[0]);
    }
}
