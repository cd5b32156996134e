/*
 * Checks, and asks the user for, three runtime permissions as a group: phone state, external
 * storage write and fine location. requestPermissions asks only for those not yet granted, and
 * isPermissionsAvailable is true only when all three are granted. The user's answer is not handled
 * here; it comes back to the hosting activity's permission-result callback.
 */
package com.zalralio.wifycab.Backend.ConnectionUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker {

    Context context;
    /**
     * Request code passed with the request, so the activity's result callback can tell this
     * request apart from others.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    public PermissionChecker(Context context){
        this.context = context;
    }

    /**
     * The context is cast to Activity when permissions are missing, so it must be an Activity, not
     * an application context.
     */
    public  void requestPermissions(){

        int phoneStatePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        int externalStoragePermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int Locationpermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);


        List<String> listPermissionsNeeded = new ArrayList<>();
        if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (externalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (Locationpermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // With every permission already granted, no dialog is shown and nothing is sent to the
        // activity.
        if (listPermissionsNeeded.size() != 0) {
            ActivityCompat.requestPermissions((Activity) context,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
        }
    }
    /**
     * Checks in turn and returns false on the first permission that is missing; no dialog is
     * shown.
     */
    public  boolean isPermissionsAvailable(){

        int phoneStatePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        int externalStoragePermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int Locationpermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);


        if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (externalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (Locationpermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }

}
