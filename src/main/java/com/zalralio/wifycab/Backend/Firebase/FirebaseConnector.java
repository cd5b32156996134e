/*
 * Connects a rider's ride lifecycle to the Realtime Database through FirebaseController. Public
 * methods point the controller at a node path and then attach a listener, detach it, push data or
 * delete. The controller's snapshot callbacks flow into the private backFetch methods, which turn
 * raw maps into models and report them through FirebaseConnectorInterface. Each path operation
 * first clears the controller's node, then sets either the parent node or a child built from
 * vehicle and ride id, then acts. current_ride_id and current_ride_vehicle are shared state: the
 * last placeRideRequest or listenTo call sets them, the cancel methods reuse them, and the ride
 * handlers drop snapshots whose key does not match that id.
 */
package com.zalralio.wifycab.Backend.Firebase;

import android.content.Context;
import android.util.Log;

import com.zalralio.wifycab.Backend.DataModels.AcceptedRideModel;
import com.zalralio.wifycab.Backend.DataModels.DriverOnlineModel;
import com.zalralio.wifycab.Backend.DataModels.RideRequestModel;
import com.zalralio.wifycab.Backend.DataModels.UserModel;
import com.zalralio.wifycab.Backend.Firebase.FireModels.FireRideRequestModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class FirebaseConnector {

    FirebaseController firebaseController;
    FirebaseConnectorInterface connectorInterface;
    Context context;
    UserModel userModel;
    /**
     * current_ride_id and current_ride_vehicle start empty, so a cancel before any ride has been
     * placed or listened to passes empty strings to the controller's path setters.
     */
    String user_id = "", current_ride_id = "", current_ride_vehicle = "";
    /**
     * 0 means no driver snapshot has been seen yet; backFetchOnlineDrivers uses that to start its
     * clock.
     */
    long lastDriverUpdateTime = 0;

    public FirebaseConnector(Context context, UserModel userModel, FirebaseConnectorInterface connectorInterface) {
        this.context = context;
        this.connectorInterface = connectorInterface;
        this.userModel = userModel;
        // initializeController must run first because listenToDriversOnline uses the controller it
        // creates; driver listening therefore starts as soon as the object is built.
        initializeController();
        listenToDriversOnline();
    }

    private void initializeController() {
        // Each controller event is routed to the matching backFetch method; database errors reach
        // the caller without the DatabaseError details.
        firebaseController = new FirebaseController(context, new FirebaseController.FirebaseControllerInterface() {
            @Override
            public void onOnlineDriverUpdate(DataSnapshot data) {
                backFetchOnlineDrivers(data);
            }

            @Override
            public void onOfflineDriverUpdate(DataSnapshot data) {


            }

            @Override
            public void onRideRequestUpdate(DataSnapshot data) {
                backFetchRequestRides(data);
            }

            @Override
            public void onAcceptedRideUpdate(DataSnapshot data) {
                backFetchAcceptedRides(data);
            }

            @Override
            public void onOngoingRideUpdate(DataSnapshot data) {
                backFetchOngoingRides(data);
            }

            @Override
            public void onDatabaseError(DatabaseError data) {
                connectorInterface.onDatabaseError();
            }
        });
    }

    public void listenToDriversOnline() {
        // The path is reset to the parent of all online drivers, so one listener sees every
        // vehicle type at once; backFetchOnlineDrivers relies on that two-level shape.
        firebaseController.clearOnlineDriverNode();
        firebaseController.setOnlineParentDriverNode();
        firebaseController.applyDriverOnlineListener();
    }

    public void placeRideRequest(RideRequestModel rideRequestModel) {

        // Stored so cancelRideRequest and the snapshot handlers can find this ride later without
        // being passed its id again.
        current_ride_id = rideRequestModel.getRide_ID();
        current_ride_vehicle = rideRequestModel.getVehicle();

        // The path is reset and set to this ride's child before pushRideRequest writes to it.
        firebaseController.clearRideRequestNode();
        firebaseController.setChildIDRideRequestNode(current_ride_vehicle, current_ride_id);


        // Field-by-field copy into the database model; a new field on RideRequestModel needs a
        // line here and a matching read in backFetchRequestRides.
        FireRideRequestModel fireRideRequestModel = new FireRideRequestModel();
        fireRideRequestModel.setRide_ID(rideRequestModel.getRide_ID());
        fireRideRequestModel.setUser_ID(rideRequestModel.getUser_ID());
        fireRideRequestModel.setVehicle(rideRequestModel.getVehicle());
        fireRideRequestModel.setUser_Mobile(rideRequestModel.getUser_Mobile());

        fireRideRequestModel.setFrom_Latitude(rideRequestModel.getFrom_Latitude());
        fireRideRequestModel.setFrom_Longitude(rideRequestModel.getFrom_Longitude());
        fireRideRequestModel.setTo_Latitude(rideRequestModel.getTo_Latitude());
        fireRideRequestModel.setTo_Longitude(rideRequestModel.getTo_Longitude());
        fireRideRequestModel.setUser_Latitude(rideRequestModel.getUser_Latitude());
        fireRideRequestModel.setUser_Longitude(rideRequestModel.getUser_Longitude());

        fireRideRequestModel.setFrom_PLace(rideRequestModel.getFrom_PLace());
        fireRideRequestModel.setTo_Place(rideRequestModel.getTo_Place());
        fireRideRequestModel.setUser_Place(rideRequestModel.getUser_Place());
        fireRideRequestModel.setDistance(rideRequestModel.getDistance());
        fireRideRequestModel.setEstimated_Fare(rideRequestModel.getEstimated_Fare());
        fireRideRequestModel.setRide_OTP(rideRequestModel.getRide_OTP());

        firebaseController.pushRideRequest(fireRideRequestModel);
    }

    /**
     * Targets the ride stored by the last placeRideRequest or listenTo call and deletes its
     * request node through diminishRideRequest; no id is taken as an argument.
     */
    public void cancelRideRequest() {
        firebaseController.clearRideRequestNode();
        firebaseController.setChildIDRideRequestNode(current_ride_vehicle, current_ride_id);
        firebaseController.diminishRideRequest();
    }

    public void listenToRideRequest(String vehicle, String ride_id) {
        // Overwrites the shared ride id, which also changes which key the accepted and ongoing
        // handlers accept.
        current_ride_id = ride_id;
        current_ride_vehicle = vehicle;
        firebaseController.clearRideRequestNode();
        firebaseController.setChildIDRideRequestNode(current_ride_vehicle, current_ride_id);
        firebaseController.applyRideRequestListener();
    }

    public void stopListeningToRideRequest() {
        firebaseController.clearRideRequestNode();
        // Listener removal works on the parent path; the stored ride id and vehicle are left
        // unchanged.
        firebaseController.setParentRideRequestNode();
        firebaseController.removeRideRequestListener();
    }

    public void listenToRideAccept(String vehicle, String ride_id) {
        current_ride_id = ride_id;
        current_ride_vehicle = vehicle;
        firebaseController.clearAcceptedRideNode();
        firebaseController.setChildIDAcceptedRideNode(current_ride_vehicle, current_ride_id);
        firebaseController.applyAcceptedRideListener();
    }

    public void stopListeningToRideAccept() {
        firebaseController.clearAcceptedRideNode();
        firebaseController.setParentAcceptedRideNode();
        firebaseController.removeAcceptedRideListener();
    }

    public void listenToOngoingRide(String vehicle, String ride_id) {
        current_ride_id = ride_id;
        current_ride_vehicle = vehicle;
        firebaseController.clearOngoingRideNode();
        firebaseController.setChildIDOngoingRideNode(current_ride_vehicle, current_ride_id);
        firebaseController.applyOngoingRideListener();
    }

    public void stopListeningToOngoingRide() {
        firebaseController.clearOngoingRideNode();
        firebaseController.setParentOngoingRideNode();
        firebaseController.removeOngoingRideListener();
    }

    /**
     * Detaches the accepted-ride listener at the parent path, then clears again and rebuilds the
     * path to the stored ride's child so the delete in diminishAcceptedRide uses a different path
     * from the removal.
     */
    public void cancelRideAfterAcceptByRider() {
        firebaseController.clearAcceptedRideNode();
        firebaseController.setParentAcceptedRideNode();
        firebaseController.removeAcceptedRideListener();

        firebaseController.clearAcceptedRideNode();
        firebaseController.setChildIDAcceptedRideNode(current_ride_vehicle, current_ride_id);
        firebaseController.diminishAcceptedRide();
    }

    /**
     * Attaches the accepted-ride listener at the parent node rather than a ride's child;
     * backFetchAcceptedRides still passes on only snapshots whose key matches the stored ride id.
     */
    public void cancelRideAfterAcceptByDriver() {
        firebaseController.clearAcceptedRideNode();
        firebaseController.setParentAcceptedRideNode();
        firebaseController.applyAcceptedRideListener();
    }

    public void isAcceptedRideStatusActive() {

    }

    /**
     * Writes "1" under STATUS beneath the node built from mobile and id, which takes a mobile
     * number where the listen methods take a vehicle and need not be the stored ride.
     */
    public void setAcceptedRideStatusActive(String mobile, String id) {
        firebaseController.clearAcceptedRideNode();
        firebaseController.setChildIDAcceptedRideNode(mobile, id);
        // nodeList is the controller's own path list, not a copy, so the appended key stays on
        // AcceptedRideNode until the next clear. That is why every operation here clears the node
        // before building its path.
        List<String> nodeList = firebaseController.AcceptedRideNode;
        nodeList.add("STATUS");
        firebaseController.getMaster().updateData(nodeList, "1");
    }

    public void setAcceptedRideStatusDeActive(String mobile, String id) {
        firebaseController.clearAcceptedRideNode();
        firebaseController.setChildIDAcceptedRideNode(mobile, id);
        List<String> nodeList = firebaseController.AcceptedRideNode;
        // Same write as setAcceptedRideStatusActive but under CANCELLED_BY_RIDER, the key
        // backFetchAcceptedRides reads into isCancelled.
        nodeList.add("CANCELLED_BY_RIDER");
        firebaseController.getMaster().updateData(nodeList, "1");
    }

    /**
     * Throttles driver updates: a snapshot is processed only when more than 4000 ms have passed
     * since the last processed one. lastDriverUpdateTime holds that timestamp, so the very first
     * call only starts the clock and returns without notifying.
     */
    private void backFetchOnlineDrivers(DataSnapshot data) {
        long time = System.currentTimeMillis();
        if (lastDriverUpdateTime == 0)
            lastDriverUpdateTime = time;

        if (time - lastDriverUpdateTime > 4000) {
            lastDriverUpdateTime = time;
            Map<String, List<DriverOnlineModel>> driverModelsMap = new HashMap<>();

            // The snapshot has two levels: children are vehicle types, and their children are
            // drivers keyed by mobile number, each holding a map of fields.
            for (DataSnapshot vehicleData : data.getChildren()) {
                List<DriverOnlineModel> driverModels = new ArrayList<>();
                String vehicle_name = vehicleData.getKey();
                for (DataSnapshot driverData : vehicleData.getChildren()) {
                    String driver_mobile_no = driverData.getKey();
                    HashMap<String, Object> value = (HashMap<String, Object>) driverData.getValue();
                    String lat = value.get("LAST_LATITUDE").toString();
                    String ln = value.get("LAST_LONGITUDE").toString();
                    String last_time;

                    try {
                        // Map.get returns null for a missing LAST_ACTIVE_TIME, so toString throws
                        // and the driver falls back to a freshly formatted current time, giving an
                        // age near zero when the device's default zone is Asia/Kolkata.
                        last_time = value.get("LAST_ACTIVE_TIME").toString();
                    } catch (NullPointerException e) {
                        last_time = getTime();
                    }

                    Date current = new Date();
                    Date last = parseDate(last_time);

                    long currentMillis = current.getTime();
                    long lastMillis = last.getTime();

                    // Both times are cut to whole seconds before subtracting: with 125,900 ms now
                    // and 65,100 ms last, 125 - 65 = 60, which is not under 60 and drops the
                    // driver; an unparseable time falls back to now and gives 0.
                    long second = (currentMillis / 1000 - lastMillis / 1000);

                    if (second < 60 /*1 mins*/) {
                        DriverOnlineModel onlineModel = new DriverOnlineModel();
                        onlineModel.setDriver_phone_no(driver_mobile_no);
                        onlineModel.setVehicle_name(vehicle_name);
                        onlineModel.setLatitude(Double.parseDouble(lat));
                        onlineModel.setLongitude(Double.parseDouble(ln));
                        driverModels.add(onlineModel);
                    }
                }

                // Vehicle types with no driver active in the last minute are left out, so an empty
                // map means no active drivers anywhere.
                if (driverModels.size() > 0)
                    driverModelsMap.put(vehicle_name, driverModels);
            }
            // Both callbacks receive the same map instance, onUpdateVehicleType first, so a change
            // made by one listener is seen by the other.
            connectorInterface.onUpdateVehicleType(driverModelsMap);
            connectorInterface.onDriverDataChange(driverModelsMap);
        }

    }

    /**
     * Formats the current instant as yyyy-MM-dd HH:mm:ss in Asia/Kolkata time; used only as the
     * fallback for a missing LAST_ACTIVE_TIME.
     */
    private String getTime() {
        //Indian Standard Time
        TimeZone tz = TimeZone.getTimeZone("Asia/Kolkata");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(tz);
        return sdf.format(Calendar.getInstance().getTime());      //returns time in "yyyy-MM-dd HH:mm:ss"
    }

    private Date parseDate(String time) {
        // No zone is set, so the string is read in the device's default time zone, unlike getTime.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //Falls back to the current time if parsing fails
        Date finalDate = new Date();
        try {
            finalDate = sdf.parse(time);
        } catch (ParseException e) {
        }
        return finalDate;
    }

    private void backFetchRequestRides(DataSnapshot data) {
        String key = data.getKey();

        // The null value is checked before the key, so the removal of any node this listener
        // covers is reported as onRequestRide(null), even one that is not the current ride.
        if (data.getValue() == null) {
            connectorInterface.onRequestRide(null);
            return;
        }

        HashMap<String, Object> value = (HashMap<String, Object>) data.getValue();

        // Snapshots for other rides are ignored without a callback; the comparison ignores case.
        if (key.equalsIgnoreCase(current_ride_id)) {
            String otp = value.get("RIDE_OTP").toString();
            // This local shadows the user_id field, which stays untouched.
            String user_id = value.get("USER_ID").toString();

            String from_lat = value.get("FROM_LATITUDE").toString();
            String from_long = value.get("FROM_LONGITUDE").toString();
            String from_place = value.get("FROM_PLACE").toString();

            String to_lat = value.get("TO_LATITUDE").toString();
            String to_long = value.get("TO_LONGITUDE").toString();
            String to_place = value.get("TO_PLACE").toString();

            String expected_distance = value.get("ESTIMATED_DISTANCE").toString();
            String expected_fare = value.get("ESTIMATED_FARE").toString();
            String user_mobile = value.get("USER_MOBILE_NO").toString();

            String user_lat = value.get("USER_LATITUDE").toString();
            String user_long = value.get("USER_LONGITUDE").toString();
            String user_place = value.get("USER_PLACE").toString();
            String timeout = value.get("IS_TIMEOUT").toString();

            // IS_TIMEOUT equal to YES in any case ends the flow with onRequestRideTimeout and no
            // model; every key above must still exist, since they are all read before this check.
            if (timeout.equalsIgnoreCase("YES")) {
                connectorInterface.onRequestRideTimeout();
                return;
            }

            RideRequestModel requestModel = new RideRequestModel();
            requestModel.setFrom_Latitude(from_lat);
            requestModel.setFrom_Longitude(from_long);
            requestModel.setFrom_PLace(from_place);

            requestModel.setTo_Latitude(to_lat);
            requestModel.setTo_Longitude(to_long);
            requestModel.setTo_Place(to_place);

            requestModel.setDistance(expected_distance);
            requestModel.setEstimated_Fare(expected_fare);
            requestModel.setUser_Mobile(user_mobile);

            requestModel.setUser_Latitude(user_lat);
            requestModel.setUser_Longitude(user_long);
            requestModel.setUser_Place(user_place);
            // The ride id comes from the snapshot key and the vehicle from the stored
            // current_ride_vehicle, not from the node's fields.
            requestModel.setRide_ID(key);
            requestModel.setUser_ID(user_id);

            requestModel.setVehicle(current_ride_vehicle);
            requestModel.setRide_OTP(otp);

            connectorInterface.onRequestRide(requestModel);
        }
    }

    private void backFetchAcceptedRides(DataSnapshot data) {
        // Logs the whole snapshot at error level on every update.
        Log.e("accept data ", "" + data);
        if (data.getValue() == null) {
            connectorInterface.onRequestRideAcceptedByDriver(null);
            return;
        }
        String key = data.getKey();

        if (key.equalsIgnoreCase(current_ride_id)) {
            HashMap<String, Object> value = (HashMap<String, Object>) data.getValue();
            // A matching node without RIDE_ID is skipped with no callback, unlike a null node,
            // which reports null.
            if (value.get("RIDE_ID") == null)
                return;

            String ride_id = value.get("RIDE_ID").toString();
            String driver_id = value.get("DRIVER_ID").toString();

            String from_lat = value.get("FROM_LATITUDE").toString();
            String from_long = value.get("FROM_LONGITUDE").toString();
            String from_place = value.get("FROM_PLACE").toString();

            String to_lat = value.get("TO_LATITUDE").toString();
            String to_long = value.get("TO_LONGITUDE").toString();
            String to_place = value.get("TO_PLACE").toString();

            String expected_distance = value.get("ESTIMATED_DISTANCE").toString();
            String expected_fare = value.get("ESTIMATED_FARE").toString();
            // This node is read with USER_MOBILE where the request node uses USER_MOBILE_NO.
            String user_mobile = value.get("USER_MOBILE").toString();
            String driver_mobile = value.get("DRIVER_MOBILE").toString();
            String ride_otp = value.get("RIDE_OTP").toString();
            String driver_name = value.get("DRIVER_NAME").toString();
            String driver_rating = value.get("DRIVER_RATING").toString();
            String vehicle_name = value.get("VEHICLE_TYPE").toString();
            String vehicle_no = value.get("VEHICLE_NO").toString();
            // Read as text; setAcceptedRideStatusDeActive writes "1" under a key of this name.
            String isCancelled = value.get("CANCELLED_BY_RIDER").toString();

            AcceptedRideModel acceptedRideModel = new AcceptedRideModel();
            acceptedRideModel.setRide_id(ride_id);
            acceptedRideModel.setDriver_id(driver_id);
            acceptedRideModel.setPick_latitude(from_lat);
            acceptedRideModel.setPick_longitude(from_long);
            acceptedRideModel.setPick_place(from_place);

            acceptedRideModel.setDrop_latitude(to_lat);
            acceptedRideModel.setDrop_longitude(to_long);
            acceptedRideModel.setDrop_place(to_place);

            acceptedRideModel.setEstimated_distance(expected_distance);
            acceptedRideModel.setEstimated_fare(expected_fare);

            acceptedRideModel.setUser_mobile(user_mobile);
            acceptedRideModel.setDriver_mobile(driver_mobile);
            acceptedRideModel.setRide_otp(ride_otp);

            acceptedRideModel.setDriver_name(driver_name);
            acceptedRideModel.setDriver_rating(driver_rating);
            acceptedRideModel.setVehicle_name(vehicle_name);
            acceptedRideModel.setVehicle_no(vehicle_no);
            acceptedRideModel.setIsCancelled(isCancelled);

            connectorInterface.onRequestRideAcceptedByDriver(acceptedRideModel);
        }
    }

    private void backFetchOngoingRides(DataSnapshot data) {
        String key = data.getKey();
        // Unlike the other two ride handlers, the key is checked before the null value, so only
        // the current ride's removal is reported.
        if (key.equalsIgnoreCase(current_ride_id)) {
            HashMap<String, Object> value = (HashMap<String, Object>) data.getValue();
            if (value == null) {
                // A removed node is reported as finished: all details null and is_finished "YES".
                connectorInterface.onRequestRideStarted(null, null, null, null, null, "YES");
                return;
            }
            try {
                String driver_id = value.get("DRIVER_ID").toString();
                String vehicle = value.get("VEHICLE").toString();

                String dis_travelled = value.get("DISTANCE_TRAVELLED").toString();
                String to_place = value.get("TO_PLACE").toString();
                String total_fare = value.get("TOTAL_FARE").toString();
                String is_finished = value.get("RIDE_FINISHED").toString();

                connectorInterface.onRequestRideStarted(driver_id, vehicle, dis_travelled, to_place, total_fare, is_finished);
            } catch (NullPointerException e) {
                // Any missing field makes toString throw, and the ride is then reported the same
                // way as a removed node.
                connectorInterface.onRequestRideStarted(null, null, null, null, null, "YES");
            }
        }
    }

    /**
     * Callbacks are raised from the database listener callbacks in this class. onNoDriverFound is
     * never called here.
     */
    public interface FirebaseConnectorInterface {
        /**
         * Receives drivers active within the last minute, grouped by vehicle type, at most once
         * per throttle window.
         */
        public void onDriverDataChange(Map<String, List<DriverOnlineModel>> list);

        public void onUpdateVehicleType(Map<String, List<DriverOnlineModel>> list);

        /**
         * Receives null when the watched request node has no value.
         */
        public void onRequestRide(RideRequestModel data);

        public void onRequestRideAcceptedByDriver(AcceptedRideModel data);

        /**
         * is_finished carries the RIDE_FINISHED text, or "YES" when the node is gone or
         * incomplete.
         */
        public void onRequestRideStarted(String driver_id, String vehicle, String dis_travelled, String to_place, String total_fare, String is_finished);

        public void onNoDriverFound();

        /**
         * Raised when the current ride's request node has IS_TIMEOUT set to YES.
         */
        public void onRequestRideTimeout();

        public void onDatabaseError();
    }

}
