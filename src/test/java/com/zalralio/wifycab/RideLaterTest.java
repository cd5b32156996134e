/*
 * Robolectric tests of rides booked for later. They cover scheduling from the home screen through
 * the date and time picker and a confirmation, the record on StandInServer, and RideLaterService
 * keeping rides and arming an alarm a minute before the earliest one. They also cover the
 * countdown that then starts a MainPageActivity search, the pending rides list with its cancel,
 * and re-arming after boot. Rides reach the service through intents with an "action" extra ("add",
 * "update", "remove", "initialize_call"); the tests take these from the started-services queue and
 * feed them to one ServiceController with rising start ids. The ride helper builds models a whole
 * number of minutes from now, and find searches a dialog's view tree for a picker.
 */
package com.zalralio.wifycab;

import static com.zalralio.wifycab.HomeRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;
import com.zalralio.wifycab.Activities.MainPageActivity;
import com.zalralio.wifycab.Activities.MainPageUser.RideLater.RideLater;
import com.zalralio.wifycab.Activities.MainPageUser.RideLater.RideLaterRestarter;
import com.zalralio.wifycab.Activities.MainPageUser.RideLater.RideLaterService;
import com.zalralio.wifycab.Activities.MainPageUser.States;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.Activities.RideLaterActivity;
import com.zalralio.wifycab.Backend.DataModels.RideRequestModel;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** Job 11: a ride for later, from the home screen to the server, the pending list, the alarm and the search. */
@RunWith(RobolectricTestRunner.class)
public class RideLaterTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own rule.
     */
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void rideAnHourAheadIsScheduledListedDispatchedAndCancelled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        riderAtStation();
        setDrop(DISPUR, "Dispur, Guwahati, Assam 781006");
        MainPageActivity home = homeWithMini();
        home.findViewById(R.id.main_page_ride_later_button).performClick();
        idle(Duration.ofMillis(500));
        // The target is an hour ahead with seconds and milliseconds zeroed, because the picker
        // sets only down to the minute; the server's date and time must then match this to the
        // second.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 1);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // The picker is reached through the fragment tagged "dialog_time", and its DatePicker and
        // TimePicker are set directly.
        AlertDialog picker = (AlertDialog) ((SwitchDateTimeDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("dialog_time")).getDialog();
        find(picker.getWindow().getDecorView(), DatePicker.class)
                .updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        TimePicker time = find(picker.getWindow().getDecorView(), TimePicker.class);
        time.setHour(at.get(Calendar.HOUR_OF_DAY));
        time.setMinute(at.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofMillis(500));
        // Accepting the time opens a confirmation dialog; pressing its positive button is what
        // schedules the ride.
        assertTrue(dialogText(), dialogText().contains("Are you sure you want to schedule ride at"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> dialogText().contains("Driver will be dispatched on"));

        // There is exactly one schedule on the server, and its Ride_ID is the ride the rest of the
        // test follows.
        assertEquals(1, StandInServer.schedules().size());
        Map<String, String> ride = StandInServer.schedules().get(0);
        String id = ride.get("Ride_ID");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at.getTime()), ride.get("Ride_Date") + " " + ride.get("Ride_Time"));
        assertEquals("MINI", ride.get("Vehicle"));
        assertEquals(MOBILE, ride.get("User_Mobile"));

        // the service keeps it and arms the alarm a minute before the ride
        Intent add = shadowOf(app).getNextStartedService();
        assertEquals("add", add.getStringExtra("action"));
        // The service is built from the "add" intent the app started, as start id 1.
        ServiceController<RideLaterService> service = Robolectric.buildService(RideLaterService.class, add).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Worked: for a ride at 11:15:00 the alarm fires at 11:14:00, 60000 ms earlier.
        assertEquals(at.getTimeInMillis() - 60000, alarm.getTriggerAtMs());
        Notification status = shadowOf(service.get()).getLastForegroundNotification();
        // The service runs in the foreground with a status notification on the "HelloCab" channel,
        // and that channel must also be registered with the NotificationManager.
        assertEquals("Next ride scheduled on ", status.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("HelloCab", status.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("HelloCab"));

        // at the alarm: a minute's countdown, then the main page with the ride
        alarms.fireAlarm(alarm);
        // Firing the alarm starts the service again with "initialize_call", fed here as start id
        // 2.
        idle(Duration.ofMillis(100));
        Intent call = shadowOf(app).getNextStartedService();
        assertEquals("initialize_call", call.getStringExtra("action"));
        service.withIntent(call).startCommand(0, 2);
        // Thirty seconds into the one-minute countdown the text must show between 20 and 29 secs
        // left; 31 more seconds, 61 in all, must end the countdown and start the main page.
        idle(Duration.ofSeconds(30));
        String countdown = shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT);
        assertTrue(countdown, countdown.matches("Calling driver in 2\\d secs"));
        idle(Duration.ofSeconds(31));
        Intent dispatch = shadowOf(service.get()).getNextStartedActivity();
        assertEquals("ride_later", dispatch.getStringExtra("action"));
        // The started activity carries the same ride as a parcel, with the scheduled Ride_ID.
        RideRequestModel model = dispatch.getParcelableExtra("ride_request_model");
        assertEquals(id, model.getRide_ID());

        // the main page it starts searches for that ride
        ShadowChoreographer.setPaused(true); // frames only as the clock moves (the first page animates endlessly)
        // Built from the dispatch intent, the main page must reach States.conn_driver in stored
        // state once a MINI is online, with the search panel showing.
        MainPageActivity later = Robolectric.buildActivity(MainPageActivity.class, dispatch).setup().get();
        idle(Duration.ofSeconds(2));
        waitForDriverFeed();
        driversOnline("MINI", DRIVER, PALTAN);
        await(() -> States.conn_driver.equals(new StorageManager(app).getRideState()));
        idle(Duration.ofSeconds(1));
        assertTrue(shown(later, R.id.main_page_ride_searching));
        Map<String, Object> request = read("RIDE_REQUEST/MINI/" + id);
        assertNotNull(request);
        // The request written to RIDE_REQUEST uses the scheduled Ride_ID as its code and carries
        // the OTP the server stored with the schedule.
        assertEquals(ride.get("Ride_OTP"), request.get("RIDE_OTP"));

        // the pending rides screen lists it with pick and drop names; delete cancels it on the server
        RideLaterActivity pending = Robolectric.buildActivity(RideLaterActivity.class).setup().get();
        ListView list = pending.findViewById(R.id.ride_later_listview);
        // The list becomes visible once the server's answer arrives; the pick and drop names
        // appear later, replacing a "Loading" text.
        await(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        TextView pick = row.findViewById(R.id.ride_later_list_item_pickat), drop = row.findViewById(R.id.ride_later_list_item_dropat);
        await(() -> !pick.getText().toString().contains("Loading") && !drop.getText().toString().contains("Loading"));
        assertTrue(pick.getText().toString(), pick.getText().toString().matches("Pick At : .*Guwahati.*"));
        assertTrue(drop.getText().toString(), drop.getText().toString().matches("Drop At : .*Dispur.*"));
        assertEquals("ID : " + id, ((TextView) row.findViewById(R.id.ride_later_list_item_code)).getText().toString());
        row.findViewById(R.id.ride_later_list_item_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> pending.findViewById(R.id.ride_later_no_rides).getVisibility() == View.VISIBLE);
        // The schedule map fetched before the delete now reads "cancelled", so the server changed
        // that stored ride rather than adding another.
        assertEquals("cancelled", ride.get("Status"));
        // Deleting also sends the service a "remove" intent with the same Ride_ID.
        Intent forget = shadowOf(app).getNextStartedService();
        assertEquals("remove", forget.getStringExtra("action"));
        assertEquals(id, ((RideRequestModel) forget.getParcelableExtra("ride_request_model")).getRide_ID());
        assertEquals("No pending rides.", text(pending, R.id.ride_later_no_rides));
        assertFalse(shown(pending, R.id.ride_later_listview));
    }

    @Test
    public void aLaterRideNotConfirmedLeavesRideNowItsOwnRequest() throws Exception {
        riderAtStation();
        setDrop(DISPUR, "Dispur, Guwahati, Assam 781006");
        MainPageActivity home = homeWithMini();
        home.findViewById(R.id.main_page_ride_later_button).performClick();
        idle(Duration.ofMillis(500));
        ((AlertDialog) ((SwitchDateTimeDialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog_time"))
                .getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker is accepted with its default value, then the neutral button closes the
        // confirmation without scheduling.
        idle(Duration.ofMillis(500));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        idle(Duration.ofSeconds(1));

        home.findViewById(R.id.main_page_ride_now_button).performClick();
        await(() -> shown(home, R.id.main_page_ride_request_ll) && text(home, R.id.b_request_ride_fare).matches(".*\\d.*"));
        home.findViewById(R.id.b_request_ride_button).performClick();
        // Ride now must produce exactly one ride on the server, so the abandoned later ride
        // neither adds a ride nor blocks the new request.
        await(() -> StandInServer.rides().size() == 1);
    }

    /** The service keeps the rides, arms the earliest, drops a missed one with a notice, and re-arms after a reboot. */
    @Test
    public void serviceArmsTheEarliestRideDropsMissedOnesAndReArmsAfterBoot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        RideRequestModel sooner = ride("SOONER", 60, "Dispur");
        // The alarm time comes from the strings stored in the model, not from the clock, because
        // ride keeps only whole minutes. Worked: at 10:15:42, plus 60 minutes, the ride is at
        // 11:15:00 and the alarm at 11:14:00.
        long alarmAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sooner.getRide_Date() + " " + sooner.getRide_Time()).getTime() - 60000;
        RideLater rideLater = new RideLater(app);
        // Rides are added latest first, then the sooner one, then one five minutes in the past.
        // Each scheduleRideLater starts the service with the next intent, fed as start ids 1 to 3.
        rideLater.scheduleRideLater(ride("LATER", 180, "Khanapara"), null, "MINI");
        ServiceController<RideLaterService> service = Robolectric.buildService(RideLaterService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        rideLater.scheduleRideLater(sooner, null, "MINI");
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        rideLater.scheduleRideLater(ride("MISSED", -5, "Beltola"), null, "MINI");
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        // Only the earliest future ride is armed; LATER waits, and MISSED gets notification 1331
        // instead of an alarm.
        assertEquals(1, alarms.size());
        assertEquals(alarmAt, alarms.get(0).getTriggerAtMs());
        assertTrue(shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT).contains("Dispur"));
        Notification missed = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1331);
        assertEquals("Missed scheduled rides", missed.extras.getString(Notification.EXTRA_TITLE));

        // a reboot loses the alarm; the restarter has the service arm it again from the kept rides
        service.destroy();
        // With the service destroyed, cancelling the recorded PendingIntent removes the alarm, as
        // a reboot would.
        alarmManager.cancel(alarms.get(0).operation);
        new RideLaterRestarter().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals("update", update.getStringExtra("action"));
        // A fresh service started with "update" arms the same time again, so the kept rides
        // outlast both the service and its alarm.
        Robolectric.buildService(RideLaterService.class, update).create().startCommand(0, 1);
        alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(alarmAt, alarms.get(0).getTriggerAtMs());

        // a sticky restart after the process was killed brings no intent; the status comes back
        RideLaterService restarted = Robolectric.buildService(RideLaterService.class).create().get();
        // A null intent goes straight to onStartCommand, as a sticky restart delivers it, and the
        // status must still name Dispur.
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT).contains("Dispur"));
    }

    /** A ride removed from the phone loses its alarm, and one removed during its countdown is not called. */
    @Test
    public void removedRideIsNeitherArmedNorCalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        RideRequestModel soon = ride("SOON", 60, "Dispur");
        // One remove intent is sent twice: first before any alarm fires, then during the
        // countdown.
        Intent remove = new Intent(app, RideLaterService.class).putExtra("action", "remove").putExtra("ride_request_model", soon);
        new RideLater(app).scheduleRideLater(soon, null, "MINI");
        ServiceController<RideLaterService> service = Robolectric.buildService(RideLaterService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        service.withIntent(remove).startCommand(0, 2);
        // Removing the only ride must leave no alarm scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        new RideLater(app).scheduleRideLater(soon, null, "MINI");
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        // Firing the alarm queues "initialize_call", fed as start id 4; the remove arrives 30
        // seconds into the countdown, and no activity may start in the 31 seconds after.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle(Duration.ofMillis(100));
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 4);
        idle(Duration.ofSeconds(30));
        service.withIntent(remove).startCommand(0, 5);
        idle(Duration.ofSeconds(31));
        assertNull(shadowOf(service.get()).getNextStartedActivity());
    }

    /** A pending row reused for another ride before its addresses came shows none of the first ride's. */
    @Test
    public void pendingRowReusedForAnotherRideShowsOnlyThatRide() throws Exception {
        riderAtStation();
        // Two rides as pick and drop pairs; Ride_Time "1" + i gives 10:00:00 and 11:00:00
        // tomorrow, so both lie in the future.
        LatLng[][] rides = {{STATION, DISPUR}, {KHANAPARA, PALTAN}};
        // Each ride is posted straight to the scheduler endpoint, without going through the home
        // screen.
        for (int i = 0; i < rides.length; i++)
            DrawerJobsTest.post("/schedules/ride_scheduler.php", "action", "schedule_ride", "Ride_ID", "P" + i, "User_Mobile", MOBILE,
                    "Vehicle", "MINI", "Distance", "5 km", "From_Latitude", "" + rides[i][0].latitude, "From_Longitude", "" + rides[i][0].longitude,
                    "To_Latitude", "" + rides[i][1].latitude, "To_Longitude", "" + rides[i][1].longitude,
                    "Ride_Date", LocalDate.now().plusDays(1).toString(), "Ride_Time", "1" + i + ":00:00");
        RideLaterActivity pending = Robolectric.buildActivity(RideLaterActivity.class).setup().get();
        ListView list = pending.findViewById(R.id.ride_later_listview);
        await(() -> list.getVisibility() == View.VISIBLE);
        View row = list.getAdapter().getView(0, null, list);
        // A real sleep, not a clock idle, because the address lookups run off the main thread;
        // their results are then queued but not yet delivered.
        Thread.sleep(1000); // the first ride's addresses come back, still to be handed to the main thread
        // Passing the same row as convertView reuses it for ride 1 before idling the main looper
        // runs the queued results for ride 0.
        list.getAdapter().getView(1, row, list);
        shadowOf(Looper.getMainLooper()).idle();
        TextView pick = row.findViewById(R.id.ride_later_list_item_pickat), drop = row.findViewById(R.id.ride_later_list_item_dropat);
        // Ride 0's pick text (Station Road) and drop text (Dispur) must not appear in the reused
        // row, and Khanapara, ride 1's pickup, must.
        assertFalse(pick.getText().toString(), pick.getText().toString().contains("Station Road"));
        assertFalse(drop.getText().toString(), drop.getText().toString().contains("Dispur"));
        await(() -> pick.getText().toString().contains("Khanapara"));
    }

    /** A ride the given minutes from now (whole minutes) to a place. */
    static RideRequestModel ride(String id, int minutes, String to) {
        // Seconds are dropped by the HH:mm:00 format, so the stored time is the current minute
        // plus the offset; a negative offset gives a ride already past.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        RideRequestModel ride = new RideRequestModel();
        ride.setRide_ID(id);
        ride.setVehicle("MINI");
        // All rides share these coordinates and differ only in id, date, time and To_Place, which
        // the service tests use to tell rides apart in the notification text.
        ride.setFrom_Latitude("26.181700");
        ride.setFrom_Longitude("91.751000");
        ride.setTo_Latitude("26.143000");
        ride.setTo_Longitude("91.789000");
        ride.setTo_Place(to);
        ride.setRide_Date(new SimpleDateFormat("yyyy-MM-dd").format(at.getTime()));
        ride.setRide_Time(new SimpleDateFormat("HH:mm:00").format(at.getTime()));
        return ride;
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth first, testing each view before its children; returns the first match in that
        // order, or null if the tree has none.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
