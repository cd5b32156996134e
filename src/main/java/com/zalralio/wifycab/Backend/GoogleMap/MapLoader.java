/*
 * Wraps a Google Map fragment: it requests the map asynchronously, configures and styles it in
 * onMapReady, and passes camera, click and long-click events on to a MapInit.MapInitInterface
 * callback. On that map it draws pickup and drop pins, a route shown as a faint full-length grey
 * line plus a polyline that is revealed progressively, driver car markers kept in sync through
 * CarRunner, and a pulsing own-position marker. Most drawing methods return early or need the map
 * stored by onMapReady, so startLoading must run before them. After each camera idle not flagged
 * as manual, a 500 ms debounced auto-zoom fits either the drawn route or the pickup and drop
 * coordinates held in StaticVariables.
 */
package com.zalralio.wifycab.Backend.GoogleMap;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zalralio.wifycab.Activities.MainPageUser.Map.Components.MapInit;
import com.zalralio.wifycab.Activities.MainPageUser.States;
import com.zalralio.wifycab.Backend.DataModels.DriverOnlineModel;
import com.zalralio.wifycab.Backend.StaticVariables;
import com.zalralio.wifycab.Backend.Utilities.CustomInfoWindowAdapter;
import com.zalralio.wifycab.Backend.Utilities.CustomMapFragment;
import com.zalralio.wifycab.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself on the map for every listener it implements once onMapReady runs, so all camera
 * and click callbacks arrive here before being forwarded.
 */
public class MapLoader implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener {
    CustomMapFragment mMapFragment;
    Context context;
    GoogleMap googleMap;
    MapInit.MapInitInterface mapInitializerInterface;
    /**
     * Decides what setAutoZoom fits: the stored route points when true, the StaticVariables pickup
     * and drop points when false.
     */
    Boolean isRouteDrawn = false;
    Polyline polyline=null;
    Polyline greyPolyline=null;
    CustomInfoWindowAdapter infoAdapter;

    /**
     * Static, so these pin references are shared by every MapLoader instance and clearRoute on any
     * instance removes the most recently placed pins.
     */
    static Marker startMarker=null;
    static Marker dropMarker=null;
    /**
     * Keyed by driver phone number; updateDriversMarkers diffs incoming drivers against these keys
     * to decide which markers to remove, move or create.
     */
    Map<String,Marker> carMarkers= new HashMap<>();


    /**
     * Zoom level recorded at the last camera idle; onCameraMove compares the live zoom against it
     * to report whether the user is zooming.
     */
    float zoomFactor = 0;
    /**
     * Set by callers before they move the camera themselves so the next onCameraIdle skips
     * auto-zoom; it is reset after that one idle.
     */
    boolean isManualMove=false;
    /**
     * Full route points: filled by the first drawPolyline after a clear, emptied by clearPolyline,
     * and read by the reveal animation and auto-zoom.
     */
    private List<LatLng> listLatLng = new ArrayList<>();
    /**
     * Prevents a second reveal animation from starting while one is running; cleared only in
     * onAnimationEnd.
     */
    boolean isAnimating;
    /**
     * Lets the first reveal start at once; every later reveal waits 2 s before starting.
     */
    Boolean isFirstTime=true;
    /**
     * h and r debounce auto-zoom: each qualifying camera idle removes any pending r and reposts it
     * 500 ms later, so only the last idle in a burst triggers a zoom.
     */
    Handler h = new Handler();
    Runnable r = new Runnable() {
        @Override
        public void run() {
            setAutoZoom();
        }
    };
    /**
     * myPos1 is the small dot and myPos2 the pulsing halo; both are created lazily by the first
     * updatePosition after the map is ready.
     */
    Marker myPos1,myPos2;
    /**
     * Schedules hiding of myPos1's info window; showMarkerInfo clears its queue so only the latest
     * hide is pending.
     */
    Handler h1 = new Handler();

    CarRunner carRunner;
    /**
     * Own-position icons scaled once in the constructor (22x22 and 44x44 px) and reused whenever
     * the markers are created.
     */
    Bitmap b1,b2;

    /**
     * The context is later cast to Activity in setPadding and in the pulse listener, so it must be
     * an Activity for those paths.
     */
    public MapLoader(Context context, CustomMapFragment mMapFragment,
                     MapInit.MapInitInterface mapInitializerInterface) {
        this.context = context;
        this.mMapFragment = mMapFragment;
        this.mapInitializerInterface = mapInitializerInterface;
        carRunner=new CarRunner(context);
        b1=resizeMapIcons(R.drawable.mypos1,22,22);
        b2=resizeMapIcons(R.drawable.mypos2,44,44);

    }

