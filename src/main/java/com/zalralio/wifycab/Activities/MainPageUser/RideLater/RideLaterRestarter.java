/*
 * Broadcast receiver that starts the scheduling service with the "update" action, so the service
 * reloads the saved rides and arms the alarm for the earliest one.
 */
package com.zalralio.wifycab.Activities.MainPageUser.RideLater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RideLaterRestarter extends BroadcastReceiver {
    public RideLaterRestarter() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

           Intent serviceIntent =  new Intent(context, RideLaterService.class);
           serviceIntent.putExtra("action","update");
           context.startService(serviceIntent);

    }
}
