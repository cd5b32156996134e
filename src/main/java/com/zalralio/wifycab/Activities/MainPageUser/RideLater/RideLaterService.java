/*
 * Keeps scheduled rides on the device and drives each one to a driver call. Every start command
 * reloads the rides saved as JSON in shared preferences and applies one action: "update", "add",
 * "remove" or "initialize_call". It then re-arms a single alarm one minute before the earliest
 * ride and shows that ride's time in a foreground notification. When the alarm fires,
 * RideLaterReceiver sends "initialize_call", which runs a one-minute countdown, then removes the
 * ride and opens MainPageActivity to request a driver. Rides already past when rescheduling are
 * dropped with a missed-ride notification.
 */
package com.zalralio.wifycab.Activities.MainPageUser.RideLater;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Parcel;
import android.support.annotation.Nullable;

import com.zalralio.wifycab.Activities.MainPageActivity;
import com.zalralio.wifycab.Backend.DataModels.RideRequestModel;
import com.zalralio.wifycab.Backend.StaticVariables;
import com.zalralio.wifycab.Backend.Utilities.ParcelableUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RideLaterService extends Service{
 
    /**
     * Rebuilt from storage at the start of every command, so any change made here must be saved to
     * last.
     */
    List<RideRequestModel> rideRequestModels;
    RideLaterNotifications notifications;
    /**
     * Either empty or "initiating_call" while a countdown runs; it blocks a second countdown and
     * the missed-ride alert.
     */
    String state = "";
    /**
     * The running countdown and the id of the ride it calls, so that removing that ride stops it.
     */
    CountDownTimer callTimer;
    String callRideID;
    @Override
    public void onDestroy() {
        removeNotifications();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Requires an intent carrying an "action" extra; the action is matched case-insensitively.
        // A sticky restart after the process was killed brings a null intent, which re-arms the
        // saved rides as "update" does.
        String action = intent != null ? intent.getStringExtra("action") : "update";

        // Created once per service instance and kept across commands.
        if (notifications == null)
        notifications = new RideLaterNotifications(RideLaterService.this);
        rideRequestModels = loadRideModels();

        // The checks are separate ifs, but one intent carries one action, so at most one branch
        // runs; an unknown action only reloads the list.
        if (action.equalsIgnoreCase("update")) {

            updateRideScheduler();

        }
        if (action.equalsIgnoreCase("add")){
            scheduleRideLaterEvent(intent);
        }
        if (action.equalsIgnoreCase("remove")){
             RideRequestModel mRideRequestModel = intent.getParcelableExtra("ride_request_model");
            removeRideLaterEvent(mRideRequestModel.getRide_ID());
        }
        if (action.equalsIgnoreCase("initialize_call")){
            initializeCallDriver(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void updateRideScheduler() {

        // Calling onDestroy here only runs its cleanup, which removes the foreground notification.
        // The alarm armed for the last ride is cancelled too, so a removed ride is not called.
        if (rideRequestModels.size() == 0){
         ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(RideLaterService.this,0,
                 new Intent(RideLaterService.this , RideLaterReceiver.class),PendingIntent.FLAG_UPDATE_CURRENT));
         onDestroy();
        }else {
            //Sort rides by time to get earliest rides first
            Collections.sort(rideRequestModels, new Comparator<RideRequestModel>() {
                @Override
                public int compare(RideRequestModel o1, RideRequestModel o2) {

                    String ride_Date1 = o1.getRide_Date();
                    String ride_Time1 = o1.getRide_Time();
                    String ride_Date2 = o2.getRide_Date();
                    String ride_Time2 = o2.getRide_Time();
                    
                    Date d1 = new Date();
                    Date d2 = new Date();

                    try {
                        d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" , Locale.US).parse(ride_Date1+" "+ride_Time1);
                        d2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" , Locale.US).parse(ride_Date2+" "+ride_Time2);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    return d1.compareTo(d2);
                }
            });

            // Example: rides at 09:00 and 10:30 are saved and it is now 09:30. The 09:00 ride
            // comes first and is past, so it is removed, and that removal calls this method again,
            // which arms 10:30. Several past rides are dropped one call at a time this way.
            RideRequestModel mModel = rideRequestModels.get(0);
            Date date = null;
            try {
                date =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" , Locale.US).parse(
                        mModel.getRide_Date() + " " + mModel.getRide_Time());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // An unreadable first ride stops scheduling here, leaving any earlier alarm and
            // notification as they are.
            if (date == null) {
                return;
            }
            if (Calendar.getInstance().getTime().after(date)){
                //This ride is missed, notify and remove it from the list

                if (!notifications.isMissedRideNotificationShowing()){
                    // Posted only when the check reports no alert showing;
                    // showMissedRideNotification also skips it while a countdown runs.
                    showMissedRideNotification();
                }
                    removeRideLaterEvent(mModel.getRide_ID());
            }else {
             //Schedule alarm one minute before the ride
               AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // Request code 0 and the same receiver make this the one pending intent, so each
                // new alarm replaces the last and the cancel above matches it, since extras do not
                // count in that match.
                Intent call_alert_intent = new Intent(RideLaterService.this , RideLaterReceiver.class);
                // The model is marshalled to bytes for the alarm, and RideLaterReceiver rebuilds
                // it from them.
                call_alert_intent.putExtra("ride_request_model" , ParcelableUtil.marshall(mModel));
                PendingIntent pendingIntent = PendingIntent.getBroadcast(RideLaterService.this,0,call_alert_intent,PendingIntent.FLAG_UPDATE_CURRENT);
                // Example: a ride at 10:30 arms the alarm for 10:29, and the 60-second countdown
                // started then calls the driver at about 10:30. RTC_WAKEUP fires even while the
                // device sleeps.
                mgr.set(AlarmManager.RTC_WAKEUP , (date.getTime() - (1000*60)) ,pendingIntent);

                //Updating foreground notification

                manageNotifications(mModel);
            }
        }
    }
    /**
     * Appends the ride from the "add" intent, saves and re-arms, so a ride earlier than the armed
     * one takes over the alarm.
     */
    private void scheduleRideLaterEvent( Intent intent) {
        RideRequestModel mRideRequestModel = intent.getParcelableExtra("ride_request_model");

        rideRequestModels.add(mRideRequestModel);
        saveRideModels();
        updateRideScheduler();
    }

    /**
     * When several entries share the id, only the last match is removed. An id that matches
     * nothing still saves and re-arms.
     */
    private void removeRideLaterEvent( String RideID) {
        int index =  -1;
        for (int i = 0; i < rideRequestModels.size(); i++) {
            if (RideID.equalsIgnoreCase(rideRequestModels.get(i).getRide_ID())){
                index = i;
            }
        }
        if (index!= -1)
            rideRequestModels.remove(index);
        // A ride removed during its countdown is not called.
        if (callTimer != null && RideID.equalsIgnoreCase(callRideID)) {
            callTimer.cancel();
            callTimer = null;
            state = "";
        }
        saveRideModels();
        updateRideScheduler();
    }


    /**
     * A call request that arrives while a countdown runs is dropped and its ride removed, so only
     * one ride is called at a time. Otherwise a 60-second timer starts that ticks once a second.
     */
    private void initializeCallDriver(final Intent intent) {

        if(state.equalsIgnoreCase("initiating_call")){
            RideRequestModel mRideRequestModel = intent.getParcelableExtra("ride_request_model");
            removeRideLaterEvent(mRideRequestModel.getRide_ID());

        } else {

            callRideID = ((RideRequestModel) intent.getParcelableExtra("ride_request_model")).getRide_ID();
            callTimer = new CountDownTimer(60 * 1000, 1000) {

                // The first tick comes right after start, so state is set at once; each tick
                // rewrites the status notification, e.g. "Calling driver in 59 secs".
                public void onTick(long millisUntilFinished) {
                    int secondsLeft = (int) (millisUntilFinished / 1000);
                    notifications.createForegroundStatusNotification("Scheduled ride initiating... "
                                                    ,"Calling driver in "+secondsLeft+" secs");
                    state = "initiating_call";
                }

                public void onFinish() {

                    //calling driver
                    RideRequestModel mRideRequestModel = intent.getParcelableExtra("ride_request_model");

                    // Removal runs first and re-arms the next ride and its status notification
                    // before the driver call starts; state is cleared afterwards. The finished
                    // timer is dropped first, so this removal does not count as a cancel.
                    callTimer = null;
                    removeRideLaterEvent(mRideRequestModel.getRide_ID());
                    callDriver(mRideRequestModel);
                    state = "";
                }
            }.start();
        }
    }
    
    /**
     * Publishes the ride's coordinates and place names through StaticVariables and opens
     * MainPageActivity with the "ride_later" action. NEW_TASK is needed because a Service starts
     * the activity.
     */
    private void callDriver(final RideRequestModel mRideRequestModel) {

        // parseDouble throws on coordinates that are not numbers.
        StaticVariables.PICK_LAT = Double.parseDouble(mRideRequestModel.getFrom_Latitude());
        StaticVariables.PICK_LONG = Double.parseDouble(mRideRequestModel.getFrom_Longitude());
        StaticVariables.DROP_LAT = Double.parseDouble(mRideRequestModel.getTo_Latitude());
        StaticVariables.DROP_LONG = Double.parseDouble(mRideRequestModel.getTo_Longitude());
        StaticVariables.PICK_PLACE = mRideRequestModel.getFrom_PLace();
        StaticVariables.DROP_PLACE = mRideRequestModel.getTo_Place();
        Intent callDriverIntent =new Intent(RideLaterService.this, MainPageActivity.class);
        callDriverIntent.putExtra("action", "ride_later");
        callDriverIntent.putExtra("ride_request_model", mRideRequestModel);
        callDriverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callDriverIntent);
    }

    /**
     * Shows the destination and the ride time as month, day, year and 12-hour clock, e.g. "02:05
     * PM" for a stored "14:05:00".
     */
    private void manageNotifications(RideRequestModel model) {

        Date date = null;
        try {
            date =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" , Locale.US).parse(
                    model.getRide_Date() + " " + model.getRide_Time());
        } catch (ParseException e) {
            e.printStackTrace();
        }


        String d = new SimpleDateFormat("MMMM dd yyyy, hh:mm a").format(date);
        notifications.createForegroundStatusNotification("Next ride scheduled on "
                                                        , "To : "+model.getTo_Place()+"\n "+d);
    }

    private void removeNotifications() {
       if (notifications != null)
        notifications.removeNotification();
    }

    /**
     * Skipped while a countdown runs.
     */
    private void  showMissedRideNotification() {
        if (state.equalsIgnoreCase("")){
            notifications.showMissedRideNotification("Missed scheduled rides"
                    , "Swipe to dismiss");
        }



    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Alarm target that turns the marshalled bytes back into the ride and forwards it to the
     * service as "initialize_call".
     */
    public static class RideLaterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {

           byte[] bytes =  intent.getByteArrayExtra("ride_request_model");
           Parcel parcel = ParcelableUtil.unmarshall(bytes);
           RideRequestModel rideRequestModel = RideRequestModel.CREATOR.createFromParcel(parcel);

           Intent initiateCallIntent = new Intent(context , RideLaterService.class);
           initiateCallIntent.putExtra("action","initialize_call");
           initiateCallIntent.putExtra("ride_request_model" , rideRequestModel);
           context.startService(initiateCallIntent);
        }
    }

    /**
     * Writes the whole list as one JSON string under "ride_later_models". apply() stores it
     * asynchronously, while the in-memory list is already current.
     */
    private void saveRideModels() {

        SharedPreferences sp = getSharedPreferences("AppData2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        String json = gson.toJson(rideRequestModels);
        editor.putString("ride_later_models", json);
        editor.apply();

    }

    /**
     * Returns an empty list when nothing is stored or the JSON cannot be read, so callers never
     * get null.
     */
    private List<RideRequestModel> loadRideModels() {

        List<RideRequestModel> models = new ArrayList<>();
        SharedPreferences sp = getSharedPreferences("AppData2", Context.MODE_PRIVATE);
        if (sp != null) {

            try {
                Gson gson = new Gson();
                String json = sp.getString("ride_later_models", null);
                Type type = new TypeToken<ArrayList<RideRequestModel>>() {
                }.getType();
                models = gson.fromJson(json, type);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (models ==null) models = new ArrayList<>();
        return models;
    }

}