    /**
     * getMapAsync delivers the map to onMapReady on this object; nothing is drawn until that
     * callback has run.
     */
    public void startLoading() {
        mMapFragment.getMapAsync(this);
    }

    /**
     * Returns 18 as a fallback zoom while no map is available.
     */
    public float getZoom() {
        if (googleMap != null) {
            return googleMap.getCameraPosition().zoom;
        } else {
            return 18;
        }
    }

    /**
     * Flattens the grouped driver lists into one phone-to-driver map (a repeated phone keeps its
     * last entry), then removes markers whose phone is gone, animates existing ones to the new
     * position and creates markers for new phones. Example: markers for A and B with input B and C
     * removes A, moves B and creates C.
     */
    public void updateDriversMarkers(Map<String,List<DriverOnlineModel>> drivers) {
        Map<String,DriverOnlineModel> locations= new HashMap<>();
        for (Map.Entry<String,List<DriverOnlineModel>> outer:drivers.entrySet()) {
            List<DriverOnlineModel> d = outer.getValue();
            for (int i=0;i<d.size();i++) {
                locations.put(d.get(i).getDriver_phone_no(),d.get(i));
            }
        }

        //std::set_difference
        List<String> toRemove = new ArrayList<>();

        // Removals are collected first because removing from carMarkers while iterating its
        // entrySet would throw ConcurrentModificationException.
        for(Map.Entry<String, Marker> entry: carMarkers.entrySet()){
            String phno=entry.getKey();
            if (!locations.containsKey(phno)) {
                toRemove.add(phno);
            }
        }

        for (int i=0;i<toRemove.size();i++) {
            removeCar(toRemove.get(i), carMarkers.get(toRemove.get(i)));
        }

        for (Map.Entry<String, DriverOnlineModel> entry : locations.entrySet()) {
            String phno=entry.getKey();

            if(!carMarkers.containsKey(phno)) {
                createCar(phno,entry.getValue().getVehicle_name(),new LatLng(entry.getValue().getLatitude(),entry.getValue().getLongitude()));
            } else {
                runCar(carMarkers.get(phno),new LatLng(entry.getValue().getLatitude(),entry.getValue().getLongitude()));
            }
        }
    }

    public void runCar(Marker m, LatLng l) {
        carRunner.runCar(m,l);
    }

    /**
     * The marker returned by CarRunner is stored under the phone, replacing any earlier entry for
     * that key.
     */
    public void createCar(String phone, String type, LatLng pos) {
        carMarkers.put(phone,carRunner.createCar(googleMap,type,pos));
    }

    public void removeCar(String phone, Marker m) {
        carRunner.removeCar(m);
        carMarkers.remove(phone);
    }

