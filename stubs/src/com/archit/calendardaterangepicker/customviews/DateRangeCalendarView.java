// Stand-in for the date-range calendar library's DateRangeCalendarView: one month at a time as a
// grid of tappable day TextViews (each tagged "yyyy-MM-dd"), with "<" and ">" to change month
// within the visible range. The first day tapped starts a range, the second ends it.
package com.archit.calendardaterangepicker.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateRangeCalendarView extends LinearLayout {

    public interface CalendarListener {
        void onFirstDateSelected(Calendar startDate);

        void onDateRangeSelected(Calendar startDate, Calendar endDate);
    }

    private static final String[] WEEK_DAYS = {"S", "M", "T", "W", "T", "F", "S"};

    private final TextView txtPrev;
    private final TextView txtMonth;
    private final TextView txtNext;
    private final GridLayout grid;

    private Calendar currentMonth;
    private Calendar minMonth;
    private Calendar maxMonth;
    private Calendar startDate;
    private Calendar endDate;
    private CalendarListener calendarListener;

    public DateRangeCalendarView(Context context) {
        this(context, null);
    }

    /**
     * Here attrs is only handed to LinearLayout. The library's own XML attributes, such as its
     * colours and fonts, are not read in this stub.
     */
    public DateRangeCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        txtPrev = headerText(context, "<");
        txtMonth = headerText(context, "");
        txtNext = headerText(context, ">");
        header.addView(txtPrev, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        header.addView(txtMonth, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(txtNext, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        grid = new GridLayout(context);
        grid.setColumnCount(7);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Months change only through these two buttons in this stub, whereas the library's view
        // pages between months by swiping.
        txtPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(-1);
            }
        });
        txtNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
            }
        });

        currentMonth = firstOfMonth(Calendar.getInstance());
        showMonth();
    }

    public void setVisibleMonthRange(Calendar startMonth, Calendar endMonth) {
        minMonth = firstOfMonth(startMonth);
        maxMonth = firstOfMonth(endMonth);
        currentMonth = clamp(currentMonth);
        showMonth();
    }

    public void setSelectedDateRange(Calendar start, Calendar end) {
        startDate = startOfDay(start);
        endDate = startOfDay(end);
        showMonth();
    }

    public void setCurrentMonth(Calendar month) {
        currentMonth = clamp(firstOfMonth(month));
        showMonth();
    }

    public void setCalendarListener(CalendarListener listener) {
        calendarListener = listener;
    }

    private void moveMonth(int months) {
        Calendar month = (Calendar) currentMonth.clone();
        month.add(Calendar.MONTH, months);
        setCurrentMonth(month);
    }

    private void onDayTapped(Calendar day) {
        if (startDate == null || endDate != null || day.before(startDate)) {
            startDate = day;
            endDate = null;
            showMonth();
            if (calendarListener != null) {
                calendarListener.onFirstDateSelected((Calendar) startDate.clone());
            }
        } else {
            endDate = day;
            showMonth();
            if (calendarListener != null) {
                calendarListener.onDateRangeSelected((Calendar) startDate.clone(), (Calendar) endDate.clone());
            }
        }
    }

    private void showMonth() {
        Context context = getContext();
        txtMonth.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(currentMonth.getTime()));
        txtPrev.setEnabled(minMonth == null || currentMonth.after(minMonth));
        txtNext.setEnabled(maxMonth == null || currentMonth.before(maxMonth));

        grid.removeAllViews();
        for (String weekDay : WEEK_DAYS) {
            grid.addView(cell(context, weekDay), cellParams());
        }
        // The week always starts on Sunday in this stub, while the library lets the first weekday
        // be shifted with a week offset.
        int blanks = currentMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        for (int i = 0; i < blanks; i++) {
            grid.addView(cell(context, ""), cellParams());
        }
        SimpleDateFormat tagFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        int days = currentMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            final Calendar day = (Calendar) currentMonth.clone();
            day.set(Calendar.DAY_OF_MONTH, d);
            TextView txtDay = cell(context, String.valueOf(d));
            txtDay.setTag(tagFormat.format(day.getTime()));
            if (day.equals(startDate) || day.equals(endDate)) {
                txtDay.setBackgroundColor(Color.rgb(0x21, 0x96, 0xF3));
                txtDay.setTextColor(Color.WHITE);
            } else if (startDate != null && endDate != null && day.after(startDate) && day.before(endDate)) {
                txtDay.setBackgroundColor(Color.rgb(0xBB, 0xDE, 0xFB));
            }
            txtDay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDayTapped(day);
                }
            });
            grid.addView(txtDay, cellParams());
        }
    }

    private Calendar clamp(Calendar month) {
        if (minMonth != null && month.before(minMonth)) {
            return (Calendar) minMonth.clone();
        }
        if (maxMonth != null && month.after(maxMonth)) {
            return (Calendar) maxMonth.clone();
        }
        return month;
    }

    private static Calendar startOfDay(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static Calendar firstOfMonth(Calendar calendar) {
        Calendar month = startOfDay(calendar);
        month.set(Calendar.DAY_OF_MONTH, 1);
        return month;
    }

    private static TextView headerText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 16, 24, 16);
        return view;
    }

    private static TextView cell(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 12, 0, 12);
        return view;
    }

    private static GridLayout.LayoutParams cellParams() {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        params.width = 0;
        return params;
    }
}
