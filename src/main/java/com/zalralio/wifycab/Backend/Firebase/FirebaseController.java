/*
 * Wraps FirebaseMaster around five database paths: online drivers, offline drivers, ride requests,
 * accepted rides and ongoing rides. Each path is kept as a list of segments that starts as just
 * its root key. Callers reshape a path with the clear and set-child methods. They then write a
 * model's fields there as a keyed map, delete the value there, or attach and detach a
 * ValueEventListener there. The five listeners are built once in the constructor; each forwards
 * data changes to its own FirebaseControllerInterface callback and cancellations to
 * onDatabaseError. Each operation reads its list at call time, so the path used to add a listener
 * must still be in place when it is removed.
 */
package com.zalralio.wifycab.Backend.Firebase;

import android.content.Context;
import android.util.Log;

import com.zalralio.wifycab.Backend.Firebase.FireModels.FireAcceptedRideModel;
import com.zalralio.wifycab.Backend.Firebase.FireModels.FireOfflineDriverModel;
import com.zalralio.wifycab.Backend.Firebase.FireModels.FireOngoingRideModel;
import com.zalralio.wifycab.Backend.Firebase.FireModels.FireOnlineDriverModel;
import com.zalralio.wifycab.Backend.Firebase.FireModels.FireRideRequestModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseController {

    Context context;
    /**
     * The one FirebaseMaster made in the constructor; every write, delete and listener call goes
     * through it, and getMaster hands out this same instance.
     */
    FirebaseMaster master;
    /**
     * The listeners call this without a null check, so passing null here makes the first callback
     * throw a NullPointerException.
     */
    FirebaseControllerInterface controllerInterface;

    //Nodes
    List<String> OnlineDriverNode = new ArrayList<>();
    /**
     * Each node list is a path from the database root, one segment per entry; for example
     * [DRIVERS_OFFLINE, mobile, id] addresses DRIVERS_OFFLINE/mobile/id.
     */
    List<String> OfflineDriverNode= new ArrayList<>();
    List<String> RideRequestNode = new ArrayList<>();
    /**
     * Public, unlike the other lists, so outside code can read or edit this path directly;
     * FirebaseMaster's length limits still apply to it.
     */
    public List<String> AcceptedRideNode = new ArrayList<>();
    List<String> OngoingRideNode = new ArrayList<>();

    //Listeners
    ValueEventListener OnlineDriverListener;
    /**
     * Each listener field is assigned once in initializeListeners and never replaced, so
     * applyListener and removeListener always receive the same object, which detaching requires.
     */
    ValueEventListener OfflineDriverListener;
    ValueEventListener RideRequestListener;
    ValueEventListener AcceptedRideListener;
    ValueEventListener OngoingRideListener;

    //Constructor
    public FirebaseController(Context context,FirebaseControllerInterface controllerInterface){
        this.context = context;
        this.controllerInterface = controllerInterface;
        master = new FirebaseMaster();

        // Each call appends its root key to an empty list, giving one-segment paths such as
        // [DRIVERS_ONLINE], so push, diminish and apply work at the root level right after
        // construction.
        setOnlineParentDriverNode();
        setOfflineParentDriverNode();
        setParentRideRequestNode();
        setParentAcceptedRideNode();
        setParentOngoingRideNode();

        initializeListeners();
    }

    //Nodes Manipulation
    //Online

    public void setOnlineParentDriverNode(){

        // Appends rather than replaces: on a fresh list this gives [DRIVERS_ONLINE], but calling
        // it again without clearing adds a second DRIVERS_ONLINE segment.
        OnlineDriverNode.add("DRIVERS_ONLINE");

    }

    /**
     * Appends three segments to whatever is already there, so call clearOnlineDriverNode first.
     * After a clear, (type, id) gives DRIVERS_ONLINE/type/id; straight after construction the
     * result is the four-segment DRIVERS_ONLINE/DRIVERS_ONLINE/type/id.
     */
    public void setOnlineChildDriverNode(String vehicleType,String vehicleId){

        OnlineDriverNode.add("DRIVERS_ONLINE");
        OnlineDriverNode.add(vehicleType);
        OnlineDriverNode.add(vehicleId);

    }

    /**
     * Leaves the path empty. Until a set method refills it, push and diminish only log an error,
     * and apply or remove find no matching branch in FirebaseMaster and do nothing.
     */
    public void clearOnlineDriverNode(){

        OnlineDriverNode.clear();
    }

    //Offline

    public void setOfflineParentDriverNode(){

        OfflineDriverNode.add("DRIVERS_OFFLINE");

    }

    /**
     * Same append rule as the online child setter: clear first to get
     * DRIVERS_OFFLINE/mobileNumber/uniqueId.
     */
    public void setOfflineChildDriverNode(String mobileNumber,String uniqueId){

        OfflineDriverNode.add("DRIVERS_OFFLINE");
        OfflineDriverNode.add(mobileNumber);
        OfflineDriverNode.add(uniqueId);
    }

    public void clearOfflineDriverNode(){

        OfflineDriverNode.clear();
    }

    //Ride Request

    public void setParentRideRequestNode(){

        RideRequestNode.add("RIDE_REQUEST");

    }

    /**
     * Two-segment form addressing the subtree that holds every request under one vehicle type;
     * clear first, as with the other child setters.
     */
    public void setChildVehicleRideRequestNode(String vehicleType){

        RideRequestNode.add("RIDE_REQUEST");
        RideRequestNode.add(vehicleType);
    }

    /**
     * Three-segment form addressing a single request, RIDE_REQUEST/vehicleType/requestId, once the
     * list has been cleared.
     */
    public void setChildIDRideRequestNode(String vehicleType,String requestId){

        RideRequestNode.add("RIDE_REQUEST");
        RideRequestNode.add(vehicleType);
        RideRequestNode.add(requestId);

    }

    public void clearRideRequestNode(){

        RideRequestNode.clear();
    }

    //Accepted Ride

    public void setParentAcceptedRideNode(){

        AcceptedRideNode.add("ACCEPTED_RIDE");

    }

    /**
     * Vehicle-level path ACCEPTED_RIDE/vehicleType; like every child setter it appends, so clear
     * the list first.
     */
    public void setChildVehicleAcceptedRideNode(String vehicleType){

        AcceptedRideNode.add("ACCEPTED_RIDE");
        AcceptedRideNode.add(vehicleType);

    }

    /**
     * Single accepted ride at ACCEPTED_RIDE/vehicleType/requestId after a clear.
     */
    public void setChildIDAcceptedRideNode(String vehicleType,String requestId){

        AcceptedRideNode.add("ACCEPTED_RIDE");
        AcceptedRideNode.add(vehicleType);
        AcceptedRideNode.add(requestId);
    }

    public void clearAcceptedRideNode(){

        AcceptedRideNode.clear();
    }

    //Ongoing Ride

    public void setParentOngoingRideNode(){
        OngoingRideNode.add("ONGOING_RIDE");
    }

    /**
     * Vehicle-level path ONGOING_RIDE/vehicleType, appended to the existing segments.
     */
    public void setChildVehicleOngoingRideNode(String vehicleType){

        OngoingRideNode.add("ONGOING_RIDE");
        OngoingRideNode.add(vehicleType);
    }

    /**
     * Single ongoing ride at ONGOING_RIDE/vehicleType/requestId after a clear.
     */
    public void setChildIDOngoingRideNode(String vehicleType,String requestId){

        OngoingRideNode.add("ONGOING_RIDE");
        OngoingRideNode.add(vehicleType);
        OngoingRideNode.add(requestId);
    }

    public void clearOngoingRideNode(){

        OngoingRideNode.clear();
    }
    //Publisher Methods

    public void pushDriverOnline(FireOnlineDriverModel onlineDriverModel){

        // An empty path means a clear was not followed by a set; the write is skipped and only
        // logged, so nothing reaches the database.
        if(OnlineDriverNode.size() == 0){
            Log.e("Node Error ","online driver node error");
        }else {

            // Keys become child names under the target path. setValue replaces whatever was stored
            // there, so any field left out of this map is deleted.
            Map map = new HashMap<>();

            map.put("LAST_LATITUDE", onlineDriverModel.getLatitude());
            map.put("LAST_LONGITUDE",onlineDriverModel.getLongitude());
            map.put("ONLINE_TIME",onlineDriverModel.getOnline_time());
            map.put("ON_RIDE",onlineDriverModel.getOn_ride());

            // pushData ignores paths longer than six segments without any error.
            master.pushData(OnlineDriverNode,map);
        }

    }

    public void pushDriverOffline(FireOfflineDriverModel offlineDriverModel){

        if(OfflineDriverNode.size() ==0){
            Log.e("Node Error ","offline driver node error");
        }else {

            Map map = new HashMap<>();

            map.put("LAST_LATITUDE",offlineDriverModel.getLatitude());
            map.put("LAST_LONGITUDE",offlineDriverModel.getLongitude());
            map.put("OFFLINE_TIME",offlineDriverModel.getOnline_time());

            master.pushData(OfflineDriverNode,map);

        }
    }

    public void pushRideRequest(FireRideRequestModel rideRequestModel){

        if(RideRequestNode.size() ==0){
            Log.e("Node Error","ride request node error");
        }else {

            Map map = new HashMap<>();

            map.put("FROM_LATITUDE",rideRequestModel.getFrom_Latitude());
            map.put("FROM_LONGITUDE",rideRequestModel.getFrom_Longitude());
            map.put("FROM_PLACE",rideRequestModel.getFrom_PLace());

            map.put("TO_LATITUDE",rideRequestModel.getTo_Latitude());
            map.put("TO_LONGITUDE",rideRequestModel.getTo_Longitude());
            map.put("TO_PLACE",rideRequestModel.getTo_Place());

            map.put("ESTIMATED_DISTANCE",rideRequestModel.getDistance());
            map.put("ESTIMATED_FARE",rideRequestModel.getEstimated_Fare());

            map.put("USER_MOBILE_NO",rideRequestModel.getUser_Mobile());
            map.put("USER_LATITUDE", rideRequestModel.getUser_Latitude());
            map.put("USER_LONGITUDE", rideRequestModel.getUser_Longitude());
            map.put("USER_PLACE", rideRequestModel.getUser_Place());
            map.put("USER_ID", rideRequestModel.getUser_ID());

            map.put("RIDE_OTP", rideRequestModel.getRide_OTP());

            // These two fields do not come from the model: every request is written with
            // IS_TIMEOUT set to NO and RIDE_TYPE set to NOW.
            map.put("IS_TIMEOUT", "NO");
            map.put("RIDE_TYPE","NOW");

            // With the list at [RIDE_REQUEST, type, id] this replaces one request node; with only
            // [RIDE_REQUEST] it overwrites every stored request with this single map.
            master.pushData(RideRequestNode,map);
        }

    }

    public void pushAcceptedRide(FireAcceptedRideModel acceptedRideModel){

        if(AcceptedRideNode.size() == 0){

            Log.e("Node Error","ride request node error");

        }else {

            Map map = new HashMap<>();

            map.put("FROM_LATITUDE",acceptedRideModel.getFrom_Latitude());
            map.put("FROM_LONGITUDE",acceptedRideModel.getFrom_Longitude());
            map.put("FROM_PLACE",acceptedRideModel.getFrom_Place());

            map.put("TO_LATITUDE",acceptedRideModel.getTo_Latitude());
            map.put("TO_LONGITUDE",acceptedRideModel.getTo_Longitude());
            map.put("TO_PLACE",acceptedRideModel.getTo_Place());

            map.put("ESTIMATED_DISTANCE",acceptedRideModel.getDistance());
            map.put("ESTIMATED_FARE",acceptedRideModel.getFare());

            map.put("DRIVER_ID",acceptedRideModel.getDriver_ID());
            map.put("USER_ID",acceptedRideModel.getUser_ID());
            map.put("RIDE_ID",acceptedRideModel.getRide_ID());
            map.put("RIDE_OTP",acceptedRideModel.getRide_OTP());

            master.pushData(AcceptedRideNode,map);
        }
    }

    public void pushOngoingRide(FireOngoingRideModel ongoingRideModel){

        if(OngoingRideNode.size() == 0){
            Log.e("Node Error","ride request node error");
        }else {

            Map map = new HashMap<>();

            // The whole map is rewritten on each push, so the fixed route and id fields are sent
            // again alongside the changing position and DISTANCE_TRAVELLED.
            map.put("CURR_LATITUDE",ongoingRideModel.getCurrent_Latitude());
            map.put("CURR_LONGITUDE",ongoingRideModel.getCurrent_Longitude());

            map.put("FROM_LATITUDE",ongoingRideModel.getFrom_Latitude());
            map.put("FROM_LONGITUDE",ongoingRideModel.getFrom_Longitude());
            map.put("FROM_PLACE",ongoingRideModel.getFrom_Place());

            map.put("TO_LATITUDE",ongoingRideModel.getTo_Latitude());
            map.put("TO_LONGITUDE",ongoingRideModel.getTo_Longitude());
            map.put("TO_PLACE",ongoingRideModel.getTo_Place());

            map.put("DISTANCE_TRAVELLED",ongoingRideModel.getDistance_Travelled());

            map.put("DRIVER_ID",ongoingRideModel.getDriver_ID());
            map.put("USER_ID",ongoingRideModel.getUser_ID());
            map.put("RIDE_ID",ongoingRideModel.getRide_ID());

            master.pushData(OngoingRideNode,map);
        }
    }

    //Diminishing DATA

    public void diminishDriverOnline(){

        // Deletes the value at the current path and everything beneath it; with only the root
        // segment present, this removes every online driver.
        if(OnlineDriverNode.size() == 0){
            Log.e("Node Error ","online driver node error");
        }else {

            // removeData handles one to five segments; a longer path is left untouched.
            master.removeData(OnlineDriverNode);
        }
    }

    public void diminishDriverOffline(){

        if(OfflineDriverNode.size() == 0){
            Log.e("Node Error ","offline driver node error");
        }else {

            master.removeData(OfflineDriverNode);
        }

    }

    public void diminishRideRequest(){

        if(RideRequestNode.size() == 0){
            Log.e("Node Error ","ride request node error");
        }else {

            // On the three-segment path this removes one request; on the two-segment vehicle path
            // it removes every request of that type.
            master.removeData(RideRequestNode);
        }
    }

    public void diminishAcceptedRide(){


        if(AcceptedRideNode.size() == 0){
            Log.e("Node Error ","accepted ride node error");
        }else {

            master.removeData(AcceptedRideNode);
        }

    }

    public void diminishOngoingRide(){

        if(OngoingRideNode.size() == 0){
            Log.e("Node Error ","ongoing ride node error");
        }else {

            master.removeData(OngoingRideNode);
        }
    }


    //Subscribing Firebase Data

    public void applyDriverOnlineListener(){

        // Attaches at the path as it stands now. The library then delivers the current value and
        // each later change to onOnlineDriverUpdate, and later edits to the list do not move the
        // listener.
        master.applyListener(OnlineDriverNode,OnlineDriverListener);

    }

    public void applyDriverOfflineListener(){

        master.applyListener(OfflineDriverNode,OfflineDriverListener);

    }

    public void applyRideRequestListener(){

        master.applyListener(RideRequestNode,RideRequestListener);

    }

    public void applyAcceptedRideListener(){

        master.applyListener(AcceptedRideNode,AcceptedRideListener);
    }

    public void applyOngoingRideListener(){

        master.applyListener(OngoingRideNode,OngoingRideListener);
    }


    //Unsubscribing Firebase Data

    public void removeDriverOnlineListener(){

        // Detaches only if the list still names the location the listener was attached to; if the
        // path changed in between, the listener stays registered at the old location.
        master.removeListener(OnlineDriverNode,OnlineDriverListener);

    }

    public void removeDriverOfflineListener(){

        master.removeListener(OfflineDriverNode,OfflineDriverListener);

    }

    public void removeRideRequestListener(){

        master.removeListener(RideRequestNode,RideRequestListener);

    }

    public void removeAcceptedRideListener(){

        master.removeListener(AcceptedRideNode,AcceptedRideListener);
    }

    public void removeOngoingRideListener(){

        master.removeListener(OngoingRideNode,OngoingRideListener);
    }


    //Getter

    public FirebaseMaster getMaster() {
        // Exposes the shared FirebaseMaster so callers can use operations not wrapped here, such
        // as updateData and applyListenerForSingleEvent.
        return master;
    }

    //Listeners

    private void initializeListeners(){

        // Each listener ties one path to one callback, so the interface receives raw snapshots and
        // parses them itself. Cancellations, such as a denied read, all go to the shared
        // onDatabaseError.
        OnlineDriverListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                controllerInterface.onOnlineDriverUpdate(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                controllerInterface.onDatabaseError(databaseError);
            }
        };

        OfflineDriverListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                controllerInterface.onOfflineDriverUpdate(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                controllerInterface.onDatabaseError(databaseError);
            }
        };

        RideRequestListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                controllerInterface.onRideRequestUpdate(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                controllerInterface.onDatabaseError(databaseError);
            }
        };

        AcceptedRideListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                controllerInterface.onAcceptedRideUpdate(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                controllerInterface.onDatabaseError(databaseError);
            }
        };

        OngoingRideListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                controllerInterface.onOngoingRideUpdate(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                controllerInterface.onDatabaseError(databaseError);
            }
        };

    }

    /**
     * The update methods receive whatever snapshot exists at the watched path; for a deleted or
     * never-written node it is a snapshot with no value, not a null.
     */
    public interface FirebaseControllerInterface{
        void onOnlineDriverUpdate(DataSnapshot dataSnapshot);
        void onOfflineDriverUpdate(DataSnapshot dataSnapshot);
        void onRideRequestUpdate(DataSnapshot dataSnapshot);
        void onAcceptedRideUpdate(DataSnapshot dataSnapshot);
        void onOngoingRideUpdate(DataSnapshot dataSnapshot);
        void onDatabaseError(DatabaseError databaseError);
    }

}
