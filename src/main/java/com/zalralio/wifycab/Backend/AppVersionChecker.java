/*
 * Posts one request to the server for the customer app's latest version and turns the bracketed,
 * comma-separated reply into a listener callback or a jump to the shutdown screen. checkVersion
 * keeps the listener in a field that the Volley callbacks read later on the main thread, so the
 * listener must be given before the request goes out. The server's version number is compared with
 * the installed versionCode, and the reply's type field decides whether a newer version counts as
 * heavy or light.
 */
package com.zalralio.wifycab.Backend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalralio.wifycab.Activities.AppShutDownActivity;
import com.zalralio.wifycab.Activities.MainPageUser.URLs;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the latest app version and reports exactly one of four outcomes through the
 * listener, unless the server shuts the app down: then only the shutdown screen opens.
 */
public class AppVersionChecker {

    Context context;
    OnVersionCheckListener listener;

    public interface OnVersionCheckListener{
        void onNoNewVersionFound();
        void onHeavyVersionFound();
        void onLightVersionFound();
        void onError(String errorMsg);

    }
    public AppVersionChecker(Context context){
        this.context = context;
    }
    /**
     * Each call replaces the stored listener; the reply of a check still in flight reports to
     * whichever listener was set last.
     */
    public void checkVersion(OnVersionCheckListener listener){

        this.listener = listener;
        getAppCheckVersion();

    }



    private void getAppCheckVersion() {

        // The endpoint is the shared ride URL; the POST parameter "action" picks the version query
        // on the server.
        String serverURL = URLs.home + URLs.ride;
        // A new request queue is created on every check and stopped once its answer is in.
        final RequestQueue queue = Volley.newRequestQueue(context);

        StringRequest postRequest = new StringRequest(Request.Method.POST, serverURL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        // Response looks like "[version,type,shutdown]"
                        response = response.substring(1, (response.length()-1));
                        String[] responses = response.split(",");

                        // The first field must parse as a float; text such as "abc" throws
                        // NumberFormatException inside this callback.
                        float version = Float.valueOf(responses[0]);
                        String type = responses[1];
                        // The shutdown field is optional. It is checked before the version
                        // comparison; a shutdown stops there, without a listener call.
                        if(responses.length > 2){
                            String result = responses[2];
                            if(result != null && checkShutdownStatus(result))
                            return;
                        }


                        // Stays 0 if the package lookup fails, so any server version above 0 then
                        // counts as newer.
                        int verCode = 0;
                        try {
                            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                            String version1 = pInfo.versionName;
                            verCode = pInfo.versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }


                        // Compares the server float with the integer versionCode; for example,
                        // server 12 against installed code 11 gives 12.0 > 11, and "Heavy" then
                        // calls onHeavyVersionFound.
                        if(version > verCode){
                            // The comparison ignores case; a newer version with any type other
                            // than Heavy or Light is reported as no new version.
                            if(type.equalsIgnoreCase("Heavy")){

                                listener.onHeavyVersionFound();
                            }
                            else if(type.equalsIgnoreCase("Light")){
                                listener.onLightVersionFound();
                            }
                            else{
                                listener.onNoNewVersionFound();
                            }



                        }
                        else{
                            listener.onNoNewVersionFound();
                        }




                    }


                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        listener.onError(handleVolleyErrors(error));


                    }
                }
        ){
            // Volley calls this when it builds the form-encoded POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();

                // the POST parameters:
                params.put("action", "get_app_version_customer");


                return params;
            }

        };
        postRequest.setTag("tag");


        queue.add(postRequest);

    }



    /**
     * NoConnectionError is a subclass of NetworkError in Volley, so it has to be tested first or
     * it would be reported as "Network Error!".
     */
    public static String handleVolleyErrors(VolleyError error) {

        if (error instanceof TimeoutError) {
          return "Connection Timed Out!";
        } else if (error instanceof NoConnectionError) {
           return "No Internet Connection!";
        } else if (error instanceof AuthFailureError) {
            return "Authentication Failure!";
        } else if (error instanceof ServerError) {
            return "Server Error!";
        } else if (error instanceof NetworkError) {
            return "Network Error!";
        } else if (error instanceof ParseError) {
            return "Data Parsing Error!";
        }
        else{
            return "Something went wrong!.";
        }
    }
    /**
     * Both "1" and "2" trigger the shutdown; the context must be an Activity, because it is cast
     * so the current screen can be finished once the shutdown screen starts.
     */
    private boolean checkShutdownStatus(String result) {

        if(result.equalsIgnoreCase("1") || result.equalsIgnoreCase("2")){
            context.startActivity(new Intent(context, AppShutDownActivity.class));
            ((Activity)context).finish();
            return true;
        }
        return false;
    }
}
