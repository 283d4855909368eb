/*
 * Lets the user pick a date and time inside a fixed range from five linked wheels. The range ends
 * are parsed once into field arrays. show clamps the first time into the range and fills selected,
 * and refresh rebuilds each wheel below a changed one so its bounds follow the wheels above it.
 * Each wheel's listener stores its value and refreshes the wheels after it, and the confirm button
 * formats selected back into the range's pattern.
 */
package com.fenberen.findplace.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fenberen.findplace.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dialog with year, month, day, hour and minute wheels, limited to the range start..end
 * ("yyyy-MM-dd HH:mm"). Confirming hands the chosen time in the same format to the handler.
 */
public class DateTimePicker extends Dialog {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String PATTERN = "yyyy-MM-dd HH:mm";
    /* Lower and upper bounds of each wheel inside the range; the day's upper bound is the month length. */
    private static final int[] MIN = {0, 1, 1, 0, 0};
    /**
     * The year entries are never used: the year wheel has no wheels above it, so it always spans
     * the start's year to the end's year.
     */
    private static final int[] MAX = {0, 12, 31, 23, 59};

    private final ResultHandler handler;
    private final Date startTime;
    private final Date endTime;
    private final int[] start;
    private final int[] end;
    /** The value each wheel shows: year, month (1-12), day, hour, minute. */
    private final int[] selected = new int[5];
    private final DatePickerView[] wheels = new DatePickerView[5];
    private boolean specificTime = true;

    public DateTimePicker(Context context, String title, ResultHandler handler, String startDate, String endDate) {
        super(context);
        this.handler = handler;
        startTime = parse(startDate);
        endTime = parse(endDate);
        // Field order is year, month 1-12, day, hour, minute, the same order selected uses.
        start = fields(startTime);
        end = fields(endTime);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_time_picker);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        int[] ids = {R.id.year_pv, R.id.month_pv, R.id.day_pv, R.id.hour_pv, R.id.minute_pv};
        for (int i = 0; i < 5; i++) {
            final int index = i;
            wheels[i] = findViewById(ids[i]);
            wheels[i].setOnSelectListener(text -> {
                // A selection rebuilds only the wheels after it; e.g. picking a month rebuilds
                // day, hour and minute.
                selected[index] = Integer.parseInt(text);
                refresh(index + 1);
            });
        }
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_select).setOnClickListener(v -> {
            handler.handle(String.format(Locale.US, "%04d-%02d-%02d %s", selected[0], selected[1], selected[2],
                    specificTime ? String.format(Locale.US, "%02d:%02d", selected[3], selected[4]) : "00:00"));
            dismiss();
        });
    }

    /**
     * Opens the dialog at the given time, clamped into the range; unreadable text opens at the end.
     */
    public void show(String time) {
        Date date = parse(time);
        if (date == null || date.after(endTime)) {
            date = endTime;
        } else if (date.before(startTime)) {
            date = startTime;
        }
        // All five fields are copied before refresh(0), so each one is clamped against bounds that
        // depend on the fields above it.
        System.arraycopy(fields(date), 0, selected, 0, 5);
        refresh(0);
        show();
    }

    /**
     * Rebuilds the wheels from index from down. A wheel whose upper wheels all sit at the range's
     * start (end) begins (ends) at the start's (end's) value; its selection is kept or clamped.
     */
    private void refresh(int from) {
        for (int i = from; i < 5; i++) {
            boolean atStart = true;
            boolean atEnd = true;
            // For example, with a start in month 3 on day 10, the day wheel starts at 10 only
            // while the start's year and month 3 are selected; otherwise it starts at 1.
            for (int j = 0; j < i; j++) {
                atStart &= selected[j] == start[j];
                atEnd &= selected[j] == end[j];
            }
            int min = atStart ? start[i] : MIN[i];
            int max = atEnd ? end[i] : MAX[i];
            // Away from the end boundary, the day's top is the month's real length, so February of
            // a leap year gives 29.
            if (i == 2 && !atEnd) {
                Calendar month = Calendar.getInstance();
                month.clear();
                month.set(selected[0], selected[1] - 1, 1);
                max = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            // Clamping keeps an earlier pick valid after the bounds shrink; e.g. day 31 becomes 30
            // when April is chosen.
            selected[i] = Math.max(min, Math.min(max, selected[i]));
            ArrayList<String> items = new ArrayList<>();
            for (int value = min; value <= max; value++) {
                // Years are unpadded and the other fields have two digits, so the listener's
                // Integer.parseInt reads them back.
                items.add(String.format(Locale.US, i == 0 ? "%d" : "%02d", value));
            }
            wheels[i].setData(items);
            wheels[i].setSelected(String.format(Locale.US, i == 0 ? "%d" : "%02d", selected[i]));
            // A wheel with only one value cannot scroll, e.g. minutes when start and end fall in
            // the same minute.
            wheels[i].setCanScroll(items.size() > 1);
        }
    }

    public void showSpecificTime(boolean show) {
        specificTime = show;
        findViewById(R.id.ll_time).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setIsLoop(boolean isLoop) {
        for (DatePickerView wheel : wheels) {
            wheel.setIsLoop(isLoop);
        }
    }

    public void setDayIsLoop(boolean isLoop) {
        wheels[2].setIsLoop(isLoop);
    }

    public void setMonIsLoop(boolean isLoop) {
        wheels[1].setIsLoop(isLoop);
    }

    private static Date parse(String time) {
        try {
            // Parses in the default time zone, the one Calendar.getInstance uses in fields, so a
            // parsed time splits back into the same fields.
            return new SimpleDateFormat(PATTERN, Locale.US).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    private static int[] fields(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar months are 0-based, so one is added to give 1-12.
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};
    }
}
