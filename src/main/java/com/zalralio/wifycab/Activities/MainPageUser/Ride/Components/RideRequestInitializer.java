/*
 * Drives the ride-request panel on the main page. It binds its views from the hosting activity,
 * slides the panel in and out, shows the chosen vehicle and fare, and fills a promo spinner from a
 * list of maps. Promo choices and taps on the request button go to an OnRideRequestListener, which
 * must be set through setInterface before the button is tapped or setSpinnerData runs. The
 * spinner's item list is built by setSpinnerData and read back by the selection callback, which
 * maps spinner positions to promo codes. A later show cancels a pending delayed hide.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Ride.Components;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elyeproj.loaderviewlibrary.LoaderTextView;
import com.zalralio.wifycab.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RideRequestInitializer {

    /**
     * Promo type names. setSpinnerData and the selection callback compare them to each map's Type
     * without regard to case.
     */
    public static String app_invite = "APP INVITATION";
    public static String drop_location = "DROP LOCATION";
    public static String operational_place = "OPERATIONAL PLACE";
    public static String general = "GENERAL";
    RelativeLayout rideRequestLL;
    CircleImageView image;
    TextView car;
    LoaderTextView fare;
    Button rideRequest;
    Spinner promoSpinner;
    LinearLayout info_layout;
    /**
     * Receives button taps and the code of the chosen promo. It stays null until setInterface
     * runs.
     */
    OnRideRequestListener onRideRequestListener;
    /**
     * Built by setSpinnerData. It holds either every app-invite promo or, when there are none, the
     * drop-location, operational-place and general promos in that order.
     */
    List<PromoSpinnerItem> promoSpinnerItems;
    /**
     * Holds the delayed hide, so that a show made before it runs drops it.
     */
    Handler handler = new Handler();

    Context context;

    /**
     * The context must be an Activity whose layout already holds the panel views, because
     * initialize casts it and looks them up at once.
     */
    public RideRequestInitializer(Context context) {
        this.context = context;
        initialize();
    }

    public void setInterface(OnRideRequestListener onRideRequestListener) {
        this.onRideRequestListener = onRideRequestListener;
    }

    private void initialize() {
        rideRequestLL = getActivity().findViewById(R.id.main_page_ride_request_ll);
        info_layout = getActivity().findViewById(R.id.b_request_info);
        image = getActivity().findViewById(R.id.b_request_vehicle_image);
        car =  getActivity().findViewById(R.id.b_request_ride_car);
        fare =  getActivity().findViewById(R.id.b_request_ride_fare);
        rideRequest = getActivity().findViewById(R.id.b_request_ride_button);
        promoSpinner = getActivity().findViewById(R.id.main_page_ride_request_spinner);
        promoSpinner.setVisibility(View.GONE);
        rideRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRideRequestListener.onRideRequestClick();
            }
        });
        // Measuring with an unspecified size stores the panel's natural height in
        // getMeasuredHeight. hideRideRequestInitializer uses that height as its slide distance.
        rideRequestLL.measure(0,0);
        rideRequestLL.setVisibility(View.GONE);

        promoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Puts the fare back into its loading placeholder until setRideFare supplies a new
                // value.
                fare.resetLoader();
                if (i == 0 && !(promoSpinnerItems.get(0).getType().equalsIgnoreCase(app_invite))) {
                    onRideRequestListener.onPromoItemSelected("");
                }
                else {
                    if (i == promoSpinnerItems.size()) {
                        onRideRequestListener.onPromoItemSelected(promoSpinnerItems.get(i-1).getCode());
                    } else {
                        if (promoSpinnerItems.get(i).getType().equalsIgnoreCase(app_invite)) {
                            onRideRequestListener.onPromoItemSelected(promoSpinnerItems.get(i).getCode());
                        } else {
                            onRideRequestListener.onPromoItemSelected(promoSpinnerItems.get(i-1).getCode());
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



    }

    /**
     * Any Context that is not an Activity fails this cast with a ClassCastException.
     */
    private Activity getActivity() {
        return (Activity) context;
    }

    /**
     * Slides the panel down by its measured height over 500 ms on an accelerating curve, then
     * hides the panel and the spinner.
     */
    public void hideRideRequestInitializer() {
        rideRequestLL.animate().translationY(rideRequestLL.getMeasuredHeight()).setDuration(500).setInterpolator(new AccelerateInterpolator()).start();
        // The delay matches the 500 ms slide, so the views are hidden only after the animation
        // ends. The handler was bound to the main thread's looper at construction.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                promoSpinner.setVisibility(View.GONE);
                rideRequestLL.setVisibility(View.GONE);
            }
        },500);
    }

    /**
     * Cancels any pending hide first, so a hide followed quickly by a show does not blank the
     * panel after it reappears. It then makes the panel visible, slides it back to its resting
     * place and fades it in from transparent over 500 ms. Last, it sets the vehicle name and icon
     * and puts the fare into its loading state until setRideFare runs.
     */
    public void showRideRequestInitializer(String vehicle_type) {
        handler.removeCallbacksAndMessages(null);
        rideRequestLL.setVisibility(View.VISIBLE);
        info_layout.setVisibility(View.VISIBLE);
        rideRequestLL.animate().translationY(0).setDuration(500).start();
        rideRequestLL.setAlpha(0);
        rideRequestLL.animate().alpha(1).setDuration(500).start();
        setVehicle(vehicle_type);
        fare.resetLoader();
    }

    /**
     * Parses the fare as a float and shows it with a leading space, the rupee sign and two
     * decimals, so "120.5" becomes " ₹120.50". Text that is not a number throws
     * NumberFormatException.
     */
    public void setRideFare(String fare) {
        float fare_f = Float.parseFloat(fare);
        this.fare.setText(String.format(" \u20b9%.02f", fare_f));
    }

    /**
     * A change to position 0 goes through the same selection callback, which for a list without
     * invite items sends an empty code.
     */
    public void resetSpinner() {
        promoSpinner.setSelection(0);
    }

    /**
     * Matches the type without regard to case, and PICKUP uses the MUV icon. An unknown type still
     * sets the name but keeps whatever icon was shown before.
     */
    private void setVehicle(String vehicle) {
        car.setText(vehicle);
        if (vehicle.equalsIgnoreCase("MINI")) {
            image.setImageResource(R.drawable.ic_mini_icon);
        } else if (vehicle.equalsIgnoreCase("MICRO")) {
            image.setImageResource(R.drawable.ic_micro_icon);
        } else if (vehicle.equalsIgnoreCase("SEDAN")) {
            image.setImageResource(R.drawable.ic_sedan_icon);
        } else if (vehicle.equalsIgnoreCase("SUV")) {
            image.setImageResource(R.drawable.ic_suv_icon);
        } else if (vehicle.equalsIgnoreCase("PICKUP")) {
            image.setImageResource(R.drawable.ic_muv_icon);
        } else if (vehicle.equalsIgnoreCase("AMB")) {
            image.setImageResource(R.drawable.ic_amb_icon);
        }
    }

    /**
     * Sorts each map into one of four lists by its Type. Each item's title, details and info text
     * come from Amount, from Basis (Percentage, or else a flat rupee amount), from
     * Apply_Times_remain and, for drop-location promos, from Location. Every map must carry each
     * key read here, since toString on a missing one fails. Maps with any other Type are skipped.
     */
    public void setSpinnerData(List<Map<String,Object>> dataList) {

        List<PromoSpinnerItem> promoSpinnerAppItems = new ArrayList<>();
        List<PromoSpinnerItem> promoSpinnerDropItems = new ArrayList<>();
        List<PromoSpinnerItem> promoSpinnerOpItems = new ArrayList<>();
        List<PromoSpinnerItem> promoSpinnerGeneralItems = new ArrayList<>();

        for (int i = 0; i < dataList.size(); i++) {

            Map<String,Object> data = dataList.get(i);
            String type = data.get("Type").toString();
            String basis = data.get("Basis").toString();
            String amount = data.get("Amount").toString();
            String min_ride = data.get("Minimum_Ride_Price").toString();
            String apply_time_remain = data.get("Apply_Times_remain").toString();
            String code = data.get("Code").toString();

            boolean isPercentage = data.get("Basis").toString().equalsIgnoreCase("Percentage");

            if (type.equalsIgnoreCase(app_invite)) {
                PromoSpinnerItem promoSpinnerItem = new PromoSpinnerItem();
                promoSpinnerItem.setTitle("Invitation discount");
                if (isPercentage) {
                    promoSpinnerItem.setDetails("Enjoy your first ride at " + amount + "% discount ");
                } else {
                    promoSpinnerItem.setDetails("Enjoy your first ride at flat Rs. " + amount + " discount");
                }
                promoSpinnerItem.setInfo("Applicable for " + apply_time_remain + " times");
                promoSpinnerItem.setCode(code);
                promoSpinnerItem.setType(type);
                promoSpinnerAppItems.add(promoSpinnerItem);
            } else if (type.equalsIgnoreCase(drop_location)) {
                PromoSpinnerItem promoSpinnerItem = new PromoSpinnerItem();
                promoSpinnerItem.setTitle("Discount on " + data.get("Location").toString());
                if (isPercentage) {
                    promoSpinnerItem.setDetails("Drop at " + data.get("Location").toString() + " and get " + amount + "% discount ");
                } else {
                    promoSpinnerItem.setDetails("Drop at " + data.get("Location").toString() + " and get Rs. " + amount + " discount ");
                }
                promoSpinnerItem.setInfo("Applicable for " + apply_time_remain + " times");
                promoSpinnerItem.setCode(code);
                promoSpinnerItem.setType(type);
                promoSpinnerDropItems.add(promoSpinnerItem);
            } else if (type.equalsIgnoreCase(operational_place)) {
                PromoSpinnerItem promoSpinnerItem = new PromoSpinnerItem();
                promoSpinnerItem.setTitle("Free rides!");
                if (isPercentage) {
                    promoSpinnerItem.setDetails("Get " + amount + "% discount on your ride");
                } else {
                    promoSpinnerItem.setDetails("Get Rs. " + amount + " discount on your ride");
                }
                promoSpinnerItem.setInfo("Applicable for " + apply_time_remain + " times");
                promoSpinnerItem.setCode(code);
                promoSpinnerItem.setType(type);
                promoSpinnerOpItems.add(promoSpinnerItem);
            } else if (type.equalsIgnoreCase(general)) {
                PromoSpinnerItem promoSpinnerItem = new PromoSpinnerItem();
                promoSpinnerItem.setTitle("Free rides!");
                if (isPercentage) {
                    promoSpinnerItem.setDetails("Get " + amount + "% discount on your ride");
                } else {
                    promoSpinnerItem.setDetails("Get Rs. " + amount + " discount on your ride");
                }
                promoSpinnerItem.setInfo("Applicable for " + apply_time_remain + " times");
                promoSpinnerItem.setCode(code);
                promoSpinnerItem.setType(type);
                promoSpinnerGeneralItems.add(promoSpinnerItem);
            }
        }

        // Invite promos take priority: when at least one exists, only invite promos are offered.
        // Otherwise the other three groups are joined in a fixed order.
        promoSpinnerItems = new ArrayList<>();

        if (promoSpinnerAppItems.isEmpty()) {
            promoSpinnerItems.addAll(promoSpinnerDropItems);
            promoSpinnerItems.addAll(promoSpinnerOpItems);
            promoSpinnerItems.addAll(promoSpinnerGeneralItems);

        } else {
            promoSpinnerItems.addAll(promoSpinnerAppItems);
        }

        // With no promos, the listener is told at once that no code applies and the spinner stays
        // hidden. Otherwise a new adapter replaces any earlier one.
        if (promoSpinnerItems.isEmpty()) {
            onRideRequestListener.onPromoItemSelected("");
            promoSpinner.setVisibility(View.GONE);
        } else {
            promoSpinner.setVisibility(View.VISIBLE);
            PromoSpinnerAdapter promoSpinnerAdapter = new PromoSpinnerAdapter(context,promoSpinnerItems);
            promoSpinner.setAdapter(promoSpinnerAdapter);

        }

    }

    /**
     * onPromoItemSelected receives an empty string when no promo applies.
     */
    public interface OnRideRequestListener {
        void onRideRequestClick();
        void onPromoItemSelected(String code);
    }
}
