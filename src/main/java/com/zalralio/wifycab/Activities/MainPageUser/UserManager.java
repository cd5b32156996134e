/*
 * Runs the rider's main map screen through each stage of a ride: idle, reviewing a request,
 * searching for a driver, driver on the way, on the ride, and finished. The constructor only
 * stores collaborators, so initialize() must run next; it builds the place, map, location, ride,
 * Firebase, ride-later and info-panel managers and routes their callbacks into the private
 * handlers here. The String field state holds the current stage. Each stage method sets it, most
 * persist it through StorageManager, and onMapLoaded reads the persisted value back to re-attach
 * the matching Firebase listener after a restart. Pick, drop and current positions live in
 * StaticVariables, shared with other screens, and the Firebase driver feed is trimmed to pick-up
 * range before it reaches the vehicle list and the map markers.
 */
package com.zalralio.wifycab.Activities.MainPageUser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalralio.wifycab.Activities.MainPageActivity;
import com.zalralio.wifycab.Activities.MainPageUser.Location.LocationManager;
import com.zalralio.wifycab.Activities.MainPageUser.Map.Components.MapInit;
import com.zalralio.wifycab.Activities.MainPageUser.Map.MapActions;
import com.zalralio.wifycab.Activities.MainPageUser.Map.MapManager;
import com.zalralio.wifycab.Activities.MainPageUser.Place.Components.PlaceTextInitializer;
import com.zalralio.wifycab.Activities.MainPageUser.Place.PlaceTextManager;
import com.zalralio.wifycab.Activities.MainPageUser.Ride.Components.VehiclesInitializer;
import com.zalralio.wifycab.Activities.MainPageUser.Ride.RideManager;
import com.zalralio.wifycab.Activities.MainPageUser.RideLater.RideLater;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.Activities.PickDropActivity;
import com.zalralio.wifycab.Backend.DataModels.AcceptedRideModel;
import com.zalralio.wifycab.Backend.DataModels.BillModel;
import com.zalralio.wifycab.Backend.DataModels.DriverOnlineModel;
import com.zalralio.wifycab.Backend.DataModels.RideRequestModel;
import com.zalralio.wifycab.Backend.DataModels.UserModel;
import com.zalralio.wifycab.Backend.Firebase.FirebaseConnector;
import com.zalralio.wifycab.Backend.GoogleLocation.GoogleCoordinateFetcher;
import com.zalralio.wifycab.Backend.GoogleMap.MapCalculation;
import com.zalralio.wifycab.Backend.StaticVariables;
import com.zalralio.wifycab.R;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import es.dmoral.toasty.Toasty;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The context must be an Activity, because getActivity casts it on every path that finishes or
 * restarts the page, and dialogs and toasts are built from it as well.
 */
public class UserManager {

    /**
     * Context
     */
    Context context;
    /**
     * User Profile Model
     */
    UserModel userModel;
    /**
     * Cross Eye Animation activator
     */
    CrossEye crossEye;
    /**
     * Location Manager for user
     */
    LocationManager locationManager;
    /**
     * PlaceName Display Manager for user
     */
    PlaceTextManager placeManager;
    /**
     * Map Manager for user
     */
    MapManager mapManager;
    /**
     * Ride Manager for user
     */
    RideManager rideManager;
    /**
     * Firebase Connector
     */
    FirebaseConnector firebaseConnector;
    /**
     * Backend client for creating and cancelling rides, loading promotions, estimating fares,
     * fetching bills and sending reviews; it is built in the constructor, so it exists even before
     * initialize() runs.
     */
    Connector connector;
    /**
     * Resolves the current coordinates to a place name when the location button is tapped; that
     * name then becomes both the current place and the pick-up place.
     */
    GoogleCoordinateFetcher coordinateFetcher;
    /**
     * Shared storage for the ride stage, the pending ride status, the profile mobile and the
     * stored ride request; the resume logic and several listeners read the stored vehicle and
     * ride_code back from it.
     */
    StorageManager storageManager;
    DrawerClass drawerClass;
    RideLater rideLater;
    Intent intent;
    /**
     * Shown and hidden together with the action bar, the place bar and the location button by the
     * show and hide top-component helpers at the end of the class.
     */
    HomeInfoLayout infoLayout;
    /**
     * Model which contains all data for LAter and Now rides
     */
    RideRequestModel myrideRequest = null;
    /**
     * Starts as an empty model and is replaced when a driver accepts; driverCall, the rider's
     * cancel and the single-car marker filter all read it, so they see the last accepted ride.
     */
    AcceptedRideModel acceptedRideModel = new AcceptedRideModel();
    /**
     * Snapshots taken by checkCoordinates in the constructor. onMapLoaded uses them to choose
     * between the pick-only layout and the pick-and-drop layout with a route; later changes go
     * through StaticVariables, and only clearing a drop resets isDropLocationSet.
     */
    Boolean isPickupLocationSet = false, isDropLocationSet = false;
    /**
     * The last untrimmed driver feed; updateCar re-trims it around a new point without waiting for
     * Firebase, and the single-car branch of fireUpdateVehicleMarkers also replaces it.
     */
    Map<String, List<DriverOnlineModel>> prevDrivers = new HashMap<>();
    /**
     * Drivers within driverRadius of the pick point, keyed by vehicle type; types with no nearby driver are
     * absent.
     */
    Map<String, List<DriverOnlineModel>> drivers = new HashMap<>();
    /**
     * An empty selectedVehicle means no type is chosen, and both ride buttons stop at that check.
     * totalDistance and totalTime come from the last route-plotting callback; promoCode holds a
     * code the backend did not reject, and it is cleared on a rejected promo or a cancelled
     * request.
     */
    String selectedVehicle = "", totalFare = "", totalDistance = "", totalTime = "", promoCode = "";
    /**
     * Vehicle type and driver phone from the latest ongoing-ride snapshot;
     * fireUpdateVehicleMarkers falls back to them when the accepted model has an empty vehicle
     * name.
     */
    String currentRideVehicle = "", currentRideDriverMobile = "";
    /**
     * state holds one of the States stage values and stays empty until onMapLoaded loads the
     * persisted one. pending_state is read only on map load, to decide whether to listen for
     * acceptance.
     */
    String state = "", pending_state = "";
    /**
     * When true, marker updates draw only the current ride's driver and frame the camera on them.
     * The on-way and on-ride displays set it; cancel, ride end and a new search clear it.
     */
    boolean doFilterSingleCar = false;
    /**
     * Created on the constructing thread, it delays re-centring after a manual drag; pending posts
     * are removed before each new one, so only the last drag counts.
     */
    Handler autoMoveHandler = new Handler();

    /**
     * Remove the drivers that are beyond this distance from the pick point
     */
    float driverRadius = 3000;

    /**
     * Constructor of UserMaanager
     *
     * @param context      Provide the context
     * @param userModel    Model that contains user profile data's and info's
     * @param intent       Contains any intent from previous activity
     * @param drawerClass  Drawer and action bar controller
     */
    public UserManager(Context context, UserModel userModel, Intent intent, DrawerClass drawerClass) {
        // Only collaborators that need nothing but a context are built here. Every other manager
        // waits for initialize(), which therefore must run before any handler or public method
        // other than the constructor.
        this.context = context;
        this.userModel = userModel;
        this.intent = intent;
        this.drawerClass = drawerClass;
        connector = new Connector(context);
        coordinateFetcher = new GoogleCoordinateFetcher(context);
        storageManager = new StorageManager(context);

        /** Check if pick and drop coordinates are already set*/
        checkCoordinates();

    }

    /**
     * Handles a one-time start action carried by the launching intent. It runs on every
     * vehicle-type update from Firebase, so the trimmed drivers map is already current when it
     * tests availability. A missing intent, a missing or empty action, or any action other than
     * ride_later returns without effect.
     */
    private void checkStaterActions() {
        if (intent == null) return;
        String act = intent.getStringExtra("action");
        if (act == null) return;
        if (act.equalsIgnoreCase("")) return;

        if (act.equalsIgnoreCase("ride_later")) {
            // When the action is ride_later, the parcelled model must be present; its vehicle
            // becomes the selection that the availability check below tests.
            myrideRequest = (RideRequestModel) intent.getParcelableExtra("ride_request_model");
            selectedVehicle = myrideRequest.getVehicle();

            /** Check if select vehicle is available or not*/
            if (!drivers.containsKey(selectedVehicle)) {
                // drivers has already been trimmed to the pick point, so a vehicle type with no
                // driver within driverRadius of pick counts as unavailable here. The drop is cleared before
                // the restart, so the new main page opens without the old route.
                StaticVariables.DROP_LAT = 0.0;
                StaticVariables.DROP_LONG = 0.0;
                StaticVariables.DROP_PLACE = "";
                // The activity finishes and a fresh MainPageActivity starts, so the page reopens
                // with the drop cleared and no route, and the toast explains why the later ride
                // was not placed.
                getActivity().finish();
                getActivity().startActivity(new Intent(context, MainPageActivity.class));
                Toasty.error(context, "No selected vehicles found, Please try again later").show();
            } else {
                // Marks the later ride's vehicle as chosen in the ride panel before the search
                // display takes over.
                rideManager.getActions().selectVehicle(selectedVehicle);
                // The resume branch and the listeners read the stored ride: store and publish this one.
                storeRideRequest(myrideRequest.getVehicle(), myrideRequest.getRide_ID(), myrideRequest.getRide_Date(), myrideRequest.getRide_Time(), myrideRequest.getPromo_Code());
                firebaseConnector.placeRideRequest(myrideRequest);
                // Because myrideRequest is still set here, RIDE_NOW_DRIVER_SEARCH takes its resume
                // branch: it only listens for acceptance under the stored vehicle and ride code,
                // then clears the model instead of creating a second ride.
                RIDE_NOW_DRIVER_SEARCH();
                // Clearing the intent keeps the next onUpdateVehicleType from placing the same
                // later ride again, since this method runs on every feed update.
                intent = null;
            }
        }
    }

    /**
     * By this method we check if pick up and drop up coordinates are already set
     */

    private void checkCoordinates() {

        /** Check if Pick up location is set or not*/

        isPickupLocationSet = StaticVariables.PICK_LAT != 0.0;

        /** Check if Dropup location is set*/
        isDropLocationSet = StaticVariables.DROP_LAT != 0.0;
    }

    /**
     * Initialize all the manager one by one
     */
    public void initialize() {
        // Order matters. The place and map managers must exist before the location and ride
        // callbacks that use them can fire, and the Firebase callbacks call into rideManager and
        // placeManager, so those are built first.
        initializeCrossEye();
        initializePlace();
        initializeMap();
        initializeLocation();
        initializeRideManager();
        initializeFirebase();
        initializeRideLater();
        initializeInfoPanel();
        // The top bars start hidden without animation; the map-loaded callback shows them with
        // animation once the map is ready.
        hideTopComponentsNoAnim();
    }

