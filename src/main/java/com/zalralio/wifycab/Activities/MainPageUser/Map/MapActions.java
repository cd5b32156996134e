/*
 * Facade over the shared MapElements: every method reaches MapInit through elements.mapInitializer
 * and most forward to its MapLoader. Because that loader exists only after MapInit.setInterface
 * has run, the loader-based methods need MapManager.setInterface to be called first. PlotRoute is
 * the only method with state of its own: it fetches a route, draws it with start and end markers,
 * and keeps the returned distance and duration text for the getters.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Map;

import android.content.Context;

import com.zalralio.wifycab.Backend.DataModels.DriverOnlineModel;
import com.zalralio.wifycab.Backend.GoogleMap.FindRoute.GetRoute;
import com.zalralio.wifycab.Backend.GoogleMap.MapLoader;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;
import java.util.Map;

public class MapActions {

    Context context;
    MapElements elements;

    public MapActions(Context mContext, MapElements mElements) {
        this.context = mContext;
        this.elements = mElements;
    }

    /**
     * The manual-move flag lives in MapLoader, while the auto-move flag below lives in MapInit.
     */
    public void SetMapManualMove(boolean flag) {
        elements.mapInitializer.getMapLoader().setManualMove(flag);
    }

    public boolean IsManualMove() {
        return elements.mapInitializer.getMapLoader().isManualMove();
    }

    public void SetAutoMoveEnabled(boolean flag) {
        elements.mapInitializer.setAutoMoveEnabled(flag);
    }

    public boolean IsAutoMoveEnabled() {
        return elements.mapInitializer.isAutoMoveEnabled();
    }

    public void MoveMap(LatLng latLng, Boolean animate, float zoom) {
        // Unpacks the LatLng into plain latitude and longitude; MapLoader takes the animate flag
        // first.
        elements.mapInitializer.getMapLoader().moveMap(animate, latLng.latitude, latLng.longitude, zoom);
    }

    public void StartReveal() {
        elements.mapInitializer.startRevealAnimation();
    }

    /**
     * Each call replaces the stored GetRoute; the requested points are used only for the request.
     */
    public void PlotRoute(LatLng from, LatLng to, final AfterPlottingRoute listener) {
        getRoute = new GetRoute(context, from.latitude, from.longitude, to.latitude, to.longitude);
        getRoute.getPolyLine(new GetRoute.OnRouteReady() {
            @Override
            public void onRoutePointsAvailable(PolylineOptions options, String distance, String duration) {
                // Clearing first keeps only one route on the map when routes are plotted again.
                elements.mapInitializer.getMapLoader().clearRoute();
                elements.mapInitializer.getMapLoader().drawPolyline(options);
                // The markers go on the first and last points of the returned path rather than the
                // requested points; an empty point list would throw IndexOutOfBoundsException
                // here.
                LatLng from = options.getPoints().get(0);
                LatLng to = options.getPoints().get(options.getPoints().size() - 1);

                elements.mapInitializer.getMapLoader().setEndMarker(to.latitude, to.longitude);
                elements.mapInitializer.getMapLoader().setStartMarker(from.latitude, from.longitude);
                elements.mapInitializer.getMapLoader().setRouteDrawn(true);
                // Stored before the listener runs, so getRouteDistance and getRouteTime already
                // return the new values inside onReady.
                routeDistance = distance;
                routeTime = duration;
                listener.onReady(routeDistance, routeTime);

            }
        });
    }

    public boolean IsRouteDrawn() {
        return elements.mapInitializer.getMapLoader().isRouteDrawn();
    }

    public void UpdateVehicleMarkers(Map<String, List<DriverOnlineModel>> models) {
        elements.mapInitializer.getMapLoader().updateDriversMarkers(models);
    }

    GetRoute getRoute;
    /**
     * Empty until the first route arrives, and left unchanged when the map is cleared.
     */
    String routeDistance = "";
    String routeTime = "";

    public String getRouteDistance() {
        return routeDistance;
    }

    public String getRouteTime() {
        return routeTime;
    }

    public MapLoader getMapLoader() {
        return elements.mapInitializer.getMapLoader();
    }

    public void ClearMapToItsInitialState() {
        // Only clears the route; the stored distance and time strings keep their last values.
        elements.mapInitializer.getMapLoader().clearRoute();
    }

    /**
     * Receives the distance and duration text of a drawn route.
     */
    public interface AfterPlottingRoute {
        void onReady(String distance, String time);
    }

    public void ScaleMap() {
        elements.mapInitializer.scaleMap();
    }

    public void DeScaleMap() {
        elements.mapInitializer.descaleMap();
    }

    public void SetRouteDrawn(boolean mRouteDrawn) {
        elements.mapInitializer.getMapLoader().setRouteDrawn(mRouteDrawn);
    }

    public float GetMapZoom() {
        return elements.mapInitializer.getMapLoader().getZoom();
    }
}
