/*
 * Fetches a driving route between two points fixed in the constructor. Each getPolyLine call
 * creates its own Volley queue, POSTs the coordinates as form fields and stops that queue when the
 * reply or the error arrives. A reply is turned into a black 8-pixel polyline, which is handed to
 * OnRouteReady together with the reply's distance and duration strings.
 */
package com.zalralio.wifycab.Backend.GoogleMap.FindRoute;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalralio.wifycab.Activities.MainPageUser.URLs;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Driving route between two points from the server's map_data proxy (action get_route_geek). The
 * reply is {"points":[[lat,lng],...], "distance":"7.5 km", "duration":"18 mins"}. The listener is
 * called on the main thread, only for a route of at least one point; a failed request or reply is
 * only logged.
 */
public class GetRoute {
    Context context;
    double fLat, fLng, tLat, tLng;
    /**
     * A new queue is created in each getPolyLine call and is stopped from inside that request's
     * callbacks.
     */
    RequestQueue VolleyRequest;

    public interface OnRouteReady {
        void onRoutePointsAvailable(PolylineOptions options, String distance, String duration);
    }

    public GetRoute(Context context, double fLat, double fLng, double tLat, double tLng) {
        this.context = context;
        this.fLat = fLat;
        this.fLng = fLng;
        this.tLat = tLat;
        this.tLng = tLng;
    }

    public void getPolyLine(final OnRouteReady onRouteReady) {
        VolleyRequest = Volley.newRequestQueue(context);
        StringRequest strReq = new StringRequest(Request.Method.POST, URLs.home + URLs.map_data, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The queue serves only this one request, so it is stopped as soon as the answer
                // is in and its worker threads are released.
                VolleyRequest.stop();
                try {
                    JSONObject route = new JSONObject(response);
                    JSONArray points = route.getJSONArray("points");
                    List<LatLng> line = new ArrayList<>();
                    for (int i = 0; i < points.length(); i++) {
                        // Each point is a two-element array with latitude first, so [12.97, 77.59]
                        // becomes LatLng(12.97, 77.59); a shorter array or a value that is not a
                        // number throws JSONException and ends in the catch below.
                        line.add(new LatLng(points.getJSONArray(i).getDouble(0), points.getJSONArray(i).getDouble(1)));
                    }
                    // An empty points array means there is no line to draw, so the listener is not
                    // called.
                    if (line.isEmpty()) {
                        Log.e("GetRoute", "no route: " + response);
                        return;
                    }
                    PolylineOptions options = new PolylineOptions();
                    options.addAll(line);
                    options.width(8);
                    options.color(Color.BLACK);
                    // The arguments are evaluated before the call, so a missing distance or
                    // duration throws here and the listener never hears of the route.
                    onRouteReady.onRoutePointsAvailable(options, route.getString("distance"), route.getString("duration"));
                } catch (JSONException e) {
                    Log.e("GetRoute", "bad route reply: " + response, e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyRequest.stop();
                Log.e("GetRoute", "route request failed", error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as form-encoded fields of the POST body; each coordinate is
                // written with String.valueOf, so 12.9716 goes out as "12.9716".
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "get_route_geek");
                params.put("f_lat", String.valueOf(fLat));
                params.put("f_lng", String.valueOf(fLng));
                params.put("t_lat", String.valueOf(tLat));
                params.put("t_lng", String.valueOf(tLng));
                return params;
            }
        };
        // With this tag, a holder of the queue can drop the pending request through
        // cancelAll("route").
        strReq.setTag("route");
        VolleyRequest.add(strReq);
    }
}
