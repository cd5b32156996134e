/*
 * Builds the two notifications of the ride-later service. One is an ongoing foreground status that
 * opens the ride list and is rewritten in place on each call. The other is a dismissable
 * missed-ride alert that opens the main page. The context must be a Service, since the foreground
 * calls and the missed alert cast it to one. The constructor creates the channel that both
 * notifications post to.
 */
package com.zalralio.wifycab.Activities.MainPageUser.RideLater;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zalralio.wifycab.Activities.MainPageActivity;
import com.zalralio.wifycab.Activities.RideLaterActivity;
import com.zalralio.wifycab.R;

public class RideLaterNotifications {

    Context context;
    /**
     * Id of the foreground status; the missed-ride alert uses this minus 1000, i.e. 1331, so the
     * two never replace each other.
     */
    int notifyID = 2331;


    public RideLaterNotifications(Context context) {
        this.context = context;
        // From Android 8 a notification shows only on a channel that exists. Low importance: the
        // ongoing status, which asks for no sound, is updated every second during a countdown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("HelloCab", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Each call with the same id replaces the current foreground notification, which is how the
     * countdown and the next-ride text are updated in place.
     */
    public void createForegroundStatusNotification(String Title , String Text) {
        Intent showTaskIntent = new Intent(context, RideLaterActivity.class);
        // FLAG_UPDATE_CURRENT reuses the one pending intent with request code 0 for this activity
        // instead of creating another.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                0,
                showTaskIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);

        //Show sticky notification

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,"HelloCab")
                .setWhen(System.currentTimeMillis())
                .setLights(Color.argb(255, 0, 0, 255), 5000, 5000)
                .setSound(null)
                .setVibrate(new long[] {0})
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(icon)
                .setContentTitle(Title)
                .setContentText(Text)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setContentInfo("Info");
        ((Service) context).startForeground(notifyID, mBuilder.build());


    }

    /**
     * Removes the status notification as the service leaves the foreground; the service itself is
     * not stopped by this.
     */
    public void removeNotification() {
        ((Service) context).stopForeground(true);

    }

    /**
     * Posted through NotificationManager rather than startForeground, so it stays after the
     * service leaves the foreground, and auto-cancel removes it when tapped.
     */
    public void showMissedRideNotification(String Title , String Text) {
        Intent showTaskIntent = new Intent(context, MainPageActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                0,
                showTaskIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);

        //Show dismissable notification

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,"HelloCab")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(icon)
                .setContentTitle(Title)
                .setContentText(Text)
                .setContentIntent(contentIntent)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentInfo("Info");
        NotificationManager notificationManager = (NotificationManager) ((Service)context).getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifyID-1000, mBuilder.build());

    }

    /**
     * Looks up a pending intent for the main page with request code 1331 without creating one. It
     * returns true only when such an intent already exists.
     */
    public boolean isMissedRideNotificationShowing() {

        Intent notificationIntent = new Intent(context, MainPageActivity.class);
        PendingIntent test = PendingIntent.getActivity(context,notifyID-1000, notificationIntent, PendingIntent.FLAG_NO_CREATE);
        return test != null;
    }
}
