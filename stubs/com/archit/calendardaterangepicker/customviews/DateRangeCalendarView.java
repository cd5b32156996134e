// Stand-in for com.archit.calendardaterangepicker.customviews.DateRangeCalendarView (date range
// picker, served only in a later, different form): a month calendar; the first tapped day starts a
// range, the second ends it (the earlier one becomes the start), a third starts a new range.
package com.archit.calendardaterangepicker.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateRangeCalendarView extends LinearLayout {

    public interface CalendarListener {
        void onFirstDateSelected(Calendar startDate);

        void onDateRangeSelected(Calendar startDate, Calendar endDate);
    }

    private CalendarListener listener;
    private final Calendar month = Calendar.getInstance();
    private Calendar start, end;
    private final TextView monthTitle;
    private final LinearLayout days;

    public DateRangeCalendarView(Context context) {
        this(context, null);
    }

    public DateRangeCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Days are whole days: each one given to the listener is at its midnight.
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);

        LinearLayout bar = new LinearLayout(context);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, -1);
                showMonth();
            }
        });
        monthTitle = new TextView(context);
        monthTitle.setGravity(Gravity.CENTER);
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, 1);
                showMonth();
            }
        });
        bar.addView(previous);
        bar.addView(monthTitle, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        bar.addView(next);
        addView(bar);

        days = new LinearLayout(context);
        days.setOrientation(VERTICAL);
        addView(days);
        showMonth();
    }

    public void setCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }

    public void resetAllSelectedViews() {
        start = null;
        end = null;
        showMonth();
    }

    private void onDayTapped(Calendar day) {
        if (start == null || end != null) {
            start = day;
            end = null;
            if (listener != null) listener.onFirstDateSelected((Calendar) start.clone());
        } else {
            if (day.before(start)) {
                end = start;
                start = day;
            } else {
                end = day;
            }
            if (listener != null) listener.onDateRangeSelected((Calendar) start.clone(), (Calendar) end.clone());
        }
        showMonth();
    }

    /** Lays out the shown month: a row of weekday initials, then one row of seven cells per week. */
    private void showMonth() {
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
        days.removeAllViews();
        LinearLayout row = new LinearLayout(getContext());
        for (String name : new String[]{"S", "M", "T", "W", "T", "F", "S"}) addCell(row, name, Color.TRANSPARENT, null);
        days.addView(row);

        Calendar day = (Calendar) month.clone();
        day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
        do {
            row = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                final Calendar cellDay = (Calendar) day.clone();
                if (cellDay.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                    addCell(row, String.valueOf(cellDay.get(Calendar.DAY_OF_MONTH)), colourOf(cellDay), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDayTapped(cellDay);
                        }
                    });
                } else {
                    addCell(row, "", Color.TRANSPARENT, null);
                }
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            days.addView(row);
        } while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH));
    }

    private int colourOf(Calendar day) {
        if ((start != null && sameDay(day, start)) || (end != null && sameDay(day, end))) return Color.rgb(255, 193, 7);
        if (start != null && end != null && day.after(start) && day.before(end)) return Color.rgb(255, 236, 179);
        return Color.TRANSPARENT;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private void addCell(LinearLayout row, String text, int background, OnClickListener onClick) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        cell.setBackgroundColor(background);
        cell.setOnClickListener(onClick);
        row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