    /**
     * Ignored until the map is ready; the green pin is rescaled to 100x100 px on every call and
     * drawn at 75% opacity.
     */
    public void setStartMarker(double pickupLatitude, double pickupLongitude) {
        if (googleMap != null) {
            BitmapDrawable bitmapdraw=(BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_pin_green);
            Bitmap b=bitmapdraw.getBitmap();
            Bitmap smallMarker = Bitmap.createScaledBitmap(b, 100, 100, false);

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));
            markerOptions.position(new LatLng(pickupLatitude, pickupLongitude));
            startMarker= googleMap.addMarker(markerOptions);
            startMarker.setAlpha(0.75f);
        }
    }

    /**
     * Same as setStartMarker but with the red pin at 90x90 px and full opacity.
     */
    public void setEndMarker(double dropLatitude, double dropLongitude) {
        if (googleMap != null) {

            BitmapDrawable bitmapdraw=(BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_pin_red);
            Bitmap b=bitmapdraw.getBitmap();
            Bitmap smallMarker = Bitmap.createScaledBitmap(b, 90, 90, false);

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));
            markerOptions.position(new LatLng(dropLatitude, dropLongitude));
            dropMarker= googleMap.addMarker(markerOptions);
        }
    }

    /**
     * Needs the map to be ready. Only the first call after a clear captures the route points;
     * later calls reuse the stored list for the grey line. The grey line always spans the whole
     * route while animatePolyLine trims the main polyline, so the full path stays visible during
     * the reveal.
     */
    public void drawPolyline(PolylineOptions lineOptions) {
        isRouteDrawn=true;

        if (listLatLng.size() == 0) {
            listLatLng = lineOptions.getPoints();
        }
        PolylineOptions lineOptionsgrey = new PolylineOptions();
        lineOptionsgrey.addAll(listLatLng);
        lineOptionsgrey.width(5);
        lineOptionsgrey.startCap(new RoundCap());
        lineOptionsgrey.endCap(new RoundCap());
        lineOptionsgrey.color(Color.argb(100, 50, 50, 50));
        lineOptionsgrey.geodesic(true);
        greyPolyline = googleMap.addPolyline(lineOptionsgrey);
        polyline= googleMap.addPolyline(lineOptions);

    }

    public Boolean isRouteDrawn() {
        return isRouteDrawn;
    }

    public void setRouteDrawn(boolean routeDrawn) {
        isRouteDrawn = routeDrawn;
    }


    /**
     * Resets the route flag even when nothing was drawn; emptying listLatLng lets the next
     * drawPolyline capture fresh points.
     */
    private void clearPolyline() {
        isRouteDrawn=false;
        if (polyline != null) {
            listLatLng.clear();
            polyline.remove();
            greyPolyline.remove();
        }
    }

    /**
     * The marker is hidden before it is removed from the map.
     */
    private void clearStartMarker() {
        if (startMarker != null) {
            Log.e("clear","came up here");
            startMarker.setVisible(false);
            startMarker.remove();
        }
    }

    private void clearEndMarker() {
        if (dropMarker != null) {
            dropMarker.setVisible(false);
            dropMarker.remove();
        }
    }

    /**
     * Clears the route lines first, then both pins; the static pin fields still hold the removed
     * markers afterwards.
     */
    public void clearRoute() {
        clearPolyline();
        clearStartMarker();
        clearEndMarker();
    }

    public boolean isManualMove() {
        return isManualMove;
    }

    public void setManualMove(boolean manualMove) {
        isManualMove = manualMove;
    }

    /**
     * Keeps the current bearing and treats a latitude of exactly 0 as having no location, so such
     * calls do nothing; longitude is not checked.
     */
    public void moveMap(Boolean animate, Double latitude, Double longitude, float zoom) {
        if (googleMap == null) {
            return;
        }
        float bearing = googleMap.getCameraPosition().bearing;

        if (latitude != 0) {
            CameraPosition currentPlace = new CameraPosition.Builder()
                    .target(new LatLng(latitude, longitude)).zoom(zoom).bearing(bearing).build();
            if (!animate) {
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
            } else {
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
            }
        }

    }

    /**
     * With a route, fits every route point and replays the reveal animation. Without one, fits
     * pickup (when its latitude is non-zero) plus drop, but returns without moving when the drop
     * latitude is 0. Example: pickup set and drop latitude 0 leaves the camera unchanged.
     */
    private void setAutoZoom() {
        List<LatLng> locations = new ArrayList<>();

        // If the flag is set but no polyline exists, locations stays empty and
        // setZoomBetweenTwoPoints returns without moving.
        if (isRouteDrawn) {

            if (polyline != null) {
                locations=listLatLng;
                animatePolyLine();
            }
        } else {

            locations=new ArrayList<>();

            if (StaticVariables.PICK_LAT != 0) {
                locations.add(new LatLng(StaticVariables.PICK_LAT, StaticVariables.PICK_LONG));
            }

            if (StaticVariables.DROP_LAT == 0) {
                return;
            }
            locations.add(new LatLng(StaticVariables.DROP_LAT, StaticVariables.DROP_LONG));
        }

        setZoomBetweenTwoPoints(locations);
    }

    /**
     * Builds the smallest bounds holding all points and animates the camera to fit them with 100
     * px of padding; does nothing when the map or list is missing or the list is empty.
     */
    public void setZoomBetweenTwoPoints(List<LatLng> locations) {
        if (googleMap == null || locations == null || locations.isEmpty()) {return;}
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng ll : locations) {builder.include(ll);}
        LatLngBounds bounds = builder.build();
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }

    @Override
    public void onMapReady(GoogleMap map) {
        if (map == null) {
            return;
        }
        googleMap = map;

        try {
            if (!googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                    context, R.raw.maps_style))) {
                Log.e("MapsActivityRaw", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("MapsActivityRaw", "Can't find style.", e);
        }

        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setAllGesturesEnabled(true);
        googleMap.setTrafficEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        // Returning true consumes marker taps, so the map does not open info windows or recentre
        // on its own; info windows appear only through showMarkerInfo.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });

        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnCameraMoveStartedListener(this);
        googleMap.setOnCameraMoveListener(this);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnMapLongClickListener(this);
        // Limits the camera to zoom levels 8 through 16, which also bounds the zoom reached by the
        // bounds fits.
        googleMap.setMaxZoomPreference(16);
        googleMap.setMinZoomPreference(8);
        mapInitializerInterface.onMapLoaded(map);
    }

    /**
     * Padding is derived from screen height. The variable named vertical_padding becomes the top
     * padding and horizontal_padding the bottom. Example at 1920 px height: idle gives top 640 and
     * bottom 274; ride_request gives top 130 and bottom 768; on_way gives top 100 and bottom 960.
     * Unmatched states get zero padding, and nothing is applied before the map is ready.
     */
    public void setPadding(String state) {
        Activity a = (Activity) context;
        DisplayMetrics metrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        int vertical_padding=0;
        int horizontal_padding=0;
        if (state.equalsIgnoreCase(States.idle)||state.equalsIgnoreCase(States.finished_ride)) {
            vertical_padding=height/3;
            horizontal_padding=height/7;
        }
        if (state.equalsIgnoreCase(States.ride_request)) {
            vertical_padding=130;
            horizontal_padding=(int)(height/2.5);
        }
        if (state.equalsIgnoreCase(States.conn_driver)) {
            vertical_padding=0;
            horizontal_padding=0;
        }
        if (state.equalsIgnoreCase(States.on_way)) {
            horizontal_padding=height/2;
            vertical_padding=100;
        }
        if (state.equalsIgnoreCase(States.on_ride)) {
            horizontal_padding=height/5;
            vertical_padding=100;
        }

        if (googleMap != null) {
            googleMap.setPadding(0, vertical_padding, 0, horizontal_padding);
        }
    }

    /**
     * Animates a percentage from 0 to 100 over 2500 ms with an ease-in curve and shows that share
     * of the route points on the main polyline.
     */
    private void animatePolyLine() {
        if (!isAnimating) {
            isAnimating = true;
            ValueAnimator p = ValueAnimator.ofInt(0, 100);
            if (!isFirstTime) {
                p.setStartDelay(2000);
            } else {
                isFirstTime = false;
            }
            p.setDuration(2500);
            p.setInterpolator(new FastOutLinearInInterpolator());
            p.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    List<LatLng> newLatLngList = new ArrayList<>();

                    int nop = listLatLng.size();
                    int animatedTo = (int) valueAnimator.getAnimatedValue();

                    // Example: with 250 route points and an animated value of 40, the first 100
                    // points are shown.
                    int uptoReturn = (animatedTo * listLatLng.size()) / 100;
                    if (nop >= uptoReturn) {
                        newLatLngList.addAll(listLatLng.subList(0, uptoReturn));
                        polyline.setPoints(newLatLngList);
                    }
                }
            });
            p.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimating = false;
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                }
                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            p.start();
        }
    }


    /**
     * Adds a polygon through the given points with default styling and returns it.
     */
    private Polygon drawPolygon(GoogleMap map, List<LatLng> latLngs) {
        PolygonOptions polygonOptions = new PolygonOptions()
                .addAll(latLngs);
        return map.addPolygon(polygonOptions);
    }

    /**
     * Records the zoom and reports the camera target. Auto-zoom is scheduled only when the move
     * was not flagged as manual, and the flag is cleared afterwards so it covers a single
     * movement. Without a map, the current location from StaticVariables is reported instead.
     */
    @Override
    public void onCameraIdle() {
        if (googleMap != null) {
            zoomFactor=getZoom();
            LatLng target = googleMap.getCameraPosition().target;
            mapInitializerInterface.onMapMoveEnded(target);
            if (!isManualMove()) {
                h.removeCallbacks(r);
                h.postDelayed(r, 500);
            }
            setManualMove(false);
        } else {
            mapInitializerInterface.onMapMoveEnded(new LatLng(StaticVariables.CURR_LAT,StaticVariables.CURR_LONG));
        }
    }

    @Override
    public void onCameraMoveStarted(int i) {
        // Only gesture and developer-animation starts are forwarded; other move reasons produce no
        // callback.
        if (i==REASON_GESTURE) {
            mapInitializerInterface.onMapMoveDueToTouch();
        } else if (i == REASON_DEVELOPER_ANIMATION) {
            mapInitializerInterface.onMapMoveAuto();
        }
    }

    /**
     * Reports true while the live zoom differs from the value recorded at the last idle, so pure
     * panning reports false. The comparison is an exact float equality.
     */
    @Override
    public void onCameraMove() {
        if (zoomFactor != getZoom()) {
            mapInitializerInterface.onMapZoom(true);
        } else {
            mapInitializerInterface.onMapZoom(false);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        mapInitializerInterface.onMapClicked(latLng);
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        mapInitializerInterface.onMapLongClicked(latLng);
    }

    /**
     * Shows myPos1's info window and hides it 3 s later; removing pending messages first means
     * repeated calls restart the 3 s countdown.
     */
    public void showMarkerInfo() {
        if (myPos1 != null) {
            myPos1.showInfoWindow();
        }
        h1.removeCallbacksAndMessages(null);
        h1.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (myPos1 != null && myPos1.isInfoWindowShown()) {
                    myPos1.hideInfoWindow();
                }
            }
        },3000);
    }

    public void hideMarkerInfo() {
        if (myPos1 != null) {
            myPos1.hideInfoWindow();
        }
    }

    /**
     * Both own-position markers must already exist, so this relies on an earlier updatePosition.
     */
    public void hideMyPosMarker() {
        myPos1.setVisible(false);
        myPos2.setVisible(false);
    }

    /**
     * When the markers were never created, they are created at (0,0), which needs the map to be
     * ready; otherwise both are made visible.
     */
    public void showMyPosMarker() {
        if (myPos1 == null) {
            updatePosition(new LatLng(0,0));
        } else {
            myPos1.setVisible(true);
            myPos2.setVisible(true);
        }
    }

    /**
     * Does nothing before onMapReady. The first call creates a 22 px dot (myPos1) and a 44 px halo
     * (myPos2) whose alpha pulses 0 to 1 and back every 500 ms until the activity is destroyed.
     * Later calls only move both markers.
     */
    public void updatePosition(LatLng latLng){
        if (googleMap == null) {
            return;
        }
        if (myPos1 != null &&myPos2!=null) {
            myPos1.setPosition(latLng);
            myPos2.setPosition(latLng);

        } else {
            // The info window adapter is installed once, when the markers are first created, and
            // applies to every marker on this map.
            infoAdapter=new CustomInfoWindowAdapter(context);
            googleMap.setInfoWindowAdapter(infoAdapter);

            MarkerOptions options1 = new MarkerOptions();
            options1.icon(BitmapDescriptorFactory.fromBitmap(b1));
            options1.position(latLng);

            MarkerOptions options2 = new MarkerOptions();
            options2.icon(BitmapDescriptorFactory.fromBitmap(b2));
            options2.position(latLng);

            myPos1 = googleMap.addMarker(options1);
            myPos1.setAnchor(0.5f, 0.5f);
            myPos1.setAlpha(1.0f);

            // This local Handler shadows the field h1. One second after creation it opens the info
            // window, which showMarkerInfo then closes after 3 s.
            final Handler h1 = new Handler();
            h1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMarkerInfo();
                }
            },1000);

            myPos2 = googleMap.addMarker(options2);
            myPos2.setAnchor(0.5f, 0.5f);
            myPos2.setAlpha(1.0f);

            ValueAnimator valueAnimator=new ValueAnimator();
            valueAnimator.setFloatValues(0.0f,1.0f);
            valueAnimator.setDuration(500);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The pulse ends with the map's activity, so it holds neither marker nor screen.
                    if (((Activity) context).isDestroyed()) {
                        valueAnimator.cancel();
                        return;
                    }
                    float f=(float)valueAnimator.getAnimatedValue();
                    myPos2.setAlpha(f);
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Assumes the drawable is a BitmapDrawable (the cast fails otherwise) and scales it without
     * bilinear filtering.
     */
    private Bitmap resizeMapIcons(int drawable,int width, int height){
        Bitmap imageBitmap=((BitmapDrawable)context.getResources().getDrawable(drawable)).getBitmap();
        return Bitmap.createScaledBitmap(imageBitmap, width, height, false);
    }
}
