/*
 * Keeps the rider's app state in Tray AppPreferences, a key-value store, so it outlives the
 * process: SOS contacts, ride request details, ride and pending-ride status, login flag, profile,
 * referral code and welcome text. Public store/load pairs share one key each and go through
 * private helpers. Flat maps are saved as JSON objects with org.json, and lists of maps as JSON
 * arrays with Gson. Every read of a missing key falls back to an empty value, except the SOS list,
 * which comes back null.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Storage;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.grandcentrix.tray.AppPreferences;

import org.json.JSONObject;

public class StorageManager {

    Context context;
    /**
     * Created once in the constructor and shared by every read and write below.
     */
    AppPreferences appPref;

    public StorageManager(Context context){
        this.context = context;
        appPref = new AppPreferences(context);
    }
    /**
     * Stored as a Gson JSON array under "sos", replacing any earlier list.
     */
    public void storeSOSContacts(ArrayList<HashMap<String, String>> SOSContacts){

        saveArrayMap(SOSContacts, "sos");

    }

    public ArrayList<HashMap<String, String>> loadSOSContacts(){

         return loadArrayMap("sos");

    }

    //=============================Ride Request Info ======================

    public Map<String, String> loadRideRequestInfo(){

        return loadMap("ride_request_map");

    }
    public void storeRideRequestInfo(Map<String, String> rideRequestMap){

        saveMap(rideRequestMap, "ride_request_map");

    }



    //=============Current Ride Status===============================
    public String getRideState(){

        return loadString("state");

    }
    public void setRideState(String state){

        saveString("state", state);

    }
    //=============== Pending Ride Status=====================================
    public String getPendingRideStatus(){

        return loadString("pending_state");

    }
    public void setPendingRideStatus(String status){

        saveString("pending_state", status);

    }

    //=============Login State===========================

    public boolean CheckLogin(){

        // Only an exact "logged_in", ignoring case, counts as logged in; "logged_out", a missing
        // key (read as "") or any other text all give false.
        if(loadString("login").equalsIgnoreCase("logged_in")){
            return true;
        }
        else if(loadString("login").equalsIgnoreCase("logged_out")){
            return false;
        }

        return false;

    }

    public void LoggedIn(){

        saveString("login", "logged_in");

    }
    public void LoggedOut(){

        saveString("login", "logged_out");

    }

    //==============My Profile=========================

    public void SaveProfile(Map<String, String> profileMap){

        saveMap(profileMap, "ProfileMap");

    }

    public Map<String, String> LoadProfile(){

        return loadMap("ProfileMap");

    }


    private void saveString(String key, String value){
        appPref.put(key, value);

    }
    private String loadString(String key){

        // A missing key reads as "", which the callers treat as "not set".
        return appPref.getString(key, "");

    }
    private void saveMap(Map<String, String> map, String key){
        if (appPref != null) {
            // Each entry becomes a JSON string field, for example {"name":"A"}; a later save under
            // the same key fully replaces the earlier one.
            String jsonString = new JSONObject(map).toString();
            appPref.remove(key);
            appPref.put(key, jsonString);
        }
    }
    private Map<String, String> loadMap(String key){
        Map<String,String> outputMap = new HashMap<>();
        try{
            if (appPref != null) {
                // With nothing stored, the default "{}" parses to an empty map, so callers get an
                // empty map rather than null.
                String jsonString = appPref.getString(key, (new JSONObject()).toString());
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keysItr = jsonObject.keys();
                while(keysItr.hasNext()) {
                    String k = keysItr.next();
                    // The cast expects string values, as saveMap writes them; any exception is
                    // caught below and leaves only the entries read so far.
                    String v = (String) jsonObject.get(k);
                    outputMap.put(k, v);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return outputMap;
    }
    private void saveArrayMap(ArrayList<HashMap<String, String>> map, String key) {
            String jsonString = new Gson().toJson(map);
            appPref.put(key, jsonString);
    }
    private ArrayList<HashMap<String, String>> loadArrayMap(String key){
        ArrayList<HashMap<String, String>> outputMap = new ArrayList<>();

        try{
            if (appPref != null) {
                Gson gson = new Gson();
                // A missing key gives null, and Gson returns null for null input, so the caller
                // gets null, not an empty list.
                String jsonString = appPref.getString(key, null);
                Type type = new TypeToken<ArrayList<HashMap<String, String>>>(){}.getType();
                outputMap = gson.fromJson(jsonString, type);
            }
        }catch(Exception e){
            e.printStackTrace();
        }


        return outputMap;
}
    // ==========Referred by===============
    public void storeReferredBy(String referredBy){
        if(appPref != null)
            appPref.put("referred_by", referredBy);
    }
    public String getReferredBy(){

        return appPref.getString("referred_by", "");

    }


    public String getWelcomeMessage(){
        String WelcomeText = loadString("welcome_message");
        // Empty means setWelcomeMsg was never called, or storage was cleared since; after a call
        // this returns "Welcome back".
        if(WelcomeText.equals("")){
            return "Welcome";
        }
        else {
            return WelcomeText;
        }
    }
    public void setWelcomeMsg(){
        saveString("welcome_message", "Welcome back");

    }
    /**
     * Removes every key, so afterwards CheckLogin gives false, loadMap gives empty maps and the
     * welcome text returns to "Welcome".
     */
    public void clearStorage(){
        if(appPref != null){
            appPref.clear();
        }
    }

}
