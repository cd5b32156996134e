/*
 * Shows the details of one past ride, taken from the launching Intent. onCreate binds the views,
 * then setDatas fills the addresses, a static route map, the time, date and fare from the model
 * alone. Unless the ride was cancelled, two Volley POSTs then go to the same ride endpoint: one
 * for the bill breakdown and one for the driver's name, rating and photo. Volley delivers their
 * responses on the main thread. Each response shows its own layout, and both write their failures
 * to the shared loaderText. onDestroy stops whichever request queues were created.
 */
package com.zalralio.wifycab.Activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.zalralio.wifycab.Activities.MainPageUser.Map.Components.MapCameraCalculation;
import com.zalralio.wifycab.Activities.MainPageUser.PastRidesDriver.PastRideListModel;
import com.zalralio.wifycab.Activities.MainPageUser.URLs;
import com.zalralio.wifycab.Backend.GoogleLocation.GoogleCoordinateFetcher;
import com.zalralio.wifycab.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PastRideListItemActivity extends AppCompatActivity{

    ImageView map;
    CircleImageView driverImage;
    TextView time, fareMoney,driver_name, pick,cancelText, drop, baseFare, rideFare, tax, totalFare;
    /**
     * This default instance is replaced in onCreate by the Intent extra, so nothing reads it.
     */
    PastRideListModel model = new PastRideListModel();
    TextView loaderText;
    LinearLayout billLayout;
    RatingBar driver_rating;
    RelativeLayout operatorLayout;
    /**
     * A new queue is built per request and kept here only so onDestroy can stop it.
     */
    RequestQueue billQueue, operatorQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.past_ride_list_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The launching Intent must carry the ride as a parcelable under the key "model", because
        // every later step reads from it.
        model = getIntent().getParcelableExtra("model");

        // initializeViews must run before setDatas, because setDatas writes straight into these
        // view fields.
        initializeViews();
        setDatas();
        // The match ignores case, so "YES" also counts as cancelled; any other value, "no"
        // included, loads the bill and driver info.
        if(model.getIsCancelled().equalsIgnoreCase("yes")){
            operatorLayout.setVisibility(View.GONE);
            billLayout.setVisibility(View.GONE);
            loaderText.setVisibility(View.GONE);
            cancelText.setVisibility(View.VISIBLE);
        }
        else {
            cancelText.setVisibility(View.GONE);
            // Both requests run at once and finish in any order; if both fail, loaderText keeps
            // whichever error message arrives last.
            getRideBill( model.getRide_code());
            getOperatorInfo(model.getOperator());
        }
    }

    /**
     * Posts the ride code and fills the four bill labels from the JSON reply. The bill layout
     * appears only after every label has been set.
     */
    private void getRideBill(final String ride_code) {
        String address = URLs.home + URLs.ride;
        StringRequest sr = new StringRequest(Request.Method.POST, address, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resp = new JSONObject(response);

                    // getString throws JSONException for a missing key, which the catch below
                    // turns into an error message; a JSON null comes back as the text "null".
                    String base_fare = resp.getString("minimum_fare");
                    String total_fare = resp.getString("total_fare");
                    String tax_fare = resp.getString("total_tax");
                    String final_fare = resp.getString("gross_amount");

                    // Blank or "null" amounts become "0", so the BigDecimal subtraction and the
                    // labels never see them.
                    if (total_fare.equalsIgnoreCase("") || total_fare.equalsIgnoreCase("null"))
                        total_fare = "0";
                    if (base_fare.equalsIgnoreCase("") || base_fare.equalsIgnoreCase("null"))
                        base_fare = "0";
                    if (tax_fare.equalsIgnoreCase("") || tax_fare.equalsIgnoreCase("null"))
                        tax_fare = "0";
                    if (final_fare.equalsIgnoreCase("") || final_fare.equalsIgnoreCase("null"))
                        final_fare = "0";

                    // Both fares are decimal strings, whole or not. Example: total_fare "250" and
                    // minimum_fare "50" give a ride fare of 200, "250.50" and "50" give 200.50.
                    BigDecimal ride_fare = new BigDecimal(total_fare).subtract(new BigDecimal(base_fare));
                    baseFare.setText("₹" + base_fare);
                    rideFare.setText("₹" + ride_fare);
                    tax.setText("₹" + tax_fare);
                    // The Total line shows gross_amount; total_fare is used only to derive the
                    // ride fare above.
                    totalFare.setText("₹" + final_fare);
                    billLayout.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the loader's space in the layout.
                    loaderText.setVisibility(View.INVISIBLE);

                } catch (JSONException e) {
                    // The bill stays hidden and the loader text turns into the error message.
                    billLayout.setVisibility(View.INVISIBLE);
                    loaderText.setText("Something went wrong with the bill...");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                billLayout.setVisibility(View.INVISIBLE);
                loaderText.setText(getVolleyErrors(error) + "...");
                 }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The anonymous HashMap is sent as form fields, and "action" tells the server
                // which operation to run.
                return new HashMap<String, String>() {{
                    put("action", "get_bill_from_ride_code");
                    put("ride_code", ride_code);
                }};
            }
        };

        billQueue = Volley.newRequestQueue(this);
        sr.setTag("tag");
        billQueue.add(sr);
    }

    /**
     * Posts the operator id and fills the driver card with the returned name, rating and photo.
     * The card is shown before the photo has loaded.
     */
    private void getOperatorInfo(final String operator) {
        String url = URLs.home + URLs.ride;
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String name = jsonObject.getString("Name");
                    // A missing or unparsable Rating falls back to a full 5 stars; for example
                    // "4.5" gives 4.5, and "" gives 5.
                    float rating = 5f;
                    try {
                        rating = Float.parseFloat(jsonObject.getString("Rating"));
                    } catch (Exception e) {
                        //do nothing
                    }
                    // Photo is a relative path that is appended to URLs.operator_data below.
                    String photo = jsonObject.getString("Photo");
                    operatorLayout.setVisibility(View.VISIBLE);
                    driver_name.setText(toCamelCase(name));
                    driver_rating.setRating(rating);
                    String base_path = URLs.operator_data;

                    // The placeholder shows while loading; onError resets the view to the same
                    // drawable, so a failed download still leaves a profile image.
                    Picasso.with(PastRideListItemActivity.this).
                            load(base_path + photo).
                            placeholder(R.drawable.profile_image).
                            into(driverImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    driverImage.setImageResource(R.drawable.profile_image);
                                }
                            });

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a malformed or incomplete reply lands here; the driver card stays
                    // hidden.
                    operatorLayout.setVisibility(View.INVISIBLE);
                    loaderText.setText("Something went wrong with the driver info...");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                operatorLayout.setVisibility(View.INVISIBLE);
                loaderText.setText(getVolleyErrors(error) + "...");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>() {{
                    put("action" ,"get_driver_general_info");
                    // The operator value from the model identifies the driver.
                    put("id", operator);
                }};
            }
        };
        operatorQueue = Volley.newRequestQueue(this);
        sr.setTag("tag");
        operatorQueue.add(sr);
    }

    /**
     * Looks up every view that the other methods write to.
     */
    private void initializeViews() {
        map = (ImageView) findViewById(R.id.past_ride_item_map);
        time = (TextView) findViewById(R.id.past_ride_item_time);
        fareMoney = (TextView) findViewById(R.id.past_ride_item_money);
        pick = (TextView) findViewById(R.id.past_ride_item_pick);
        drop = (TextView) findViewById(R.id.past_ride_item_drop);
        baseFare = (TextView) findViewById(R.id.past_ride_item_basefare);
        rideFare = (TextView) findViewById(R.id.past_ride_item_ridefare);
        tax = (TextView) findViewById(R.id.past_ride_item_tax);
        totalFare = (TextView) findViewById(R.id.past_ride_item_totalfare);
        loaderText = (TextView) findViewById(R.id.past_ride_item_bill_loader);
        billLayout = (LinearLayout) findViewById(R.id.past_ride_item_billlayout);
        driverImage = (CircleImageView) findViewById(R.id.past_ride_item_driver_image);
        driver_name = (TextView) findViewById(R.id.past_ride_item_driver_name);
        driver_rating = (RatingBar) findViewById(R.id.past_ride_item_driver_rating);
        operatorLayout = (RelativeLayout) findViewById(R.id.driver_info_layout);
        cancelText = (TextView)findViewById(R.id.cancel_text);
    }

    /**
     * Fills the fields that need no server data. Pick and drop coordinates are "lat,lng" strings,
     * for example "12.97,77.59", which split into latitude at index 0 and longitude at index 1.
     */
    private void setDatas() {
        // This placeholder shows until the fetcher's callback replaces it with the resolved
        // address.
        pick.setText("Pick at : Loading address...");
        drop.setText("Drop at : Loading address...");
        final String coord_pick[] = model.getPick_coors().split(",");
        final String coord_drop[] = model.getDrop_coors().split(",");

        GoogleCoordinateFetcher pickFetcher = new GoogleCoordinateFetcher(PastRideListItemActivity.this);
        pickFetcher.getAddress(Double.valueOf(coord_pick[0]), Double.valueOf(coord_pick[1]), new GoogleCoordinateFetcher.PlaceInterface() {
            @Override
            public void onPlaceAvailable(String address) {
                pick.setText("Pick at : " + address);
            }
        });

        GoogleCoordinateFetcher dropFetcher = new GoogleCoordinateFetcher(PastRideListItemActivity.this);
        dropFetcher.getAddress(Double.valueOf(coord_drop[0]), Double.valueOf(coord_drop[1]), new GoogleCoordinateFetcher.PlaceInterface() {
            @Override
            public void onPlaceAvailable(String address) {
                drop.setText("Drop at : " + address);
            }
        });
        // The bounds cover both points, and the zoom is worked out for a 1080 by 300 image. The
        // URL passes the same size, so the zoom and the image agree.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(Double.valueOf(coord_pick[0]), Double.valueOf(coord_pick[1])));
        builder.include(new LatLng(Double.valueOf(coord_drop[0]), Double.valueOf(coord_drop[1])));
        LatLngBounds bounds = builder.build();
        float desired_zoom = MapCameraCalculation.getBoundsZoomLevel(bounds, 1080, 300);
        // The server draws the map from the zoom, the size and both points, which are copied as
        // the raw coordinate strings.
        String url = URLs.home + URLs.map_data + "?action=get_map_image_geek" + "&zoom=" +  String.valueOf(desired_zoom) +
                "&width=" + String.valueOf(1080) + "&height=" + String.valueOf(300) + "&p_lat=" + coord_pick[0] + "&p_lng=" + coord_pick[1] +
                "&d_lat=" + coord_drop[0] + "&d_lng=" + coord_drop[1];
        // fit() scales the image to the ImageView's size, so Picasso waits until the view has been
        // measured.
        Picasso.with(PastRideListItemActivity.this).load(url).fit().into(map);
        String f_time, f_date;
        // A 24-hour server time becomes 12-hour with AM/PM, for example "14:05:00" becomes "02:05
        // PM". If it cannot be parsed, the raw string is shown instead.
        SimpleDateFormat inputFormat1 = new SimpleDateFormat("HH:mm:ss");
        try {
            Date in = inputFormat1.parse(model.getTime());
            SimpleDateFormat outFormat = new SimpleDateFormat("hh:mm aaa");
            f_time = outFormat.format(in);
        } catch (ParseException e) {
            f_time = model.getTime();
        }
        // A numeric year-month-day date is shown as day, short month name and year; if it cannot
        // be parsed, the raw string is shown.
        SimpleDateFormat inputFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date in = inputFormat2.parse(model.getDate());
            SimpleDateFormat outFormat = new SimpleDateFormat("dd MMM yyyy");
            f_date = outFormat.format(in);
        } catch (ParseException e) {
            f_date = model.getDate();
        }
        time.setText(f_time + ", " + f_date);
        String money = model.getMoney();
        // The same blank or "null" to "0" rule as the bill fields.
        if(money.equalsIgnoreCase("") || money.equalsIgnoreCase("null"))
            money="0";
        fareMoney.setText("₹" + money);
    }

    /**
     * Turns a Volley failure into a short message. NoConnectionError is a subclass of
     * NetworkError, so it has to be tested first, or "Network Error!" would hide it.
     */
    private String getVolleyErrors(VolleyError error) {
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
        } else {
            return "Something went wrong!";
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled rides make no requests, so their queues were never made.
        if (billQueue != null) billQueue.stop();
        if (operatorQueue != null) operatorQueue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }
    /**
     * Splits on single spaces, then upper-cases the first letter of each word and lower-cases the
     * rest, so "GREEN cab" becomes "Green Cab". A null input returns null.
     */
    public String toCamelCase(String camelizeThis)
    {
        if (camelizeThis == null) return null;
        StringBuilder sb = new StringBuilder(camelizeThis.length());
        for (final String word : camelizeThis.split(" "))
        {
            // An empty piece from two spaces in a row adds no letters but can still add a space,
            // so "a  b" gives "A  B" with both spaces kept.
            if (!word.isEmpty()) // better Use StringUtils.isNotEmpty(word) if you are not in Android
            {
                sb.append(word.substring(0, 1).toUpperCase());
                sb.append(word.substring(1).toLowerCase());
            }
            // Because each word keeps its length, the builder reaches the input's length only
            // after the last word. For "ab cd", the builder holds 2 characters after "Ab" and gets
            // a space, then reaches 5 after "Cd" and gets none.
            if (!(sb.length() == camelizeThis.length()))
                // do not place whitespaces at the end of String
                sb.append(" ");
        }
        return sb.toString();
    }
}
