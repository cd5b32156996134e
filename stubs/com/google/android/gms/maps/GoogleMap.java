// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API): a plain map that
// draws nothing. It keeps the camera, markers, polylines, padding, UI settings and listeners,
// and moves the camera as a map does: the camera listeners hear move started (with its reason),
// moves and idle on the main looper; animateCamera takes ANIMATION_MS. Touches on the map view
// (MapFragment) are taps (marker click, else map click), long presses (map long click) and
// one-finger pans (REASON_GESTURE).
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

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

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives code under test a map with no tiles that, unlike the library's GoogleMap, checks no
 * thread, so its methods can be called off the main thread without throwing; it also has only the
 * methods shown, and the getters after the listener setters are its own additions.
 */
public final class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    /**
     * Lacks the library's REASON_API_ANIMATION (2); this map only ever reports REASON_GESTURE or
     * REASON_DEVELOPER_ANIMATION.
     */
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Length of an animateCamera move, in FRAMES steps. */
    public static final int ANIMATION_MS = 300;
    private static final int FRAMES = 12;

    final UiSettings uiSettings = new UiSettings();
    /** The map's view, set by MapFragment; its size and density drive projections. */
    View view;
    private final Handler camera = new Handler(Looper.getMainLooper());
    private final Handler touch = new Handler(Looper.getMainLooper());
    private CameraPosition position = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final int[] padding = new int[4];
    private float minZoom = 2f, maxZoom = 21f;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener cameraIdle;
    private OnCameraMoveListener cameraMove;
    private OnCameraMoveStartedListener cameraMoveStarted;
    private OnMapClickListener mapClick;
    private OnMapLongClickListener mapLongClick;
    private OnMarkerClickListener markerClick;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Unlike the library, this ignores the options, and the polygon is neither kept nor listed, so
     * tests cannot see it.
     */
    public Polygon addPolygon(PolygonOptions options) {
        return new Polygon();
    }

    /** The camera is there at once; the listeners hear started, move and idle from the looper. */
    public void moveCamera(CameraUpdate update) {
        change(resolve(update), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, false);
    }

    public void animateCamera(CameraUpdate update) {
        change(resolve(update), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, true);
    }

    public CameraPosition getCameraPosition() {
        return position;
    }

    public Projection getProjection() {
        return new Projection(position, view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight(), padding, density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** False when the JSON does not parse; the map draws no style. */
    public boolean setMapStyle(MapStyleOptions style) {
        // Only checks that the JSON parses as an array; the library also returns false for unknown
        // feature types, element types or styler keys, which pass here.
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (Exception e) {
                Log.e("GoogleMap", "map style does not parse", e);
                return false;
            }
        }
        return true;
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
        maxZoom = Math.max(maxZoom, zoom);
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
        minZoom = Math.min(minZoom, zoom);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /** The map draws nothing, traffic included. */
    public void setTrafficEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdle = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMove = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStarted = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClick = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClick = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClick = listener;
    }

    // ---- state for runs and tests to read ----

    /** Markers on the map (not removed), in the order added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    // ---- camera ----

    private CameraPosition resolve(CameraUpdate update) {
        CameraPosition to = update.position;
        if (to == null) {
            int width = view == null ? 0 : view.getWidth(), height = view == null ? 0 : view.getHeight();
            if (width == 0 || height == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0."
                        + " Most likely, layout has not yet occurred for the map view.");
            }
            LatLngBounds bounds = update.bounds;
            double west = Projection.x(bounds.southwest.longitude), east = Projection.x(bounds.northeast.longitude);
            if (east < west) {
                east += 1;
            }
            double north = Projection.y(bounds.northeast.latitude), south = Projection.y(bounds.southwest.latitude);
            double world = 256.0 * density();
            double fitX = Math.max(1, width - padding[0] - padding[2] - 2 * update.padding) / ((east - west) * world);
            double fitY = Math.max(1, height - padding[1] - padding[3] - 2 * update.padding) / ((south - north) * world);
            to = new CameraPosition.Builder().target(Projection.latLng((west + east) / 2, (north + south) / 2))
                    .zoom((float) (Math.log(Math.min(fitX, fitY)) / Math.log(2))).build();
        }
        return new CameraPosition.Builder().target(to.target).zoom(Math.max(minZoom, Math.min(maxZoom, to.zoom)))
                .bearing(to.bearing).build();
    }

    /** A new move cancels a running one. */
    private void change(final CameraPosition to, final int reason, boolean animate) {
        camera.removeCallbacksAndMessages(null);
        camera.post(() -> {
            if (cameraMoveStarted != null) {
                cameraMoveStarted.onCameraMoveStarted(reason);
            }
        });
        if (!animate) {
            position = to;
            camera.post(this::moved);
            camera.post(this::idle);
            return;
        }
        final CameraPosition from = position;
        for (int i = 1; i <= FRAMES; i++) {
            final int frame = i;
            camera.postDelayed(() -> {
                position = frame == FRAMES ? to : between(from, to, frame / (float) FRAMES);
                moved();
                if (frame == FRAMES) {
                    idle();
                }
            }, (long) ANIMATION_MS * i / FRAMES);
        }
    }

    private static CameraPosition between(CameraPosition from, CameraPosition to, float f) {
        double lng = to.target.longitude - from.target.longitude;
        lng -= 360.0 * Math.floor((lng + 180.0) / 360.0);
        float bearing = to.bearing - from.bearing;
        bearing -= 360f * (float) Math.floor((bearing + 180f) / 360f);
        return new CameraPosition.Builder()
                .target(new LatLng(from.target.latitude + (to.target.latitude - from.target.latitude) * f,
                        from.target.longitude + lng * f))
                .zoom(from.zoom + (to.zoom - from.zoom) * f).bearing(from.bearing + bearing * f).build();
    }

    private void moved() {
        if (cameraMove != null) {
            cameraMove.onCameraMove();
        }
    }

    private void idle() {
        if (cameraIdle != null) {
            cameraIdle.onCameraIdle();
        }
    }

    private float density() {
        return (view != null ? view.getResources() : Resources.getSystem()).getDisplayMetrics().density;
    }

    // ---- touch ----

    private float downX, downY, lastX, lastY;
    private boolean panning, longPressed;
    private final Runnable longPress = () -> {
        longPressed = true;
        if (mapLongClick != null) {
            mapLongClick.onMapLongClick(getProjection().fromScreen(downX, downY));
        }
    };

    /**
     * Handles only one-finger pans, taps and long presses. Pinch zoom, rotation, tilt, double-tap
     * zoom and fling, which the library's map supports, never move this camera, whatever
     * zoomGestures, tiltGestures and rotateGestures say.
     */
    boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                panning = longPressed = false;
                touch.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!panning && !longPressed && uiSettings.scrollGestures && Math.hypot(event.getX() - downX,
                        event.getY() - downY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    panning = true;
                    touch.removeCallbacks(longPress);
                    camera.removeCallbacksAndMessages(null);
                    if (cameraMoveStarted != null) {
                        cameraMoveStarted.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
                    }
                }
                if (panning) {
                    Projection projection = getProjection();
                    position = new CameraPosition.Builder()
                            .target(projection.fromScreen(projection.centreX + lastX - event.getX(),
                                    projection.centreY + lastY - event.getY()))
                            .zoom(position.zoom).bearing(position.bearing).build();
                    moved();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touch.removeCallbacks(longPress);
                if (panning) {
                    idle();
                } else if (!longPressed && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    tap(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** The topmost visible marker whose icon covers the point gets the tap, else the map. */
    private void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isVisible()) {
                continue;
            }
            Point at = projection.toScreenLocation(marker.getPosition());
            float width = marker.getIcon() == null ? 27 * density() : marker.getIcon().getBitmap().getWidth();
            float height = marker.getIcon() == null ? 43 * density() : marker.getIcon().getBitmap().getHeight();
            float left = at.x - marker.getAnchorU() * width, top = at.y - marker.getAnchorV() * height;
            if (x >= left && x < left + width && y >= top && y < top + height) {
                // When there is no listener or it returns false, the library also moves the camera
                // to the marker; here only the info window opens.
                if (markerClick == null || !markerClick.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
        if (mapClick != null) {
            mapClick.onMapClick(projection.fromScreen(x, y));
        }
    }
}
