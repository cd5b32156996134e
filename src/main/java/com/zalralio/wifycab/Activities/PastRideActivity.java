/*
 * Shows a rider's past rides fetched from a server, lets a dropdown narrow them to a date window,
 * and totals the fares of what is shown. onCreate wires the views and listeners, then
 * getPastRidesUser posts the rider's mobile number through Volley and parses the reply into the
 * shared list field. filterlistPastRides reads that list to build a filtered copy for the chosen
 * window, and notifyListChange sums that copy and hands it to a new adapter. Picking "Custom"
 * opens an animated calendar overlay whose completed range fills startDate and endDate before
 * filtering. Back closes the overlay first, and only when it is hidden cancels the tagged request
 * and leaves the screen.
 */
package com.zalralio.wifycab.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView;
import com.zalralio.wifycab.Activities.MainPageUser.PastRidesDriver.PastRideListAdapter;
import com.zalralio.wifycab.Activities.MainPageUser.PastRidesDriver.PastRideListModel;
import com.zalralio.wifycab.Activities.MainPageUser.URLs;
import com.zalralio.wifycab.Backend.Utilities.CustomSpinner;
import com.zalralio.wifycab.R;
import com.github.silvestrpredko.dotprogressbar.DotProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PastRideActivity extends AppCompatActivity {

    ListView lv;
    DotProgressBar loader;
    TextView loaderText, filterView, totalIncomes;
    String mobile;
    CustomSpinner filter;
    /**
     * Spinner labels; their positions 0 to 5 are the indices filterlistPastRides switches on, so
     * their order must stay in step with those branches.
     */
    List<String> filterlist = new ArrayList<>();
    /**
     * Last spinner position, reread when a custom range completes so the range refilters under the
     * current choice.
     */
    int filterListIndex;
    DateRangeCalendarView rangeSelector;
    LinearLayout infoLL;
    RelativeLayout rangeSelectorRoot;
    Button rangeSelectorOk, rangeSelectorCancel;

    /**
     * Set only by onDateRangeSelected; the custom branch of filterlistPastRides calls getTime on
     * both, so that branch must not run before a full range has been picked.
     */
    Calendar startDate, endDate;

    /**
     * Every ride parsed from the server reply; each filter reads from it and returns a new list,
     * leaving this one as it is.
     */
    List<PastRideListModel> list = new ArrayList<>();

    /**
     * Created in getPastRidesUser, which onCreate calls, so cancelRequest and onDestroy see it
     * once the screen is built.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.past_ride_activity);

        lv = findViewById(R.id.past_ride_list_view);
        loader = findViewById(R.id.past_ride_loader);
        loaderText = findViewById(R.id.past_ride_loader_text);
        filter = findViewById(R.id.past_ride_list_filter);
        filterView = findViewById(R.id.past_ride_filter_view);
        totalIncomes = findViewById(R.id.past_ride_total_amount);
        infoLL = findViewById(R.id.past_ride_total_ll);
        rangeSelector = findViewById(R.id.past_ride_range_selector);
        rangeSelectorRoot = findViewById(R.id.past_ride_range_selector_root);
        rangeSelectorOk = findViewById(R.id.past_ride_range_selector_ok);
        rangeSelectorCancel = findViewById(R.id.past_ride_range_selector_cancel);

        // Cancel drops the picked range, closes the overlay and moves the spinner back to "Today",
        // which runs onItemSelected again and refilters to today's rides.
        rangeSelectorCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rangeSelector.resetAllSelectedViews();
                hideRangeSelector();
                filter.setSelection(0);
            }
        });

        // OK only closes the overlay, because onDateRangeSelected has already refiltered the list.
        rangeSelectorOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideRangeSelector();
            }
        });

        // hideRangeSelector fades the overlay out and sets it GONE after 500 ms, so the screen
        // opens without the calendar.
        hideRangeSelector();

        rangeSelector.setCalendarListener(new DateRangeCalendarView.CalendarListener() {
            @Override
            public void onFirstDateSelected(Calendar calendar) {
                // After the first tap only half a range exists, so OK is hidden until the second
                // date arrives.
                rangeSelectorOk.setVisibility(View.GONE);
            }

            @Override
            public void onDateRangeSelected(Calendar calendar, Calendar calendar1) {
                rangeSelectorOk.setVisibility(View.VISIBLE);
                startDate = calendar;
                endDate = calendar1;
                notifyListChange(filterlistPastRides(filterListIndex));
            }
        });

        // The filter label, the totals row and the amount all open the spinner's dropdown, so any
        // of them can change the window.
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter.performClick();
            }
        });

        infoLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter.performClick();
            }
        });

        totalIncomes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter.performClick();
            }
        });

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        filterlist.add("Today");
        filterlist.add("Yesterday");
        filterlist.add("Last 7 days");
        filterlist.add("Last 30 days");
        filterlist.add("Lifetime");
        filterlist.add("Custom");

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, filterlist);
        filter.setAdapter(adapter);
        filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The label is updated even while no rides are loaded; filtering then waits for
                // the reply, whose handler applies index 0 itself.
                filterListIndex = i;
                filterView.setText(filterlist.get(i));
                if(list.isEmpty()) return;
                // "Custom" opens the calendar instead of filtering at once, since startDate and
                // endDate may still be unset.
                if(i == 5) {
                    showRangeSelector();
                } else {
                    notifyListChange(filterlistPastRides(i));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The model comes from the current adapter, so position i indexes the filtered
                // rides, not the full list; passing it as an extra requires the model to be
                // Serializable or Parcelable.
                PastRideListModel model = ((PastRideListAdapter)lv.getAdapter()).getItem(i);
                Intent intent = new Intent(PastRideActivity.this, PastRideListItemActivity.class);
                intent.putExtra("model", model);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        mobile = getIntent().getStringExtra("mobile");
        // The request runs asynchronously and its reply comes back on the main thread, so showing
        // the loader right after is still seen before the reply.
        getPastRidesUser(mobile);
        showLoader("Getting past rides...");
    }

    /**
     * Each branch compares at day level: parsing "yyyy-MM-dd" gives local midnight, matched
     * against a midnight-truncated Calendar, and parse ignores any text after the date part. A
     * ride whose date fails to parse falls back to the boundary date, so it counts as a match in
     * every branch.
     */
    private List<PastRideListModel> filterlistPastRides(int i) {

        List<PastRideListModel> filtered = new ArrayList<>();

        for(int j = 0; j < list.size(); j++) {

            String modelDateStr = list.get(j).getDate();

            if(i == 0) {                                //TODAY

                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                Date todayDate = today.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date modelDate;
                try {
                    modelDate = sdf.parse(modelDateStr);
                } catch (ParseException e) {
                    modelDate = todayDate;
                }

                // Equality of two midnights means same calendar day.
                if(modelDate.equals(todayDate)) {
                    filtered.add(list.get(j));
                }

            }

            if(i == 1) {                                //YESTERDAY

                Calendar yesterday = Calendar.getInstance();
                yesterday.set(Calendar.HOUR_OF_DAY, 0);
                yesterday.set(Calendar.MINUTE, 0);
                yesterday.set(Calendar.SECOND, 0);
                yesterday.set(Calendar.MILLISECOND, 0);
                // Subtract the day after truncating, so the result is yesterday's midnight.
                yesterday.add(Calendar.DAY_OF_YEAR, -1);
                Date yesterdayDate = yesterday.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date modelDate;
                try {
                    modelDate = sdf.parse(modelDateStr);
                } catch (ParseException e) {
                    modelDate = yesterdayDate;
                }

                if(modelDate.equals(yesterdayDate)) {
                    filtered.add(list.get(j));
                }

            }

            if(i == 2) {                                //7 DAYS

                Calendar days = Calendar.getInstance();
                days.set(Calendar.HOUR_OF_DAY, 0);
                days.set(Calendar.MINUTE, 0);
                days.set(Calendar.SECOND, 0);
                days.set(Calendar.MILLISECOND, 0);
                days.add(Calendar.DAY_OF_YEAR, -7);
                Date beforeDays = days.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date modelDate;
                try {
                    modelDate = sdf.parse(modelDateStr);
                } catch (ParseException e) {
                    modelDate = beforeDays;
                }

                // The boundary is inclusive: with index 2, a ride exactly 7 days back is kept, and
                // one 8 days back is dropped.
                if(modelDate.after(beforeDays) || modelDate.equals(beforeDays)) {
                    filtered.add(list.get(j));
                }

            }

            if(i == 3) {                                //30 DAYS

                Calendar days = Calendar.getInstance();
                days.set(Calendar.HOUR_OF_DAY, 0);
                days.set(Calendar.MINUTE, 0);
                days.set(Calendar.SECOND, 0);
                days.set(Calendar.MILLISECOND, 0);
                days.add(Calendar.DAY_OF_YEAR, -30);
                Date beforeDays = days.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date modelDate;
                try {
                    modelDate = sdf.parse(modelDateStr);
                } catch (ParseException e) {
                    modelDate = beforeDays;
                }

                if(modelDate.after(beforeDays) || modelDate.equals(beforeDays)) {
                    filtered.add(list.get(j));
                }

            }

            if(i == 4) {                                //LIFE TIME

               filtered.add(list.get(j));

            }

            // Both ends are inclusive; the parse fallback uses the start date, which lies inside
            // the range because the picker gives start before end.
            if(i == 5) {                                //CUSTOM

                Date beforeDays = startDate.getTime();
                Date afterDays = endDate.getTime();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date modelDate;
                try {
                    modelDate = sdf.parse(modelDateStr);
                } catch (ParseException e) {
                    modelDate = beforeDays;
                }

                if((modelDate.after(beforeDays) || modelDate.equals(beforeDays)) &&
                        (modelDate.before(afterDays) || modelDate.equals(afterDays))) {
                    filtered.add(list.get(j));
                }

            }

        }

        // Labels the filter again on every filtering path, including the reply handler's default
        // pass.
        filterView.setVisibility(View.VISIBLE);
        filterView.setText(filterlist.get(i));

        return filtered;

    }

    private void notifyListChange(List<PastRideListModel> filtered) {
        // An empty result swaps the list for the "No rides." text instead of an empty list view.
        if (filtered.isEmpty()) {
            showEmptyRides();
            totalIncomes.setText("₹0.00");
        }
        else showNonEmptyRides();

        // Money strings that Float cannot parse are skipped instead of stopping the sum. The total
        // is "₹" plus the float's own text, e.g. 120.5 and 80 give "₹200.5", and an empty result
        // gives "₹0.0".
        float amount = (float) 0.0;
        for(int j = 0; j < filtered.size(); j++) {
            try {
                amount += Float.valueOf(filtered.get(j).getMoney());
            } catch(NumberFormatException e) {
                continue;
            }
        }
        String formattedAmount = "₹" + amount;
        totalIncomes.setText(formattedAmount);

        // A new adapter per call replaces whatever the list showed before.
        PastRideListAdapter adapter = new PastRideListAdapter(PastRideActivity.this, filtered);
        lv.setAdapter(adapter);
    }

    /**
     * The loader and its text replace the list while a fetch runs.
     */
    private void showLoader(String text) {
        loaderText.setText(text);
        loaderText.setVisibility(View.VISIBLE);
        loader.setVisibility(View.VISIBLE);
        lv.setVisibility(View.GONE);
    }

    private void hideLoader() {
        loaderText.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        lv.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the loader's text view as the empty message and hides the spinner animation.
     */
    private void showEmptyRides() {
        loaderText.setVisibility(View.VISIBLE);
        loader.setVisibility(View.GONE);
        lv.setVisibility(View.GONE);
        loaderText.setText("No rides.");
        totalIncomes.setText("Total : ₹0.00");
    }

    private void showNonEmptyRides() {
        loaderText.setVisibility(View.GONE);
        lv.setVisibility(View.VISIBLE);
    }

    /**
     * OK starts hidden for each opening, because onFirstDateSelected and onDateRangeSelected
     * control it.
     */
    private void showRangeSelector() {
        rangeSelectorOk.setVisibility(View.GONE);
        rangeSelectorRoot.setVisibility(View.VISIBLE);
        rangeSelectorRoot.setAlpha(0);
        // Fades in over 250 ms from fully transparent.
        rangeSelectorRoot.animate().alpha(1).setDuration(250).start();
    }

    private void hideRangeSelector() {
        rangeSelectorRoot.setAlpha(1);
        rangeSelectorRoot.animate().alpha(0).setDuration(100).start();
        // The 100 ms fade ends well before this 500 ms delay, so the overlay is made GONE and its
        // picked dates cleared only after it has vanished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rangeSelector.resetAllSelectedViews();
                rangeSelectorRoot.setVisibility(View.GONE);
            }
        }, 500);
    }

    private void cancelRequest() {
        if (requestQueue != null) {
            // The tag matches the one set on the request in getPastRidesUser, so only that fetch
            // is dropped.
            requestQueue.cancelAll("fetch_tag");
        }
    }

    private void handleVolleyErrors(VolleyError error) {
        // An error of none of the listed kinds leaves the message empty.
        String message = "";
        // In Volley NoConnectionError extends NetworkError, so it must be tested first or it would
        // report "Network Error!".
        if (error instanceof TimeoutError) message = "Connection Timed Out!";
        else if (error instanceof NoConnectionError) message = "No Internet Connection!";
        else if (error instanceof AuthFailureError) message = "Authentication Failure!";
        else if (error instanceof ServerError) message = "Server Error!";
        else if (error instanceof NetworkError) message = "Network Error!";
        else if (error instanceof ParseError) message = "Data Parsing Error!";
        showErrorMessage(message);
    }


    private void showErrorMessage(String message) {
        // The loader gives way to the reason, so a failed fetch does not look like one still
        // running.
        loader.setVisibility(View.GONE);
        // The text view stays visible from showLoader, so the message shows in the loader's place.
        loaderText.setText(message);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow goes through the same back handling, so it too closes an open
        // overlay first.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // While the calendar is open, back only hides it and keeps the screen.
        if (rangeSelectorRoot.getVisibility() == View.VISIBLE) hideRangeSelector();
        else {
            cancelRequest();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The queue's worker threads end with the screen.
        requestQueue.stop();
        super.onDestroy();
    }

    private void getPastRidesUser(final String mobile) {
        // A fresh queue is built for each fetch and kept in the field so later calls can cancel or
        // stop it.
        requestQueue = Volley.newRequestQueue(PastRideActivity.this);
        final String url = URLs.home + URLs.ride;
        // A form-encoded POST whose reply is read as a JSON array of ride objects.
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Logs the raw reply body at error level.
                        Log.e("past rides", "all past rides are " + s);
                        try {
                            final JSONArray rides = new JSONArray(s);
                            // An empty array goes straight to the "No rides." state; the loader is
                            // hidden by showEmptyRides.
                            if(rides.length() == 0) {
                                showEmptyRides();
                                return;
                            }

                            for(int i = 0; i < rides.length(); i++) {
                                final PastRideListModel model = new PastRideListModel();
                                final JSONObject ride = rides.getJSONObject(i);
                                // getString throws JSONException when a key is missing, which
                                // jumps to the catch below; models added before that stay in the
                                // list.
                                final String operator = ride.getString("Operator");
                                final String pick = ride.getString("Pick_Coors");
                                final String drop = ride.getString("Drop_Coors");

                                final String date = ride.getString("Accepted_Date");
                                final String time = ride.getString("Accepted_Time");

                                final String money = ride.getString("Gross_Amount");
                                final String rideCode = ride.getString("Ride_Code");

                                String driverStatus = ride.getString("isDriverAcceptStatus");
                                String customerStatus = ride.getString("isCustomerBookStatus");

                                model.setOperator(operator);
                                model.setPick_coors(pick);
                                model.setDrop_coors(drop);
                                model.setDate(date);
                                model.setTime(time);
                                model.setMoney(money);
                                model.setRide_code(rideCode);

                                // The driver status is checked first, so a ride with both statuses
                                // at "0" is recorded as cancelled by the driver.
                                if(driverStatus.equalsIgnoreCase("0")) {
                                    model.setIsCancelled("yes");
                                    model.setCancelledBy("driver");
                                } else if(customerStatus.equalsIgnoreCase("0")) {
                                    model.setIsCancelled("yes");
                                    model.setCancelledBy("customer");
                                } else {
                                    model.setIsCancelled("no");
                                    model.setCancelledBy("");
                                }

                                list.add(model);

                            }
                            hideLoader();
                            // After parsing, the "Today" window (index 0) is applied by default,
                            // matching the spinner's first label.
                            notifyListChange(filterlistPastRides(0));

                        } catch (JSONException e) {
                            // A reply that is not a valid array, or a ride missing a field, ends
                            // in the empty state instead of a half-drawn list.
                            hideLoader();
                            showEmptyRides();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleVolleyErrors(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "get_past_rides_rider");
                params.put("rider_mobile", mobile);
                return params;
            }
        };

        // The tag lets cancelRequest drop this request when the user backs out.
        req.setTag("fetch_tag");
        requestQueue.add(req);

    }
}