    private void initializeInfoPanel() {
        infoLayout = new HomeInfoLayout(context);
    }

    private void initializeCrossEye() {
        crossEye = new CrossEye(context);
    }

    private void initializeFirebase() {
        // Every Firebase event is routed into the stage methods below. Several callbacks compare
        // the current state first, so late or repeated events don't undo a stage the rider has
        // already left.
        firebaseConnector = new FirebaseConnector(context, userModel, new FirebaseConnector.FirebaseConnectorInterface() {
            // fireUpdateVehicles must run first: it refreshes the trimmed drivers map that
            // checkStaterActions tests the later ride's vehicle against.
            @Override
            public void onUpdateVehicleType(Map<String, List<DriverOnlineModel>> drivers) {
                /** fire every time a new set of drivers are available */
                fireUpdateVehicles(drivers);
                /** Check state actions*/
                checkStaterActions();
            }

            // Position-only changes just redraw markers; the vehicle-type list and selection are
            // refreshed only by onUpdateVehicleType. In the unfiltered case this also replaces
            // drivers with the feed re-trimmed around pick.
            @Override
            public void onDriverDataChange(Map<String, List<DriverOnlineModel>> drivers) {
                /** fire every time the driver data changes */
                fireUpdateVehicleMarkers(drivers);
            }

            // Reports the rider's own request as Firebase holds it: null means the request is
            // gone, and non-null means it is still open. The listener stops on a non-null result
            // so an open request is taken up once, while a null result leaves it running.
            @Override
            public void onRequestRide(RideRequestModel rideRequest) {

                /** Stop listening to ride request from driver when any request is avaialable*/
                if (rideRequest != null) {
                    firebaseConnector.stopListeningToRideRequest();
                }

                Log.e("state", "request " + state);

                /** Check if request is null*/
                if (rideRequest == null) {
                    Log.e("request", "null");
                    /** Check if app state is in On way or On Ride and don't update anything*/
                    if (state.equalsIgnoreCase(States.on_way) || state.equalsIgnoreCase(States.on_ride)) {
                        return;
                    }
                    // Otherwise the request disappeared before any driver took it, so only the
                    // searching display is torn down; that path doesn't touch Firebase or the
                    // backend, and the idle state is persisted at the end of this callback.
                    CANCEL_DRIVER_SEARCHER_DISPLAY();
                } else {

                    Log.e("request", "not null " + state);

                    /** Check if app state is in connecting driver state and connector dailog is visible, then don't update anything*/
                    if (state.equalsIgnoreCase(States.conn_driver)) {
                        if (rideManager.getActions().IsDriverConnectorVisible()) return;
                    }
                    // The Firebase copy is completed with the date, time and promo saved by
                    // storeRideRequest, then RIDE_NOW_DRIVER_SEARCH resumes it; because
                    // myrideRequest is set, it only re-attaches the accept listener.
                    myrideRequest = rideRequest;
                    promoCode = new StorageManager(context).loadRideRequestInfo().get("promo");
                    myrideRequest.setRide_Date(new StorageManager(context).loadRideRequestInfo().get("date"));
                    myrideRequest.setRide_Time(new StorageManager(context).loadRideRequestInfo().get("time"));
                    myrideRequest.setPromo_Code(promoCode);
                    RIDE_NOW_DRIVER_SEARCH();
                }

                /** Update state */
                storageManager.setRideState(state);
            }

            @Override
            public void onRequestRideTimeout() {
                // A timeout goes through the full cancel, so the Firebase request is deleted and
                // the backend ride cancelled by its stored ride_code before the rider sees the
                // message.
                CANCEL_DRIVER_SEARCHER();
                showMessage("Oops!", "Looks like no suitable driver is found at this pickup place..", "DISMISS", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }, null, null, null, null);
            }

            @Override
            public void onRequestRideAcceptedByDriver(AcceptedRideModel acceptedRide) {

                /** Stop listening the ride accept listener as soon as we get a value */

                firebaseConnector.stopListeningToRideAccept();

                // No accept yet, so both the request listener and the ongoing-ride listener are
                // re-attached with the stored vehicle and ride code, and the outcome then arrives
                // through onRequestRide or onRequestRideStarted.
                if (acceptedRide == null) {
                    Log.e("accepted", "null");
                    String veh = loadRideRequest().get("vehicle");
                    String ride_code = loadRideRequest().get("ride_code");
                    firebaseConnector.listenToRideRequest(veh, ride_code);
                    firebaseConnector.listenToOngoingRide(veh, ride_code);
                } else {
                    Log.e("accepted", "not null");
                    acceptedRideModel = acceptedRide;

                    // An accept already marked "1" as cancelled is kept in acceptedRideModel but
                    // changes no stage, and returning here also skips persisting the state.
                    if (acceptedRideModel.getIsCancelled().equalsIgnoreCase("1")) return;

                    // ACCEPTED_DRIVER_ON_WAY_DISPLAY shows the acceptedRideModel field, not its
                    // parameter, so the assignment above has to come first.
                    ACCEPTED_DRIVER_ON_WAY(acceptedRideModel);
                }

                /** Update state*/
                storageManager.setRideState(state);
            }

            @Override
            public void onNoDriverFound() {

            }

            @Override
            public void onRequestRideStarted(String currentRideDriverMobile, String vehicleName, String rideId, String drop, String pick, String isEnded) {
                // Each ongoing-ride snapshot goes to UpdateOnRide, which decides from the current
                // state and the ended flag whether to show the ride, close it, or show the bill.
                UpdateOnRide(vehicleName, currentRideDriverMobile, rideId, drop, pick, isEnded);
            }

            @Override
            public void onDatabaseError() {

            }
        });
    }

    /**
     * Initialize place
     */
    private void initializePlace() {
        // Each place-bar event becomes an action name for pickDropActions. The shared pick and
        // drop values are read when the event fires, not when the listener was set, so they
        // reflect any changes made since.
        placeManager = new PlaceTextManager(context);
        placeManager.setInterface(new PlaceTextInitializer.PlaceClickInterface() {
            @Override
            public void onPickHighLight() {
                pickDropActions("PICK_HIGHLIGHT",
                        new LatLng(StaticVariables.PICK_LAT, StaticVariables.PICK_LONG),
                        new LatLng(StaticVariables.DROP_LAT, StaticVariables.DROP_LONG),
                        StaticVariables.PICK_PLACE, StaticVariables.DROP_PLACE);
            }

            @Override
            public void onDropHighLight() {
                pickDropActions("DROP_HIGHLIGHT",
                        new LatLng(StaticVariables.PICK_LAT, StaticVariables.PICK_LONG),
                        new LatLng(StaticVariables.DROP_LAT, StaticVariables.DROP_LONG),
                        StaticVariables.PICK_PLACE, StaticVariables.DROP_PLACE);
            }

            @Override
            public void onPickClick() {
                pickDropActions("PICK_CLICK",
                        new LatLng(StaticVariables.PICK_LAT, StaticVariables.PICK_LONG),
                        new LatLng(StaticVariables.DROP_LAT, StaticVariables.DROP_LONG),
                        StaticVariables.PICK_PLACE, StaticVariables.DROP_PLACE);
            }

            @Override
            public void onDropClick() {
                pickDropActions("DROP_CLICK",
                        new LatLng(StaticVariables.PICK_LAT, StaticVariables.PICK_LONG),
                        new LatLng(StaticVariables.DROP_LAT, StaticVariables.DROP_LONG),
                        StaticVariables.PICK_PLACE, StaticVariables.DROP_PLACE);
            }

            @Override
            public void onPickAnimEnd() {
                pickDropActions("PICK_ANIM_END",
                        new LatLng(StaticVariables.PICK_LAT, StaticVariables.PICK_LONG),
                        new LatLng(StaticVariables.DROP_LAT, StaticVariables.DROP_LONG),
                        StaticVariables.PICK_PLACE, StaticVariables.DROP_PLACE);
            }

            @Override
            public void onDropAnimEnd() {
                pickDropActions("DROP_ANIM_END",
                        new LatLng(StaticVariables.PICK_LAT, StaticVariables.PICK_LONG),
                        new LatLng(StaticVariables.DROP_LAT, StaticVariables.DROP_LONG),
                        StaticVariables.PICK_PLACE, StaticVariables.DROP_PLACE);
            }
        });
    }

    /**
     * initialize map
     */
    private void initializeMap() {
        mapManager = new MapManager(context);
        mapManager.setInterface(new MapInit.MapInitInterface() {
            @Override
            public void onMapLoaded(GoogleMap map) {
                // The bars appear as the map reveals; onMapLoaded then restores the stage from
                // storage and moves the camera again to pick or drop, after the move to the
                // current position made by showTopComponents.
                showTopComponents();
                UserManager.this.onMapLoaded(new LatLng(StaticVariables.PICK_LAT, StaticVariables.PICK_LONG),
                        new LatLng(StaticVariables.DROP_LAT, StaticVariables.DROP_LONG),
                        StaticVariables.PICK_PLACE);
            }

            @Override
            public void onMapClicked(LatLng latLng) {
                UserManager.this.onMapClicked(latLng);
            }

            @Override
            public void onMapLongClicked(LatLng latLng) {

            }

            @Override
            public void onMapMoveEnded(LatLng point) {
                // The re-centring is scheduled first; the cross-eye overlay is shown while the
                // user drags and hidden when the move ends.
                UserManager.this.onMapMoveEnded(point);
                crossEye.hideCrossEye();
            }

            @Override
            public void onMapMoveDueToTouch() {
                onMapMoveDueTouch();
                crossEye.showCrossEye();
            }

            @Override
            public void onMapMoveAuto() {

            }

            @Override
            public void onMapZoom(boolean isZoomIn) {

            }
        });
    }

    private void initializeLocation() {
        locationManager = new LocationManager(context);
        locationManager.setInterface(new LocationManager.LocationManagerInterface() {
            @Override
            public void onLocationClick() {
                // Recentres on the current position and resets pick-up to it, then shows the info
                // window of the position marker.
                UserManager.this.onLocationClick();
                mapManager.getActions().getMapLoader().showMarkerInfo();
            }

            @Override
            public void onLocationCoordinatesAvailable(LatLng latLng) {
                // Each fix updates the shared current coordinates before moving the position
                // marker; pick-up does not change here.
                onLocationUpdate(latLng);
                mapManager.getActions().getMapLoader().updatePosition(latLng);
            }
        });
    }

    private void initializeRideManager() {
        rideManager = new RideManager(context);
        rideManager.setInterface(new RideManager.RideManagerInterface() {
            @Override
            public void onVehicleSelect(String vehicle) {
                // The selection is only stored; availability is re-checked on the next driver
                // update, which may clear it again.
                selectedVehicle = vehicle;
            }

            @Override
            @SuppressLint("CheckResult")
            public void onRideNowClick() {
                // Without a drop the ride can't be priced, so the rider is sent to
                // PickDropActivity in drop mode and this page finishes.
                if (StaticVariables.DROP_LAT == 0.0) {
                    Intent intent = new Intent(context, PickDropActivity.class);
                    intent.putExtra("action", "drop_click");
                    context.startActivity(intent);
                    getActivity().finish();
                    return;
                }
                if (selectedVehicle.equalsIgnoreCase("")) {
                    rideManager.getActions().AnimateNotSelectedVehicle();
                    return;
                }

                // totalDistance looks like "0.8 km". Its first space-separated token is parsed, so
                // 0.8 is below 1.0 and the ride is refused. The checks run in order: drop set,
                // vehicle chosen, distance, then drop vicinity. A tap before the route has come
                // back, while totalDistance is still empty, does nothing.
                if (totalDistance.equals("")) return;
                if (Double.valueOf(totalDistance.split(" ")[0]) < 1.0) {
                    showMessage("Oops!", "Looks like the ride is too short." +
                                    "Please select a different drop location.", "OKAY",
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }, null, null, null, null);
                    return;
                }

                // isOnVicinity is applied to the drop point only; a drop outside it counts as an
                // outstation trip and is refused.
                if (!MapCalculation.isOnVicinity(new LatLng(StaticVariables.DROP_LAT, StaticVariables.DROP_LONG))) {
                    showMessage("Outstation", "No outstation rides available right now. " +
                                    "Please select a different location.", "DISMISS",
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }, null, null, null, null);
                    return;
                }
                // All checks passed, so the request review stage opens; no ride is created on the
                // backend until the rider confirms from there.
                RIDE_REQUEST();
            }

            @Override
            public void onRideLaterClick() {
                // Applies the same drop, vehicle, distance and vicinity checks as ride now, in the
                // same order; only after all of them pass does the date and time picker open.
                if (StaticVariables.DROP_LAT == 0.0) {
                    Intent intent = new Intent(context, PickDropActivity.class);
                    intent.putExtra("action", "drop_click");
                    context.startActivity(intent);
                    getActivity().finish();
                    return;
                }

                if (selectedVehicle.equalsIgnoreCase("")) {
                    rideManager.getActions().AnimateNotSelectedVehicle();
                    return;
                }


                if (totalDistance.equals("")) return;
                if (Double.valueOf(totalDistance.split(" ")[0]) < 1.0) {
                    showMessage("Oops",
                            "Looks like the ride is too short. Please select a different drop location.",
                            "OKAY", new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }, null, null, null, null);
                    return;
                }


                if (!MapCalculation.isOnVicinity(new LatLng(StaticVariables.DROP_LAT, StaticVariables.DROP_LONG))) {
                    showMessage("Outstation", "No outstation rides available right now. " +
                                    "Please select a different location.", "DISMISS",
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }, null, null, null, null);
                    return;
                }
                RIDE_LATER_REQUEST();
            }

            @Override
            public void onRequestRideClick() {
                // Confirming the reviewed request starts the driver search; whether a new ride is
                // built depends on whether myrideRequest is still set at that moment.
                RIDE_NOW_DRIVER_SEARCH();
            }

            @Override
            public void onPromoItemSelected(String promo) {
                // Each promo choice asks the backend for a fresh estimate; promoCode keeps the
                // choice unless the reply rejects it.
                RIDE_REQUESTED_PROMO_SELECTED(promo);
            }

            @Override
            public void onConnectingDriverCancel() {
                CANCEL_DRIVER_SEARCHER();
            }

            @Override
            public void onCancelRide() {
                CANCEL_ACCEPTED_RIDE_BY_RIDER();
            }

            @Override
            public void onSubmitBill() {
                submitBill();
            }

            @Override
            public void onDriverCall() {
                driverCall();
            }

        });
    }

    /**
     * Initialise ride later manager
     */
    private void initializeRideLater() {
        rideLater = new RideLater(context);
        rideLater.setOnRideLaterListeners(new RideLater.OnRideLaterListeners() {
            @Override
            public void onRideLaterConfirmed(Date date) {


                // Month names follow the device's default locale; this text is only shown in the
                // confirmation dialogs.
                final String scheduledAt = new SimpleDateFormat("MMMM dd yyyy, hh:mm a").format(date);

                // Builds myrideRequest for the chosen moment; the dialog below reads its place
                // names, so it must come first.
                prepareRideLaterRequestModel(date);

                /** Show confirmation dialog*/
                showMessage("Schedule later ride",
                        "Are you sure you want to schedule ride at : \n\n" + scheduledAt + "\n\nFrom : " + myrideRequest.getFrom_PLace() +
                                "\n\nTo : " + myrideRequest.getTo_Place(),
                        "CONFIRM", new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Confirming sends the request to the backend first; only on
                                // success is the local later ride recorded through
                                // scheduleRideLater with the same model, date and vehicle.
                                rideLater.scheduleLaterRide(myrideRequest, new Connector.OnRideRequestLaterResponse() {
                                    @Override
                                    public void onResponseSuccess() {
                                        rideLater.scheduleRideLater(myrideRequest, date, selectedVehicle);
                                        showMessage(null,
                                                "Driver will be dispatched on \n" + scheduledAt + ".\n\n" +
                                                        "Please be available at location : \n" + myrideRequest.getFrom_PLace(),
                                                "OKAY", new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                        // onBackPressed then acts on the current stage, for
                                                        // example clearing the drawn route and the drop when
                                                        // idle.
                                                        onBackPressed();
                                                    }
                                                }, null, null, null, null);
                                    }

                                    @Override
                                    public void onResponseError(String error) {
                                        showMessage("Error!", error,
                                                "OKAY", new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                        onBackPressed();
                                                    }
                                                }, null, null, null, null);
                                    }
                                });
                            }
                        }, "CANCEL", new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The unscheduled model is dropped, so that a ride now after this
                                // builds and sends its own request instead of resuming this one.
                                myrideRequest = null;
                            }
                        }, null, null);
            }

            @Override
            public void onRideLaterCancel() {

            }
        });
    }

    /**
     * The picker's result returns through onRideLaterConfirmed or onRideLaterCancel.
     */
    private void RIDE_LATER_REQUEST() {
        /** Start Date Picker Fragment*/
        rideLater.showDateTimePicker();

    }

    /**
     * Enters the review stage: shows the request panel and the route info, loads promotions, locks
     * the drawer and hides the top bars; nothing is sent to create a ride yet.
     */
    private void RIDE_REQUEST() {
        /** Update State*/
        state = States.ride_request;

        /** Store State*/
        storageManager.setRideState(state);

        rideManager.getActions().ShowRideRequest(selectedVehicle);

        placeManager.getActions().ShowRouteInfo(totalDistance, totalTime);

        // Promotions are asked for with the stored profile mobile and the current position, not
        // the pick point; a failure leaves the promo spinner as it was.
        connector.getPromotions(storageManager.LoadProfile().get("mobile"),
                StaticVariables.CURR_LAT + "," + StaticVariables.CURR_LONG,
                new Connector.OnPromotionsListener() {
                    @Override
                    public void OnSuccess(List<Map<String, Object>> promotions) {
                        rideManager.getActions().SetSpinnerData(promotions);
                    }

                    @Override
                    public void OnFailure(String response) {

                    }
                });

        drawerClass.disableDrawer();

        hideTopComponents();

        // setPadding takes the new state, so it must follow the state change at the top of this
        // method.
        mapManager.getActions().getMapLoader().setPadding(state);


    }

    /**
     * Asks the backend for an estimate for the selected vehicle and promo, passing totalDistance
     * and totalTime both as the plain and as the Oth values.
     */
    private void RIDE_REQUESTED_PROMO_SELECTED(final String selectedPromo) {

        String vehType = selectedVehicle;
        String phone = storageManager.LoadProfile().get("mobile");
        // The rider's current position, not the pick point, is sent as the start coordinates of
        // the estimate.
        String userCoors = StaticVariables.CURR_LAT + "," + StaticVariables.CURR_LONG;
        String dropCoors = StaticVariables.DROP_LAT + "," + StaticVariables.DROP_LONG;
        String distOth = totalDistance;
        String timeOth = totalTime;
        String distance = totalDistance;
        String duration = totalTime;

        connector.getEstimatedFare(vehType, selectedPromo, phone, userCoors, dropCoors,
                distOth, timeOth, distance, duration, "estimate",
                new Connector.OnEstimatedFareListener() {
                    @Override
                    public void onSuccess(Map<String, Object> map) {

                        // promoCode takes the choice as soon as any reply arrives; only the two
                        // rejection reasons below clear it, so a wrong code or an unlisted reason
                        // leaves it set.
                        promoCode = selectedPromo;

                        // toString on the value means the reply must carry discount_fail_reason,
                        // even as an empty string.
                        String promoValid = map.get("discount_fail_reason").toString();

                        if (promoValid.equalsIgnoreCase("drop_location_fail")) {

                            showMessage("Drop location doesn't match!",
                                    "The drop place you have set doesn't match with the discount applied for drop place. " +
                                            "Please set another location to apply the discount.", "OKAY",
                                    new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    }, null, null, null, null);
                            rideManager.getActions().ResetFare();
                            promoCode = "";

                        } else if (promoValid.equalsIgnoreCase("ride_fare_is_too_low")) {

                            showMessage("Ride fare is too low",
                                    "To apply the discount ride fare needs to be somewhat greater than the discount amount.", "OKAY",
                                    new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    }, null, null, null, null);
                            rideManager.getActions().ResetFare();
                            promoCode = "";


                        } else if (promoValid.equalsIgnoreCase("wrong_discount_code") ||
                                promoValid.equalsIgnoreCase("")) {

                            // An empty reason or a wrong code both show the overall fare from the
                            // reply.
                            String estimatedFare = map.get("overall_fare").toString();
                            // A reply that arrives after the rider left the review stage doesn't
                            // change the fare on screen.
                            if (state.equalsIgnoreCase(States.ride_request)) {
                                rideManager.getActions().SetRideFare(estimatedFare);
                            }
                        }

                        Log.e("promo_code is", "promo code is " + promoCode);

                    }

                    @Override
                    public void onFailure(String error) {

                    }

                });
    }

    /**
     * Leaves the review stage for idle without contacting the backend, since no ride exists yet;
     * pick, drop and the drawn route stay, and only the route info text is hidden.
     */
    private void CANCEL_RIDE_REQUEST() {

        /** Update State*/
        state = States.idle;

        /** Store State*/
        storageManager.setRideState(state);

        totalFare = "";
        promoCode = "";

        /** Hide request item */
        rideManager.getActions().HideRideRequest();

        /** Hide route info */
        placeManager.getActions().HideRouteInfo();

        /** Enable Drawer*/
        drawerClass.enableDrawer();

        showTopComponents();

        /** Preserve padding for maps during animation*/
        mapManager.getActions().getMapLoader().setPadding(state);

    }

    /**
     * With no model, a new request is built from the current selection, stored locally and sent to
     * the backend, and only after the backend accepts it is it published to Firebase and the
     * accept listener attached. With a model already set, it only listens for acceptance. The
     * searching display is shown on both paths.
     */
    private void RIDE_NOW_DRIVER_SEARCH() {

        /** Update State*/
        state = States.conn_driver;

        if (myrideRequest == null) {

            /** Prepare request model for now */
            prepareRideNowRequestModel();

            /** Store State*/
            storageManager.setRideState(state);

            // Stored before the backend call, so a cancel during the call finds this ride_code in
            // storage.
            storeRideRequest(myrideRequest.getVehicle(), myrideRequest.getRide_ID(), myrideRequest.getRide_Date(),
                    myrideRequest.getRide_Time(), promoCode);

            /** Update database with ride request */
            connector.setRide(myrideRequest, new Connector.OnRideRequestResponse() {
                @Override
                public void onResponseSuccess() {
                    // If the rider cancelled while the call was pending, state is no longer
                    // conn_driver, and the request is neither published nor listened for.
                    if (state.equalsIgnoreCase(States.conn_driver)) {
                        firebaseConnector.placeRideRequest(myrideRequest);

                        String veh = loadRideRequest().get("vehicle");
                        String ride_code = loadRideRequest().get("ride_code");
                        firebaseConnector.listenToRideAccept(veh, ride_code);
                    }
                    // Clearing the model means the next RIDE_NOW_DRIVER_SEARCH builds a new
                    // request with a new Ride_ID, also when the search was cancelled meanwhile.
                    myrideRequest = null;
                }

                @Override
                public void onResponseError(String error) {
                    // A backend failure returns to idle and removes only the searching display;
                    // nothing was published to Firebase on this path.
                    state = States.idle;
                    storageManager.setRideState(state);
                    CANCEL_DRIVER_SEARCHER_DISPLAY();
                    myrideRequest = null;
                    showMessage("Error!", error, "DISMISS", new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }, null, null, null, null);
                }
            });
        } else {

            /** Request already exists, only listen for acceptance */
            String veh = loadRideRequest().get("vehicle");
            String ride_code = loadRideRequest().get("ride_code");
            firebaseConnector.listenToRideAccept(veh, ride_code);


            myrideRequest = null;
        }

        RIDE_NOW_DRIVER_SEARCH_DISPLAY();

    }

    /**
     * Changes only the screen and in-memory state, without persisting anything or contacting the
     * backend. It clears the drop, the vehicle selection and the route, returns the place bar to
     * pick-up mode, and redraws all nearby drivers.
     */
    private void RIDE_NOW_DRIVER_SEARCH_DISPLAY() {

        /** Update State*/
        state = States.conn_driver;

        hideTopComponents();

        /** Hide Driver On Way*/
        rideManager.getActions().HideDriverOnWay();

        /** Hide ridenow item*/
        rideManager.getActions().HideRideRequest();

        /** Hide route info */
        placeManager.getActions().HideRouteInfo();

        /** Preserve padding for maps during animation*/
        mapManager.getActions().getMapLoader().setPadding(state);

        /** Visible connecting driver item*/
        rideManager.getActions().ShowDriverConnector();

        /** Disable Drawer*/
        drawerClass.disableDrawer();

        /** Clear drop up*/
        StaticVariables.DROP_LONG = 0.0;
        StaticVariables.DROP_LAT = 0.0;
        StaticVariables.DROP_PLACE = "";
        selectedVehicle = "";
        isDropLocationSet = false;
        placeManager.getActions().ClearDropUpPlace();

        mapManager.getActions().getMapLoader().clearRoute();

        mapManager.getActions().SetAutoMoveEnabled(true);

        mapManager.getActions().SetMapManualMove(false);

        // The place bar shows the current location as pick-up, but the camera moves to the
        // StaticVariables pick point, which this method leaves unchanged.
        placeManager.getActions().ActivatePickUp();

        /** Set pick up place to current location*/
        placeManager.getActions().SetPickUpPlace(
                new LatLng(StaticVariables.CURR_LAT, StaticVariables.CURR_LONG));

        /** Hide route info */
        placeManager.getActions().HideRouteInfo();


        /** Move map to pick up all auto*/
        mapManager.getActions().MoveMap(new LatLng(StaticVariables.PICK_LAT, StaticVariables.PICK_LONG), true, 16);

        /** Hide marker info*/
        mapManager.getActions().getMapLoader().hideMarkerInfo();

        /** Hide my position marker*/
        mapManager.getActions().getMapLoader().hideMyPosMarker();

        /** Make all Vehicles type selection null*/
        rideManager.getActions().ClearVehicleSelection();

        // Clearing the filter before the redraw shows every nearby driver again while the search
        // runs.
        doFilterSingleCar = false;
        fireUpdateVehicleMarkers(drivers);


    }

    /**
     * The backend cancel uses the ride_code that storeRideRequest saved when the search began, so
     * it still works after a restart.
     */
    private void CANCEL_DRIVER_SEARCHER() {

        /** Update State*/
        state = States.idle;

        /** Store State*/
        storageManager.setRideState(state);

        /** Delete ride request from firebase and stop listening*/
        firebaseConnector.cancelRideRequest();
        firebaseConnector.stopListeningToRideAccept();

        /** Cancel ride through connector*/
        connector.cancelRide(new StorageManager(context).loadRideRequestInfo().get("ride_code"));

        CANCEL_DRIVER_SEARCHER_DISPLAY();

    }

    /**
     * Screen-only teardown back to idle; it doesn't persist the state, so callers that need it
     * stored do so themselves, as CANCEL_DRIVER_SEARCHER and onResponseError do. Markers and the
     * vehicle list are both redrawn from the current drivers map.
     */
    private void CANCEL_DRIVER_SEARCHER_DISPLAY() {

        /** Update State*/
        state = States.idle;

        /** Hide Driver Connector*/
        rideManager.getActions().HideDriverConnector();

        /** Enable Drawer*/
        drawerClass.enableDrawer();

        /** Show Top Components */
        showTopComponents();

        /** Preserve padding for maps during animation*/
        mapManager.getActions().getMapLoader().setPadding(state);

        /** Show my position marker*/
        mapManager.getActions().getMapLoader().showMyPosMarker();

        /** Clear Route*/
        mapManager.getActions().getMapLoader().clearRoute();

        /** Update Vehicle Marker*/
        fireUpdateVehicleMarkers(drivers);

        /** Update Vehicle Type*/
        fireUpdateVehicles(drivers);


    }

    /**
     * Persisted before Firebase is told, so a restart in between restores the on-way stage, and
     * onMapLoaded re-attaches the accept listener for it.
     */
    private void ACCEPTED_DRIVER_ON_WAY(AcceptedRideModel acceptedRide) {

        /** Update State*/
        state = States.on_way;

        /** Store State*/
        storageManager.setRideState(state);

        /** Make pending state active in database*/
        firebaseConnector.setAcceptedRideStatusActive(acceptedRide.getVehicle_name(), acceptedRide.getRide_id());

        /** Activate on ongoing ride listener to check if driver starts the ride */
        firebaseConnector.listenToOngoingRide(acceptedRide.getVehicle_name(), acceptedRide.getRide_id());

        ACCEPTED_DRIVER_ON_WAY_DISPLAY(acceptedRide);
    }

    /**
     * Displays the acceptedRideModel field, not the rideModel parameter; the only caller passes
     * that same field, and the filter flag set below makes the marker redraw follow this ride's
     * driver.
     */
    private void ACCEPTED_DRIVER_ON_WAY_DISPLAY(final AcceptedRideModel rideModel) {


        /** Update State*/
        state = States.on_way;

        /** Hide Conn driver*/
        rideManager.getActions().HideDriverConnector();

        /** Show on Way*/
        rideManager.getActions().ShowDriverOnWay(acceptedRideModel);

        /** Preseve padding*/
        mapManager.getActions().getMapLoader().setPadding(state);

        /** Show My pos also*/
        mapManager.getActions().getMapLoader().showMyPosMarker();

        /** Update Vehicle Marker*/
        doFilterSingleCar = true;
        // With the filter on, the redraw frames the accepted driver together with the pick point
        // and the current position when the model has a pick latitude.
        fireUpdateVehicleMarkers(drivers);

        /** Hide top components*/
        hideTopComponents();

        /** Disable Drawers*/
        drawerClass.disableDrawer();


    }

    /**
     * All three listeners stop before the accepted ride is deactivated, so no late event moves
     * this page into another stage. Firebase is addressed through acceptedRideModel, the backend
     * through the stored ride_code.
     */
    private void CANCEL_ACCEPTED_RIDE_BY_RIDER() {

        /** Update State*/
        state = States.idle;

        /** Store State*/
        storageManager.setRideState(state);

        /** Stop Accepted Ride Listeners*/
        firebaseConnector.stopListeningToRideRequest();
        firebaseConnector.stopListeningToRideAccept();
        firebaseConnector.stopListeningToOngoingRide();

        /** Deactivate Pending state in firebase so that it can't be used again */
        firebaseConnector.setAcceptedRideStatusDeActive(acceptedRideModel.getVehicle_name(), acceptedRideModel.getRide_id());

        /** Cancel ride in database*/
        connector.cancelRide(storageManager.loadRideRequestInfo().get("ride_code"));

        CANCEL_ACCEPTED_RIDE_BY_RIDER_DISPLAY();
    }

    private void CANCEL_ACCEPTED_RIDE_BY_RIDER_DISPLAY() {

        /** Update State*/
        state = States.idle;

        /** Hide On Way*/
        rideManager.getActions().HideDriverOnWay();

        /** Show top Components*/
        showTopComponents();

        /** Preserve padding*/
        mapManager.getActions().getMapLoader().setPadding(state);

        /** Show Current Location Pin also*/
        mapManager.getActions().getMapLoader().showMyPosMarker();

        /** Update Vehicle Markers*/
        doFilterSingleCar = false;
        // Filter off, so all drivers within range of pick reappear on the map.
        fireUpdateVehicleMarkers(drivers);

        /** Enable drawers*/
        drawerClass.enableDrawer();

    }

    /**
     * Doesn't persist on_ride itself; UpdateOnRide stores the state right after calling this.
     */
    private void ON_REQUEST_RIDE_STARTED_DISPLAY() {

        /** Update State*/
        state = States.on_ride;

        /** Hide Conn Driver*/
        rideManager.getActions().HideDriverConnector();

        /** Hide Driver On Way*/
        rideManager.getActions().HideDriverOnWay();

        /** Show On Ride*/
        rideManager.getActions().ShowOnRide();

        /** Preserve padding*/
        mapManager.getActions().getMapLoader().setPadding(state);

        /** Clear route*/
        mapManager.getActions().getMapLoader().clearRoute();

        /** Hide top componenst*/
        hideTopComponents();

        /** Disable drawer*/
        drawerClass.disableDrawer();

        /** Update Vehicle Markers*/
        doFilterSingleCar = true;
        fireUpdateVehicleMarkers(drivers);

    }

    /**
     * finished_ride is persisted here, but every caller runs showBill next, which resets state to
     * idle and persists that.
     */
    private void ON_REQUEST_RIDE_ENDED_DISPLAY() {

        /** Update State*/
        state = States.finished_ride;

        /** Store State*/
        storageManager.setRideState(state);

        /** Hide on ride*/
        rideManager.getActions().HideOnRide();

        /** Preserve padding*/
        mapManager.getActions().getMapLoader().setPadding(state);

        /** Show top components*/
        showTopComponents();

        /** Enable drawer*/
        drawerClass.enableDrawer();

        /** Show Location Pin also*/
        mapManager.getActions().getMapLoader().showMyPosMarker();

        /** Update VehicleMarkers*/
        doFilterSingleCar = false;
        fireUpdateVehicleMarkers(drivers);

    }

    /**
     * vehicle type changes fire
     *
     * @param ds -> list of available drivers
     */
    private void fireUpdateVehicles(Map<String, List<DriverOnlineModel>> ds) {

        /** Check prev car drivers*/
        drivers = trimCars(ds, new LatLng(StaticVariables.PICK_LAT, StaticVariables.PICK_LONG));

        // The untrimmed copy is what updateCar re-trims when pick moves.
        prevDrivers = ds;

        // This check uses the untrimmed map. A selection survives while its type appears anywhere
        // in the feed, even if no driver of that type is within driverRadius of pick.
        if (!ds.keySet().contains(selectedVehicle)) {
            selectedVehicle = "";
            rideManager.getActions().ClearVehicleSelection();
        }

        // The ride buttons are hidden or shown according to which no-service callback
        // UpdateVehicles invokes for the trimmed map.
        rideManager.getActions().UpdateVehicles(drivers, new VehiclesInitializer.NoServiceListener() {
            @Override
            public void onNoServiceTrue() {
                rideManager.getActions().HideRideButtons();
            }

            @Override
            public void onNoServiceFalse() {
                rideManager.getActions().ShowRideButtons();
            }
        });

    }

    /**
     * vehicle markers changes fire
     *
     * @param ds -> list of available drivers
     */
    private void fireUpdateVehicleMarkers(Map<String, List<DriverOnlineModel>> ds) {

        // Filtered mode draws only the current ride's driver, found by vehicle type and phone from
        // acceptedRideModel, or from the ongoing-ride fields when the accepted vehicle name is
        // empty.
        if (doFilterSingleCar) {

            // In this mode the drivers map is not refreshed; only prevDrivers takes the new feed.
            prevDrivers = ds;

            Map<String, List<DriverOnlineModel>> singleMap = new HashMap<>();
            String singleType = "";
            String singleMobile = "";

            LatLng pickLatLng = null, currLatLng = null;

            /** Find the vehicle type whose driver has accepted*/
            if (acceptedRideModel != null) {
                singleType = acceptedRideModel.getVehicle_name();
                singleMobile = acceptedRideModel.getDriver_mobile();

                // An accepted ride with a pick latitude supplies the pick point and the current
                // position for framing; otherwise only the driver is centred.
                if (acceptedRideModel.getPick_latitude().length() > 0) {
                    pickLatLng = new LatLng(Double.parseDouble(acceptedRideModel.getPick_latitude()),
                            Double.parseDouble(acceptedRideModel.getPick_longitude()));
                    currLatLng = new LatLng(StaticVariables.CURR_LAT, StaticVariables.CURR_LONG);
                }
            }

            if (singleType.equals("")) {
                singleType = currentRideVehicle;
                singleMobile = currentRideDriverMobile;
            }

            if (singleType == null) {
                singleType = "";
                singleMobile = "";
            }

            List<DriverOnlineModel> matchedDrivers = new ArrayList<>();
            List<DriverOnlineModel> typeDrivers = ds.get(singleType);

            DriverOnlineModel onlineModel = new DriverOnlineModel();


            // No online drivers of that type, so the markers and the camera stay as they were.
            if (typeDrivers == null) return;


            for (DriverOnlineModel driver : typeDrivers) {

                // Drivers are matched by phone number, ignoring case.
                if (driver.getDriver_phone_no().equalsIgnoreCase(singleMobile)) {
                    matchedDrivers.add(driver);
                    // If several entries match, all are drawn, but the last one sets the camera
                    // position.
                    onlineModel = driver;
                }
            }

            // If none matches, the markers and camera are left as they are too.
            if (matchedDrivers.isEmpty()) return;

            /** Put the value now into new map*/

            singleMap.put(singleType, matchedDrivers);

            List<LatLng> placeList = new ArrayList<>();
            LatLng driverLatLng = new LatLng(onlineModel.getLatitude(), onlineModel.getLongitude());
            placeList.add(driverLatLng);


            // currLatLng is set only together with pickLatLng, so both points are present whenever
            // this branch adds them.
            if (currLatLng != null) {
                placeList.add(pickLatLng);
                placeList.add(currLatLng);
                // placeList holds the driver, the pick point and the current position, and the
                // camera is zoomed to take in all three.
                mapManager.getActions().getMapLoader().setZoomBetweenTwoPoints(placeList);
            } else {
                mapManager.getActions().getMapLoader().moveMap(true,
                        driverLatLng.latitude, driverLatLng.longitude, 16);
            }
            mapManager.getActions().UpdateVehicleMarkers(singleMap);
        } else {
            // Unfiltered mode refreshes drivers with the feed trimmed around pick and draws all of
            // it.
            drivers = trimCars(ds, new LatLng(StaticVariables.PICK_LAT, StaticVariables.PICK_LONG));
            mapManager.getActions().UpdateVehicleMarkers(drivers);
        }
    }

    /** Update vehicles around the given location*/

    private void updateCar(LatLng latLng) {
        /** Check prev car drivers*/
        drivers = trimCars(prevDrivers, latLng);

        // Unlike fireUpdateVehicles, this test uses the trimmed map, so moving pick away from
        // every driver of the chosen type clears selectedVehicle, without calling
        // ClearVehicleSelection on the ride panel.
        if (!drivers.keySet().contains(selectedVehicle)) {
            selectedVehicle = "";
        }

        rideManager.getActions().UpdateVehicles(drivers, new VehiclesInitializer.NoServiceListener() {
            @Override
            public void onNoServiceTrue() {
                rideManager.getActions().HideRideButtons();
            }

            @Override
            public void onNoServiceFalse() {
                rideManager.getActions().ShowRideButtons();
            }
        });

        mapManager.getActions().UpdateVehicleMarkers(drivers);
    }

    /**
     * when ride on way changes
     *
     * @param vehicleName vehicle type of the ride
     * @param mobile      driver mobile
     * @param rideId      ride id, null when there is no ongoing ride
     * @param drop        drop info
     * @param pick        pick info
     * @param rideEnded   "YES" or "NO"
     */
    private void UpdateOnRide(String vehicleName, String mobile, String rideId, String drop, String pick,
                              String rideEnded) {

        // Stored first on every call for the marker filter. Outcomes: on_way with an id and "NO"
        // opens the ride view; on_way with "YES" ends it and shows the bill; on_way with no id
        // shows the bill only once the on-way panel is hidden; on_ride with an id follows "YES" or
        // "NO"; on_ride with no id ends the ride. Other states, or other flags, change nothing.
        currentRideVehicle = vehicleName;
        currentRideDriverMobile = mobile;

        /** Check statte */
        if (state.equalsIgnoreCase(States.on_way) && rideId != null && rideEnded.equalsIgnoreCase("NO")) {

            /** Update On Ride State*/
            if (!rideManager.getActions().isOnRideVisible())
                ON_REQUEST_RIDE_STARTED_DISPLAY();
            rideManager.getActions().UpdateOnRide(rideId, pick, drop);

            /** Store state */
            storageManager.setRideState(state);
            // ON_REQUEST_RIDE_STARTED_DISPLAY may have just switched state to on_ride, and
            // returning keeps the on_ride checks below from handling the same snapshot twice.
            return;
        }


        /** when ride is over... still on way */
        else if (state.equalsIgnoreCase(States.on_way) && rideId != null && rideEnded.equalsIgnoreCase("YES")) {

            ON_REQUEST_RIDE_ENDED_DISPLAY();

            /** Show Review And Suggestion*/
            showBill();

        } else if (state.equalsIgnoreCase(States.on_way) && rideId == null &&
                !rideManager.getActions().IsDriverOnWayVisible()) {

            /** Show review and ride ID*/
            showBill();
        }


        /** When on ride if ride is over show alert */

        if (state.equalsIgnoreCase(States.on_ride) && rideId != null) {

            // In the on-ride stage the ended flag alone decides, because the ride view is already
            // up.
            if (rideEnded.equalsIgnoreCase("YES")) {

                ON_REQUEST_RIDE_ENDED_DISPLAY();

                /** Show Review And Suggestion*/
                showBill();

            } else if (rideEnded.equalsIgnoreCase("NO")) {
                if (!rideManager.getActions().isOnRideVisible())
                    ON_REQUEST_RIDE_STARTED_DISPLAY();
                rideManager.getActions().UpdateOnRide(rideId, pick, drop);

                /** Store state */
                storageManager.setRideState(state);
            }
        } else if (state.equalsIgnoreCase(States.on_ride) && rideId == null) {
            // An on-ride snapshot without a ride id closes the ride as ended, the same way as an
            // explicit "YES".
            ON_REQUEST_RIDE_ENDED_DISPLAY();

            /** Show Review And Suggestion*/
            showBill();
        }

    }

    /**
     * Closes out the ride locally before fetching the bill: clears the drop, persists idle, and
     * redraws the vehicles and markers. The bill is then looked up by the stored ride_code and
     * shown with the rider's review, or with an empty review if that lookup fails.
     */
    private void showBill() {

        StaticVariables.DROP_LAT = 0.0;
        StaticVariables.DROP_LONG = 0.0;
        StaticVariables.DROP_PLACE = "";

        state = States.idle;
        new StorageManager(context).setRideState(state);

        fireUpdateVehicles(drivers);
        fireUpdateVehicleMarkers(drivers);

        /**Get ride code from storage*/
        String ride_code = loadRideRequest().get("ride_code");

        // A bill failure only shows an error; the ride has already been set to idle above, so the
        // bill panel is not shown again later.
        connector.getRideBill(ride_code, new Connector.OnRideBillListener() {
            @Override
            public void onSuccess(final BillModel billModel) {
                connector.getReviewRider(new Connector.OnReviewGetListener() {
                    @Override
                    public void onSuccess(String review) {
                        rideManager.getActions().ShowRideBill(billModel, review);
                    }

                    @Override
                    public void onFailure(String error) {
                        rideManager.getActions().ShowRideBill(billModel, "");
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                showMessage("Error!", error, "DISMISS", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }, null, null, null, null);
            }
        });
    }

    /**
     * The bill panel is hidden before submitting, and a wait dialog stays open until the backend
     * replies; it is dismissed on success and on failure alike, with no retry.
     */
    private void submitBill() {

        rideManager.getActions().HideRideBill();

        final MaterialStyledDialog dialog = showMessage("Please wait ", "Ratings are being submitted...",
                "DISMISS", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }, null, null, null, null);

        // Review and ride_code are read before the call, so the submission uses the values entered
        // in the bill panel at this moment.
        final String review = rideManager.getActions().GetReviewAndSuggestion();
        final String ride_code = loadRideRequest().get("ride_code");

        connector.submitReviewRider(review, ride_code, new Connector.OnReviewSubmitResponse() {
            @Override
            public void onSuccess() {
                Log.e("cycle", "review submit success");
                dialog.dismiss();
            }

            @Override
            public void onFailure(String error) {
                Log.e("cycle", "review submit success");
                dialog.dismiss();
            }
        });


    }

    /**
     * A number shorter than 10 characters counts as missing, so an empty one shows the toast.
     * Otherwise the dialer opens with the number filled in as a tel: URI; ACTION_DIAL needs no
     * call permission because the rider places the call.
     */
    private void driverCall(){

        String driverMobile = acceptedRideModel.getDriver_mobile();
        if(driverMobile.length() < 10){
            Toast.makeText(context,"No mobile number attached",Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + driverMobile));
        context.startActivity(intent);

    }

    /**
     * On Map Loaded
     *
     * @param pickLatLng -> pick latlng
     * @param dropLatLng -> drop latlng
     * @param currPlace  -> pick place name
     */

    private void onMapLoaded(LatLng pickLatLng, LatLng dropLatLng, String currPlace) {


        /** StartReveal*/
        mapManager.getActions().StartReveal();

        Log.e("state is : ", storageManager.getRideState());
        // The persisted stage becomes the in-memory state, so a restart resumes where the ride
        // was; the checks below re-attach the Firebase listener that stage needs.
        state = storageManager.getRideState();

        /** Pending statte*/
        pending_state = storageManager.getPendingRideStatus();

        /** Check if there is any pending ride*/
        if (pending_state.equalsIgnoreCase(States.active_pending_status)) {
            // An active pending status re-attaches the accept listener even when the stored state
            // is idle.
            String veh = loadRideRequest().get("vehicle");
            String ride_code = loadRideRequest().get("ride_code");
            firebaseConnector.listenToRideAccept(veh, ride_code);
        }

        /** Check if driver connecting or driver on way*/
        if (storageManager.getRideState().equalsIgnoreCase(States.conn_driver) ||
                storageManager.getRideState().equalsIgnoreCase(States.on_way)) {
            String veh = loadRideRequest().get("vehicle");
            String ride_code = loadRideRequest().get("ride_code");
            firebaseConnector.listenToRideAccept(veh, ride_code);
        }

        /** Check if status is On Ride*/
        if (storageManager.getRideState().equalsIgnoreCase(States.on_ride)) {

            String veh = loadRideRequest().get("vehicle");
            String ride_code = loadRideRequest().get("ride_code");

            // On the ride only the ongoing-ride listener is needed, because the driver has already
            // accepted.
            firebaseConnector.listenToOngoingRide(veh, ride_code);
        }


        // Only finished_ride and idle set padding here; in the other stages it stays as it was
        // until a stage method sets it.
        if (storageManager.getRideState().equalsIgnoreCase(States.finished_ride)) {
            mapManager.getActions().getMapLoader().setPadding(state);
        }

        if (storageManager.getRideState().equalsIgnoreCase(States.idle)) {
            mapManager.getActions().getMapLoader().setPadding(state);
        }


        // The layout follows the constructor's flags. Pick only: the pick field becomes active and
        // the camera centres on pick. Pick and drop: the drop field becomes active, the camera
        // centres on drop, and the route is plotted. With no pick set, nothing here moves the map.
        if (!isDropLocationSet && isPickupLocationSet) {

            /** Only pickup is set*/

            /** Set click on PickUp as currently active Place Holder*/
            mapManager.getActions().SetMapManualMove(false);
            placeManager.getActions().ActivatePickUp();
            placeManager.getActions().SetPickUpPlace(currPlace);
            mapManager.getActions().MoveMap(pickLatLng, false, 16);

        } else if (isDropLocationSet && isPickupLocationSet) {
            /** Both pickup and dropup is set*/


            /** Set DropUp as currently active Place Holder*/
            mapManager.getActions().SetMapManualMove(false);
            placeManager.getActions().SetPickUpPlace(currPlace);
            placeManager.getActions().ActivateDropUp();
            placeManager.getActions().SetDropUpPlace(StaticVariables.DROP_PLACE);
            mapManager.getActions().MoveMap(dropLatLng, false, 16);


            // The route's distance and time fill totalDistance and totalTime, which both ride
            // buttons need before they go further.
            mapManager.getActions().PlotRoute(pickLatLng, dropLatLng, new MapActions.AfterPlottingRoute() {
                @Override
                public void onReady(String distance, String time) {
                    totalDistance = distance;
                    totalTime = time;

                    /** Adjust padding*/
                    mapManager.getActions().getMapLoader().setPadding(state);

                }
            });


        }

    }

    /**
     * On Map Clicked
     *
     * @param latLng -> latlng when clicked
     */
    private void onMapClicked(LatLng latLng) {

        /** Set Drawn Off*/
        mapManager.getActions().SetRouteDrawn(false);


        /** Check if PickUp is active*/
        if (placeManager.getActions().IsPickUpActive()) {

            /** Update PickUp*/
            StaticVariables.PICK_LAT = latLng.latitude;
            // The pick point changes before SetPickUpPlace and updateCar run, so drivers are
            // re-trimmed around the tapped point.
            StaticVariables.PICK_LONG = latLng.longitude;

            /** Update Pickup place in UI */
            placeManager.getActions().SetPickUpPlace(latLng);

            /** Update vehicles around pick up */
            updateCar(latLng);

        } else {
            /** Update DropUp and its place in UI */
            StaticVariables.DROP_LAT = latLng.latitude;
            StaticVariables.DROP_LONG = latLng.longitude;
            // Changing the drop re-trims no drivers, because driver range is measured from pick.
            placeManager.getActions().SetDropUpPlace(latLng);
        }

        /** When both are set */
        if (StaticVariables.PICK_LAT != 0.0 && StaticVariables.DROP_LONG != 0.0) {
            /** Plot route between */
            mapManager.getActions().PlotRoute(new LatLng(StaticVariables.PICK_LAT, StaticVariables.PICK_LONG),
                    new LatLng(StaticVariables.DROP_LAT, StaticVariables.DROP_LONG), new MapActions.AfterPlottingRoute() {
                        // The route condition tests PICK_LAT and DROP_LONG, so a pick tap with no
                        // drop set plots nothing.
                        @Override
                        public void onReady(String distance, String time) {
                            totalDistance = distance;
                            totalTime = time;
                        }
                    });
        }

        /** Move map to the clicked position*/
        mapManager.getActions().MoveMap(latLng, true, mapManager.getActions().GetMapZoom());
    }

    /**
     * Called on map move due touch
     */
    private void onMapMoveDueTouch() {

        /**Set Map Manual Move on*/
        mapManager.getActions().SetMapManualMove(true);

        /** Set Auto Move disabled */
        mapManager.getActions().SetAutoMoveEnabled(false);

        /** Check if route is drawn */
        if (mapManager.getActions().IsRouteDrawn()) {
            return;
        }
    }

    /**
     * Called on Map Move Ended
     *
     * @param point position where the move ended
     */
    private void onMapMoveEnded(final LatLng point) {

        /** Check if isTouchedManual Move is true */
        if (mapManager.getActions().IsManualMove()) {
            // Each manual drag end cancels any pending re-centre and schedules a new one 3 seconds
            // later to the point where the move ended, so several quick drags give a single move;
            // a move not flagged manual schedules nothing.
            autoMoveHandler.removeCallbacksAndMessages(null);
            autoMoveHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapManager.getActions().MoveMap(point, true, mapManager.getActions().GetMapZoom());
                }
            }, 3 * 1000);
        }
    }

    /**
     * When pickdrop actions are made
     *
     * @param action     action name
     * @param pickLatLng pick up coordinates
     * @param dropLatLng drop up coordinates
     * @param pickPlace  pick up place name
     * @param dropPlace  drop up place name
     */
    private void pickDropActions(String action, LatLng pickLatLng, LatLng dropLatLng, String pickPlace, String dropPlace) {


        /** When text is highlighted */

        switch (action) {
            // Returns to pick mode and recentres on pick at the current zoom, turning manual move
            // off first. Action names not listed in this switch do nothing.
            case "PICK_HIGHLIGHT":

                /** Set click on PickUp as currently active Place Holder*/
                mapManager.getActions().SetMapManualMove(false);
                placeManager.getActions().ActivatePickUp();
                placeManager.getActions().SetPickUpPlace(pickPlace);
                mapManager.getActions().MoveMap(pickLatLng, true, mapManager.getActions().GetMapZoom());

                break;

            // Clears the shared pick point, opens PickDropActivity without an action extra, and
            // finishes this page; DROP_CLICK does the same for the drop but passes action
            // drop_click.
            case "PICK_CLICK":
                StaticVariables.PICK_LAT = 0.0;
                StaticVariables.PICK_LONG = 0.0;
                StaticVariables.PICK_PLACE = "";

                Intent intent = new Intent(context, PickDropActivity.class);
                context.startActivity(intent);
                getActivity().finish();
                break;

            case "DROP_HIGHLIGHT":
                // With no drop yet, only the drop field becomes active; with one, its name is
                // shown and the camera moves to it at the current zoom.
                if (dropLatLng.latitude == 0.0) {
                    placeManager.getActions().ActivateDropUp();
                } else {
                    placeManager.getActions().ActivateDropUp();
                    placeManager.getActions().SetDropUpPlace(dropPlace);
                    mapManager.getActions().MoveMap(dropLatLng, true, mapManager.getActions().GetMapZoom());
                }
                break;

            case "DROP_CLICK":
                StaticVariables.DROP_LAT = 0.0;
                StaticVariables.DROP_LONG = 0.0;
                StaticVariables.DROP_PLACE = "";

                intent = new Intent(context, PickDropActivity.class);
                intent.putExtra("action", "drop_click");
                context.startActivity(intent);
                getActivity().finish();

                break;

            case "PICK_ANIM_END":

                // An animation that ends with no pick set falls through to PICK_CLICK through a
                // recursive call, which sends the rider to choose a pick point.
                if (pickLatLng.latitude == 0.0) {
                    pickDropActions("PICK_CLICK", pickLatLng, dropLatLng, pickPlace, dropPlace);
                }

                break;

            case "DROP_ANIM_END":

                // This case reads StaticVariables.DROP_LAT directly, while PICK_ANIM_END reads the
                // pickLatLng argument; both come from the shared values when the callback fires.
                if (StaticVariables.DROP_LAT == 0.0) {
                    pickDropActions("DROP_CLICK", pickLatLng, dropLatLng, pickPlace, dropPlace);
                }
                break;
        }
    }


    /**
     * When Location Button is Clicked
     */
    private void onLocationClick() {
        /** Enable Auto Move*/
        mapManager.getActions().SetAutoMoveEnabled(true);

        /** Call for move map*/
        mapManager.getActions().MoveMap(
                new LatLng(StaticVariables.CURR_LAT, StaticVariables.CURR_LONG), true, mapManager.getActions().GetMapZoom());

        // Pick is replaced inside this callback, once a place name arrives, while updateCar at the
        // end of this method re-trims drivers around the current position without waiting for it.
        coordinateFetcher.getAddress(StaticVariables.CURR_LAT, StaticVariables.CURR_LONG, new GoogleCoordinateFetcher.PlaceInterface() {
            @Override
            public void onPlaceAvailable(String place) {

                /** Store name of current place*/
                StaticVariables.CURR_PLACE = place;

                // The old pick is kept to tell whether it really moved, so tapping again at the
                // same spot replots no route.
                double prevPickLat = StaticVariables.PICK_LAT;
                double prevPickLong = StaticVariables.PICK_LONG;

                /** Update Pickup same as location place*/
                StaticVariables.PICK_PLACE = StaticVariables.CURR_PLACE;
                StaticVariables.PICK_LAT = StaticVariables.CURR_LAT;
                StaticVariables.PICK_LONG = StaticVariables.CURR_LONG;


                // Without a drop, pick is centred at zoom 16 with manual move off; with a drop,
                // the current zoom is kept and the route is replotted only if pick changed.
                if (StaticVariables.DROP_LAT == 0.0) {
                    mapManager.getActions().SetMapManualMove(false);
                    placeManager.getActions().SetPickUpPlace(new LatLng(StaticVariables.PICK_LAT, StaticVariables.PICK_LONG));
                    mapManager.getActions().MoveMap(new LatLng(StaticVariables.PICK_LAT, StaticVariables.PICK_LONG), true, 16);
                } else {
                    placeManager.getActions().SetPickUpPlace(new LatLng(StaticVariables.PICK_LAT, StaticVariables.PICK_LONG));
                    mapManager.getActions().MoveMap(new LatLng(StaticVariables.PICK_LAT, StaticVariables.PICK_LONG), true,
                            mapManager.getActions().GetMapZoom());
                    if (StaticVariables.PICK_LAT != prevPickLat || StaticVariables.PICK_LONG != prevPickLong) {
                        mapManager.getActions().PlotRoute(new LatLng(StaticVariables.PICK_LAT, StaticVariables.PICK_LONG),
                                new LatLng(StaticVariables.DROP_LAT, StaticVariables.DROP_LONG), new MapActions.AfterPlottingRoute() {
                                    @Override
                                    public void onReady(String distance, String time) {
                                        totalDistance = distance;
                                        totalTime = time;
                                    }
                                });
                    }
                }
            }
        });

        /** Update vehicles around current location*/

        updateCar(new LatLng(StaticVariables.CURR_LAT, StaticVariables.CURR_LONG));

    }

    /**
     * @param latLng current location
     */

    private void onLocationUpdate(LatLng latLng) {

        /** Update current lat*/
        StaticVariables.CURR_LAT = latLng.latitude;
        // Only the shared current position changes here; pick stays until the location button is
        // tapped or the map is tapped in pick mode.
        StaticVariables.CURR_LONG = latLng.longitude;


    }

    /**
     * Builds a new map with only the six types MINI, MICRO, SEDAN, PICKUP, SUV and AMB, each kept
     * only if at least one driver is within driverRadius of pick; any other key is dropped. For
     * example, MINI drivers at 1200 and 4000 leave MINI with the first, and a lone SEDAN at 3500
     * leaves SEDAN out.
     */
    private Map<String, List<DriverOnlineModel>> trimCars(Map<String, List<DriverOnlineModel>> trimMap,
                                                          LatLng pick) {

        Map<String, List<DriverOnlineModel>> mp = new HashMap<>();

        if (trimMap.keySet().contains("MINI")) {
            if (trimDrivers(trimMap.get("MINI"), pick).size() > 0)
                mp.put("MINI", trimDrivers(trimMap.get("MINI"), pick));
        }
        if (trimMap.keySet().contains("MICRO")) {
            if (trimDrivers(trimMap.get("MICRO"), pick).size() > 0)
                mp.put("MICRO", trimDrivers(trimMap.get("MICRO"), pick));
        }
        if (trimMap.keySet().contains("SEDAN")) {
            if (trimDrivers(trimMap.get("SEDAN"), pick).size() > 0)
                mp.put("SEDAN", trimDrivers(trimMap.get("SEDAN"), pick));
        }
        if (trimMap.keySet().contains("PICKUP")) {
            if (trimDrivers(trimMap.get("PICKUP"), pick).size() > 0)
                mp.put("PICKUP", trimDrivers(trimMap.get("PICKUP"), pick));
        }
        if (trimMap.keySet().contains("SUV")) {
            if (trimDrivers(trimMap.get("SUV"), pick).size() > 0)
                mp.put("SUV", trimDrivers(trimMap.get("SUV"), pick));
        }
        if (trimMap.keySet().contains("AMB")) {
            if (trimDrivers(trimMap.get("AMB"), pick).size() > 0)
                mp.put("AMB", trimDrivers(trimMap.get("AMB"), pick));
        }

        return mp;
    }

    /**
     * Keeps drivers whose distance from pick, as returned by CalculationByDistance, is strictly
     * below driverRadius. With driverRadius at 3000, a driver at 2999 is kept and one at 3000 is dropped.
     */
    private List<DriverOnlineModel> trimDrivers(List<DriverOnlineModel> list, LatLng pick) {
        // The input order is kept, and an empty input gives an empty list.
        List<DriverOnlineModel> newList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            float dist = (float) MapCalculation.CalculationByDistance(pick,
                    new LatLng(list.get(i).getLatitude(), list.get(i).getLongitude()));
            if (dist < driverRadius) {
                newList.add(list.get(i));
            }
        }
        return newList;
    }

    /*

    ============================>   Ride request operations   <==============================

     */

    /**
     * to prepare ride request model for now
     */
    private void prepareRideNowRequestModel() {

        // Coordinates are sent with exactly six decimals and fares with two, always with a point
        // as the decimal separator, whatever the device locale.
        DecimalFormat upto6digitformat = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));
        DecimalFormat upto2digitformat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        /** User ID*/
        String user_ID = userModel.getId();

        /** Ride ID*/
        String ride_ID = getRandomString(16);

        /** User mobile number */
        String user_Mobile = userModel.getPhone_no();

        /** Vehicle */
        String vehicle = selectedVehicle;

        // The try overwrites this before parsing, so after a parse failure distance holds the
        // stripped route text, not this value.
        String distance = "5 km";

        /** Estimated fare */
        String estimated_Fare;

        try {
            // The fare is 10 per kilometre of the route text with km removed, so "7.5 km" gives
            // distance "7.5" and fare "75.00". Text that doesn't parse, such as an empty string or
            // a value in metres, gives the fixed fare "50".
            distance = mapManager.getActions().getRouteDistance().replace("km", "").trim();
            float distFloat = Float.parseFloat(distance);
            float farePerKm = 10;
            float estFareFloat = farePerKm * distFloat;
            estimated_Fare = upto2digitformat.format(estFareFloat);

        } catch (NumberFormatException e) {
            estimated_Fare = "50";
        }


        /** From latitude*/
        String from_latitude = upto6digitformat.format(StaticVariables.PICK_LAT);
        String from_longitude = upto6digitformat.format(StaticVariables.PICK_LONG);

        /** To latitude*/
        String to_latitude = upto6digitformat.format(StaticVariables.DROP_LAT);
        String to_longitude = upto6digitformat.format(StaticVariables.DROP_LONG);

        /** User's latitude*/
        String user_latitude = upto6digitformat.format(StaticVariables.CURR_LAT);
        String user_longitude = upto6digitformat.format(StaticVariables.CURR_LONG);

        /** From place*/
        String from_place = StaticVariables.PICK_PLACE;

        /** To place*/
        String to_place = StaticVariables.DROP_PLACE;

        /** User's place*/
        String user_place = StaticVariables.CURR_PLACE;

        /** Ride OTP*/
        String ride_OTP = String.format("%04d", new SecureRandom().nextInt(10000));

        /** Ride Date and Time */


        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The request records the device's current date and time in its default time zone, as
        // yyyy-MM-dd and 24-hour HH:mm:ss; these are the values storeRideRequest saves and
        // onRequestRide restores.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

        String date = dateFormat.format(new Date());
        String time = timeFormat.format(new Date());

        // A new model replaces any previous one. It carries a 16-character random ride ID and a
        // four-digit OTP from 0000 to 9999, zero-padded, so 42 becomes "0042".
        myrideRequest = new RideRequestModel();

        myrideRequest.setRide_ID(ride_ID);

        myrideRequest.setRide_Type("1");
        myrideRequest.setDistance(distance);
        myrideRequest.setEstimated_Fare(estimated_Fare);
        myrideRequest.setFrom_Latitude(from_latitude);
        myrideRequest.setFrom_Longitude(from_longitude);
        myrideRequest.setTo_Latitude(to_latitude);
        myrideRequest.setTo_Longitude(to_longitude);
        myrideRequest.setUser_Latitude(user_latitude);
        myrideRequest.setUser_Longitude(user_longitude);
        myrideRequest.setUser_Mobile(user_Mobile);
        myrideRequest.setVehicle(vehicle);
        myrideRequest.setFrom_PLace(from_place);

        myrideRequest.setTo_Place(to_place);
        myrideRequest.setUser_Place(user_place);
        myrideRequest.setUser_ID(user_ID);
        myrideRequest.setRide_OTP(ride_OTP);
        myrideRequest.setRide_Date(date);
        myrideRequest.setRide_Time(time);
        // promoCode is whatever the last estimate kept, or empty if none was chosen or it was
        // cleared.
        myrideRequest.setPromo_Code(promoCode);


    }

    /**
     * to prepare ride request model for later
     */
    private void prepareRideLaterRequestModel(Date date) {

        // Same fields, formats and fare rule as the ride-now model, except that date and time come
        // from the chosen moment instead of now.
        DecimalFormat upto6digitformat = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));
        DecimalFormat upto2digitformat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        /** User ID*/
        String user_ID = userModel.getId();

        /** Ride ID*/
        String ride_ID = getRandomString(16);

        /** User mobile number */
        String user_Mobile = userModel.getPhone_no();

        /** Vehicle */
        String vehicle = selectedVehicle;

        String distance = "5 km";


        /** Estimated fare */
        String estimated_Fare;

        try {
            distance = mapManager.getActions().getRouteDistance().replace("km", "").trim();
            float distFloat = Float.parseFloat(distance);
            float farePerKm = 10;
            float estFareFloat = farePerKm * distFloat;
            estimated_Fare = upto2digitformat.format(estFareFloat);

        } catch (NumberFormatException e) {
            estimated_Fare = "50";
        }


        /** From latitude*/
        String from_latitude = upto6digitformat.format(StaticVariables.PICK_LAT);
        String from_longitude = upto6digitformat.format(StaticVariables.PICK_LONG);

        /** To latitude*/
        String to_latitude = upto6digitformat.format(StaticVariables.DROP_LAT);
        String to_longitude = upto6digitformat.format(StaticVariables.DROP_LONG);

        /** User's latitude*/
        String user_latitude = upto6digitformat.format(StaticVariables.CURR_LAT);
        String user_longitude = upto6digitformat.format(StaticVariables.CURR_LONG);

        /** From place*/
        String from_place = StaticVariables.PICK_PLACE;

        /** To place*/
        String to_place = StaticVariables.DROP_PLACE;

        /** User's place*/
        String user_place = StaticVariables.CURR_PLACE;

        /** Ride OTP*/
        String ride_OTP = String.format("%04d", new SecureRandom().nextInt(10000));

        /** Ride Date and Time */


        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

        // The scheduled moment is split into the same yyyy-MM-dd and HH:mm:ss strings, in the
        // default time zone.
        String rideDate = dateFormat.format(date);
        String rideTime = timeFormat.format(date);

        myrideRequest = new RideRequestModel();

        myrideRequest.setRide_ID(ride_ID);

        myrideRequest.setRide_Type("1");
        myrideRequest.setDistance(distance);
        myrideRequest.setEstimated_Fare(estimated_Fare);
        myrideRequest.setFrom_Latitude(from_latitude);
        myrideRequest.setFrom_Longitude(from_longitude);
        myrideRequest.setTo_Latitude(to_latitude);
        myrideRequest.setTo_Longitude(to_longitude);
        myrideRequest.setUser_Latitude(user_latitude);
        myrideRequest.setUser_Longitude(user_longitude);
        myrideRequest.setUser_Mobile(user_Mobile);
        myrideRequest.setVehicle(vehicle);
        myrideRequest.setFrom_PLace(from_place);

        myrideRequest.setTo_Place(to_place);
        myrideRequest.setUser_Place(user_place);
        myrideRequest.setUser_ID(user_ID);
        myrideRequest.setRide_OTP(ride_OTP);
        myrideRequest.setRide_Date(rideDate);
        myrideRequest.setRide_Time(rideTime);
        myrideRequest.setPromo_Code(promoCode);


    }

    /**
     * generated random string
     *
     * @param sizeOfRandomString
     * @return random string
     */
    private String getRandomString(int sizeOfRandomString) {
        // Each character is drawn uniformly with SecureRandom from the 36 uppercase letters and
        // digits, so a 16-character ID has 36^16 possible values; a size of zero or less gives an
        // empty string.
        String ALLOWED_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder sb = new StringBuilder();
        SecureRandom random = new SecureRandom();
        while (sb.length() < sizeOfRandomString) {
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        }
        return sb.toString();
    }

    /**
     * to get activity
     *
     * @return activity
     */
    private Activity getActivity() {
        // The cast throws ClassCastException if the context isn't an Activity; every finish or
        // restart path here depends on it.
        return (Activity) context;
    }

    /*

     =========================> System Method  <============================
     */

    /**
     * On Back Pressed Overriden by activity
     */
    public void onBackPressed() {

        // Back steps out of the current stage. Idle or finished with a route drawn clears the drop
        // and the route; without a route it asks to exit. The review stage cancels the request
        // locally, and the search stage cancels it fully, backend included. On the way or on the
        // ride, it only asks to exit and leaves the ride running.
        if (state.equalsIgnoreCase(States.idle) || state.equalsIgnoreCase(States.finished_ride)) {
            if (mapManager.getActions().getMapLoader().isRouteDrawn()) {

                /** When drawn clear drop location and route */

                StaticVariables.DROP_LONG = 0.0;
                StaticVariables.DROP_LAT = 0.0;
                StaticVariables.DROP_PLACE = "";
                selectedVehicle = "";
                isDropLocationSet = false;
                placeManager.getActions().ClearDropUpPlace();

                mapManager.getActions().getMapLoader().clearRoute();

                mapManager.getActions().SetAutoMoveEnabled(true);

                mapManager.getActions().SetMapManualMove(false);

                placeManager.getActions().ActivatePickUp();

                /** Set pick up place to current location*/
                placeManager.getActions().SetPickUpPlace(
                        new LatLng(StaticVariables.CURR_LAT, StaticVariables.CURR_LONG));

                /** Hide route info */
                placeManager.getActions().HideRouteInfo();


                /** Move map to current location*/
                mapManager.getActions().MoveMap(new LatLng(StaticVariables.CURR_LAT, StaticVariables.CURR_LONG), true, 16);

                /** Show marker info*/
                mapManager.getActions().getMapLoader().showMarkerInfo();

                // Clears the panel highlight to match selectedVehicle, which was emptied above.
                rideManager.getActions().ClearVehicleSelection();

            } else {
                // CANCEL is the positive button and EXIT the neutral one; only EXIT finishes the
                // activity.
                showMessage("", "Are you sure you want to exit the app?",
                        "CANCEL", new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }, "EXIT", new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        }, null, null);
            }

        } else if (state.equalsIgnoreCase(States.ride_request)) {
            CANCEL_RIDE_REQUEST();
        } else if (state.equalsIgnoreCase(States.conn_driver)) {
            // A full cancel, so Firebase and the backend both drop the request.
            CANCEL_DRIVER_SEARCHER();
        } else if (state.equalsIgnoreCase(States.idle) || state.equalsIgnoreCase(States.finished_ride)
                || state.equalsIgnoreCase(States.on_way) || state.equalsIgnoreCase(States.on_ride)) {

            showMessage("", "Are you sure you want to exit the app?",
                    "CANCEL", new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }, "EXIT", new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    }, null, null);
        } else {
            // Any other state, such as the empty string before onMapLoaded restores one, also just
            // asks to exit.
            showMessage("", "Are you sure you want to exit the app?",
                    "CANCEL", new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }, "EXIT", new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    }, null, null);
        }

    }

    /**
     * On Pause() called in activity
     */
    public void onPause() {


    }

    /**
     * On Resume() called in activity
     */
    public void onResume() {

    }

    /**
     * Show Message
     * For showing alerts message
     *
     * @param title            title of message
     * @param description      description or body message
     * @param positiveText     positive button text
     * @param positiveCallback positive button click callback
     * @param neutralText      neutral button text
     * @param neutralCallback  neutral button click callback
     * @param negativeText     negative button text
     * @param negativeCallback negative button click callback
     */
    public MaterialStyledDialog showMessage(String title, String description, String positiveText, MaterialDialog.SingleButtonCallback positiveCallback, String neutralText, MaterialDialog.SingleButtonCallback neutralCallback, String negativeText, MaterialDialog.SingleButtonCallback negativeCallback) {

        // Callers pass null for the button pairs they don't use. The shown dialog is returned so a
        // caller can dismiss it later, as submitBill does with its wait dialog.
        return new MaterialStyledDialog.Builder(context)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.mipmap.ic_launcher)
                .withDialogAnimation(true, Duration.FAST)
                .setTitle(title)
                .setDescription(description)
                .setHeaderDrawable(R.drawable.dialog_background)
                .onPositive(positiveCallback)
                .setPositiveText(positiveText)
                .onNeutral(neutralCallback)
                .setNeutralText(neutralText)
                .onNegative(negativeCallback)
                .setNegativeText(negativeText)
                .show();

    }

    /**
     * to store ride request info in preference
     *
     * @param vehicle    : Selected vehicle type
     * @param ride_code  : ride code
     * @param createdDate: created date
     * @param createdTime: created time
     * @param promo      : promo code
     */
    private void storeRideRequest(String vehicle, String ride_code, String createdDate, String createdTime, String promo) {

        // These keys are the ones that loadRideRequest callers and onRequestRide read back, and
        // each call stores a new map.
        Map<String, String> map = new HashMap<>();
        map.put("vehicle", vehicle);
        map.put("ride_code", ride_code);
        map.put("date", createdDate);
        map.put("time", createdTime);
        map.put("promo", promo);

        storageManager.storeRideRequestInfo(map);
    }

    /**
     * to load ride request info from preference
     *
     * @return map of that ride request
     */

    private Map<String, String> loadRideRequest() {
        // Returns whatever was stored last, which may be from a ride started before a restart.
        return storageManager.loadRideRequestInfo();
    }

    /**
     * Used only at the end of initialize, so the bars start hidden without any visible animation.
     */
    private void hideTopComponentsNoAnim() {
        infoLayout.hideInfoLayoutNoAnim();
        drawerClass.hideActionBarNoAnim();
        placeManager.getActions().HidePlaceNoAnim();
        locationManager.getActions().HideLocationButtonNoAnim();
    }

    private void hideTopComponents() {
        infoLayout.hideInfoLayout();
        drawerClass.hideActionBar();
        placeManager.getActions().HidePlace();
        locationManager.getActions().HideMyLocationButton();
    }

    private void showTopComponents() {
        infoLayout.showInfoLayout();
        drawerClass.showActionBar();
        placeManager.getActions().ShowPlace();
        locationManager.getActions().ShowMyLocationButton();
        // Showing the bars also recentres the camera on the current position at zoom 16, which is
        // why leaving a stage returns the map to the rider.
        mapManager.getActions().getMapLoader().moveMap(true, StaticVariables.CURR_LAT, StaticVariables.CURR_LONG, 16);
    }

}
