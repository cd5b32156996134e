/*
 * Wraps the ride-later flow for a screen. It shows a date-time picker limited to the next 30 days
 * and hands the chosen time to a listener. It then passes a chosen ride either to RideLaterService
 * for an on-device alarm or to Connector for the server. The context must be an AppCompatActivity,
 * since the picker is shown through its support fragment manager.
 */
package com.zalralio.wifycab.Activities.MainPageUser.RideLater;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.zalralio.wifycab.Activities.MainPageUser.Connector;
import com.zalralio.wifycab.Backend.DataModels.RideRequestModel;
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class RideLater {

    /**
     * Used both as the Activity that hosts the picker and as the context that starts the service.
     */
    Context context;
    /**
     * Must be set before either dialog button is pressed, because both click handlers call it
     * without a null check.
     */
    OnRideLaterListeners onRideLaterListeners;

    public interface OnRideLaterListeners {
        void onRideLaterConfirmed(Date clickedDate);
        void onRideLaterCancel();
    }

    public RideLater(Context context) {
        this.context = context;
    }

    public void setOnRideLaterListeners(OnRideLaterListeners onRideLaterListeners) {
        this.onRideLaterListeners = onRideLaterListeners;
    }

    private AppCompatActivity getActivity() {
        return (AppCompatActivity) context;
    }

    public void showDateTimePicker() {

        final SwitchDateTimeDialogFragment dateTimeFragment = SwitchDateTimeDialogFragment.newInstance(
                "Please select your ride time",
                "OK",
                "Cancel"
        );

        dateTimeFragment.startAtCalendarView();
        dateTimeFragment.set24HoursMode(false);

        // The allowed window runs from the moment the dialog opens to the same clock time 30 days
        // later, and the picker opens on the current time.
        dateTimeFragment.setMinimumDateTime(Calendar.getInstance().getTime());

        Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DAY_OF_MONTH, 30);
        Date dateAfter30days = calendar.getTime();
        dateTimeFragment.setMaximumDateTime(dateAfter30days);

        dateTimeFragment.setDefaultDateTime(Calendar.getInstance().getTime());

        // If the library rejects the "dd MMMM" pattern, the exception is ignored and the picker
        // keeps its own format.
        try {
            dateTimeFragment.setSimpleDateMonthAndDayFormat(new SimpleDateFormat("dd MMMM", Locale.getDefault()));
        } catch (SwitchDateTimeDialogFragment.SimpleDateMonthAndDayFormatException e) {

        }


        dateTimeFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonClickListener() {


            @Override
            public void onPositiveButtonClick(Date date) {

                // Example: a time of 10:00 picked but confirmed at 10:00:20 is already past, so it
                // is moved one minute later, to 10:01.
                Date currentTime = Calendar.getInstance().getTime();
                if(currentTime.after(date)){
                    //Time selects has passed ,adding 1 min to selected date
                    date.setTime(date.getTime() + 1000 * 60);
                }
                onRideLaterListeners.onRideLaterConfirmed(date);


            }

            @Override
            public void onNegativeButtonClick(Date date) {
                onRideLaterListeners.onRideLaterCancel();
            }

        });
        dateTimeFragment.show(getActivity().getSupportFragmentManager(), "dialog_time");
    }


    /**
     * Asks RideLaterService to store the ride and re-arm its alarm. rideDate is not put in the
     * intent, so the service reads the time from the model's own date and time fields.
     */
    public void scheduleRideLater( final RideRequestModel rideRequestModel, final Date rideDate, final String vehicleType) {

        Intent rideLaterManagerIntent =  new Intent(context,RideLaterService.class);
        rideLaterManagerIntent.putExtra("action","add");
        rideLaterManagerIntent.putExtra("ride_request_model" , rideRequestModel);
        rideLaterManagerIntent.putExtra("vehicle_type" , vehicleType);
        context.startService(rideLaterManagerIntent);
    }

    /**
     * Sends the ride to the server through a new Connector, and the result arrives on the given
     * callback.
     */
    public void scheduleLaterRide(RideRequestModel mModel, Connector.OnRideRequestLaterResponse onRideRequestLaterResponse) {

        Connector mConnector = new Connector(context);
        mConnector.setRideLater( mModel , onRideRequestLaterResponse);

    }
}
