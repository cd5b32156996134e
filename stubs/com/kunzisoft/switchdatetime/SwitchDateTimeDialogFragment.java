// Stand-in for com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment (SwitchDateTimePicker, not
// served by any registry): a dialog with the platform DatePicker, then the TimePicker (the header
// switches between them), kept within the minimum and maximum; the buttons hand the chosen Date to
// the listener.
package com.kunzisoft.switchdatetime;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SwitchDateTimeDialogFragment extends DialogFragment {

    public interface OnButtonClickListener {
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);
    }

    /** Thrown when the format holds more than day and month fields. */
    public static class SimpleDateMonthAndDayFormatException extends Exception {
        public SimpleDateMonthAndDayFormatException(String message) {
            super(message);
        }
    }

    private boolean startAtCalendar = true;
    private boolean is24Hours = true;
    private Date minimum, maximum, defaultDate;
    private SimpleDateFormat monthAndDayFormat = new SimpleDateFormat("dd MMMM");
    private OnButtonClickListener listener;
    private final Calendar chosen = Calendar.getInstance();
    private DatePicker datePicker;
    private TimePicker timePicker;
    private TextView header;

    public static SwitchDateTimeDialogFragment newInstance(String title, String positiveButton, String negativeButton) {
        SwitchDateTimeDialogFragment fragment = new SwitchDateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("positive", positiveButton);
        args.putString("negative", negativeButton);
        fragment.setArguments(args);
        return fragment;
    }

    public void startAtCalendarView() {
        startAtCalendar = true;
    }

    public void set24HoursMode(boolean is24Hours) {
        this.is24Hours = is24Hours;
    }

    public void setMinimumDateTime(Date minimum) {
        this.minimum = minimum;
    }

    public void setMaximumDateTime(Date maximum) {
        this.maximum = maximum;
    }

    public void setDefaultDateTime(Date date) {
        this.defaultDate = date;
    }

    public void setSimpleDateMonthAndDayFormat(SimpleDateFormat format) throws SimpleDateMonthAndDayFormatException {
        if (!format.toPattern().matches("[dM\\s\\p{Punct}]*")) {
            throw new SimpleDateMonthAndDayFormatException(format.toPattern() + " is not a day and month format");
        }
        monthAndDayFormat = format;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the library, which inflates its own layout with a month calendar, a year list and its
     * own clock picker, this stub builds the dialog from the platform DatePicker and TimePicker,
     * so there is no separate year view.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (defaultDate != null) chosen.setTime(defaultDate);
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);

        header = new TextView(getActivity());
        header.setTextSize(20);
        header.setPadding(32, 24, 32, 24);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendar(datePicker.getVisibility() != View.VISIBLE);
            }
        });
        content.addView(header);

        datePicker = new DatePicker(getActivity());
        if (minimum != null) datePicker.setMinDate(minimum.getTime());
        if (maximum != null) datePicker.setMaxDate(maximum.getTime());
        datePicker.init(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        chosen.set(year, month, day);
                        showCalendar(false);
                    }
                });
        content.addView(datePicker);

        timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(is24Hours);
        timePicker.setHour(chosen.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(chosen.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                chosen.set(Calendar.HOUR_OF_DAY, hour);
                chosen.set(Calendar.MINUTE, minute);
                showHeader();
            }
        });
        content.addView(timePicker);
        showCalendar(startAtCalendar);

        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setView(content)
                .setPositiveButton(args.getString("positive"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onPositiveButtonClick(chosenDate());
                    }
                })
                .setNegativeButton(args.getString("negative"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onNegativeButtonClick(chosenDate());
                    }
                })
                .create();
    }

    private void showCalendar(boolean calendar) {
        datePicker.setVisibility(calendar ? View.VISIBLE : View.GONE);
        timePicker.setVisibility(calendar ? View.GONE : View.VISIBLE);
        showHeader();
    }

    private void showHeader() {
        SimpleDateFormat time = new SimpleDateFormat(is24Hours ? "HH:mm" : "hh:mm a");
        header.setText(monthAndDayFormat.format(chosen.getTime()) + "  " + time.format(chosen.getTime()));
    }

    /** The picked date and time, seconds dropped, brought within the minimum and maximum. */
    private Date chosenDate() {
        chosen.set(Calendar.SECOND, 0);
        chosen.set(Calendar.MILLISECOND, 0);
        Date date = chosen.getTime();
        if (minimum != null && date.before(minimum)) date = new Date(minimum.getTime());
        if (maximum != null && date.after(maximum)) date = new Date(maximum.getTime());
        return date;
    }
}
