/*
 * Reports whether the system's connectivity service has any active network, giving true for any
 * active network without checking that a remote server can be reached.
 */
package com.zalralio.wifycab.Backend.ConnectionUtils;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectionDetector {

    private Context _context;

    public ConnectionDetector(Context context){
        this._context = context;
    }

   public boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo() != null;
    }
}
