/*
 * Drives a horizontal strip of six vehicle-category tiles. It shows or hides each tile according
 * to which categories appear in a map of online drivers, fills each shown tile with a travel-time
 * estimate from the nearest driver to the pickup point, and keeps at most one tile selected. A
 * selected tile is scaled to full size with its normal image colours and black text, while
 * unselected tiles shrink to 0.6 with an inverted image and white text. Every selection change
 * first runs clearSelection, which reports an empty name to the VehiclesSelectInterface before any
 * new name. setVehiclesSelectInterface must be called before any other method, because it both
 * stores the listener and looks up every view; when the driver map is empty, a separate
 * no-vehicles layout replaces the strip and the NoServiceListener is told.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Ride.Components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralio.wifycab.Backend.DataModels.DriverOnlineModel;
import com.zalralio.wifycab.Backend.StaticVariables;
import com.zalralio.wifycab.Backend.Utilities.CustomHorizontalScrollView;
import com.zalralio.wifycab.R;
import com.github.silvestrpredko.dotprogressbar.DotProgressBar;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.podcopic.animationlib.library.AnimationType;
import com.podcopic.animationlib.library.StartSmartAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for all six tiles itself and tells them apart by reference in onClick.
 */
public class VehiclesInitializer implements View.OnClickListener {

    /**
     * Must be an Activity whose layout holds the vehicles scroll view; getActivity casts it
     * without a check, so any other Context type throws ClassCastException in initializeViews.
     */
    Context context;
    CustomHorizontalScrollView mScrollView;

    /**
     * Selection flags. At most one is true, because every select method calls clearSelection,
     * which resets all six, before setting its own. A flag is also cleared when its tile is
     * hidden.
     */
    boolean isMiniSelected, isMicroSelected, isSedanSelected, isPickupSelected, isSuvSelected, isAmbSelected;

    /**
     * Tiles taken by position from mMainLinearView, children 0 to 5 in the order mini, micro,
     * sedan, pickup, SUV, ambulance; reordering the layout changes which category each tile
     * reports.
     */
    RelativeLayout mMiniLL, mMicroLL, mSedanLL, mPickupLL, mSuvLL, mAmbLL;
    LinearLayout mNoVehiclesLayout, mMainLinearView;

    /**
     * Tile images whose colour filter is cleared on selection and set to the inverting NEGATIVE
     * filter on deselection.
     */
    ImageView miniImg, microImg, sedanImg, pickupImg, suvImg, ambImg;

    public VehiclesInitializer(Context context) {
        this.context = context;
    }

    /**
     * Stores the listener before looking up views, because initializeViews ends in clearSelection,
     * which calls the listener at once; until this runs, every view field is null.
     */
    public void setVehiclesSelectInterface(VehiclesSelectInterface vehiclesSelectInterface) {
        this.vehiclesSelectInterface = vehiclesSelectInterface;
        initializeViews();
    }

    private void initializeViews() {
        // The activity's content must already include these views, or the following lookups throw
        // NullPointerException.
        mScrollView = getActivity().findViewById(R.id.main_page_vehicles_scroll);
        mMainLinearView = mScrollView.findViewById(R.id.main_page_vehicles_ll);
        mNoVehiclesLayout = mScrollView.findViewById(R.id.main_page_vehicles_no_vehicles_ll);

        // A child at these positions that is not a RelativeLayout throws ClassCastException, and
        // getChildAt returns null when there are fewer than six children.
        mMiniLL = (RelativeLayout) mMainLinearView.getChildAt(0);
        mMicroLL = (RelativeLayout) mMainLinearView.getChildAt(1);
        mSedanLL = (RelativeLayout) mMainLinearView.getChildAt(2);
        mPickupLL = (RelativeLayout) mMainLinearView.getChildAt(3);
        mSuvLL = (RelativeLayout) mMainLinearView.getChildAt(4);
        mAmbLL = (RelativeLayout) mMainLinearView.getChildAt(5);

        miniImg = mMiniLL.findViewById(R.id.car_mini);
        microImg = mMicroLL.findViewById(R.id.car_micro);
        sedanImg = mSedanLL.findViewById(R.id.car_sedan);
        pickupImg = mPickupLL.findViewById(R.id.car_muv);
        suvImg = mSuvLL.findViewById(R.id.car_suv);
        ambImg = mAmbLL.findViewById(R.id.car_amb);

        mMiniLL.setOnClickListener(this);
        mMicroLL.setOnClickListener(this);
        mSedanLL.setOnClickListener(this);
        mPickupLL.setOnClickListener(this);
        mSuvLL.setOnClickListener(this);
        mAmbLL.setOnClickListener(this);


        // All tiles start hidden until updateVehicles reports which categories have drivers.
        activateMini(false);
        activateMicro(false);
        activateSedan(false);
        activatePickup(false);
        activateSuv(false);
        activateAmb(false);

        // Shrinks and inverts every tile still above scale 0.6, so all of them have the unselected
        // look before the first update.
        clearSelection();
    }

    /**
     * Showing a tile leaves its flag, scale and colours as they were. Hiding it clears its flag
     * but calls no listener and keeps its scale, so a tile hidden while selected stays at scale 1
     * until the next clearSelection shrinks it. The five activate methods below behave the same
     * way.
     */
    public void activateMini(boolean activate) {
        if (activate) {
            mMiniLL.setVisibility(View.VISIBLE);
        } else {
            isMiniSelected = false;
            mMiniLL.setVisibility(View.GONE);
        }
    }


    public void activateMicro(boolean activate) {
        if (activate) {
            mMicroLL.setVisibility(View.VISIBLE);
        } else {
            isMicroSelected = false;
            mMicroLL.setVisibility(View.GONE);
        }
    }

    public void activateSedan(boolean activate) {
        if (activate) {
            mSedanLL.setVisibility(View.VISIBLE);
        } else {
            isSedanSelected = false;
            mSedanLL.setVisibility(View.GONE);
        }
    }

    public void activatePickup(boolean activate) {
        if (activate) {
            mPickupLL.setVisibility(View.VISIBLE);
        } else {
            isPickupSelected = false;
            mPickupLL.setVisibility(View.GONE);
        }
    }

    public void activateSuv(boolean activate) {
        if (activate) {
            mSuvLL.setVisibility(View.VISIBLE);
        } else {
            isSuvSelected = false;
            mSuvLL.setVisibility(View.GONE);
        }
    }

    public void activateAmb(boolean activate) {
        if (activate) {
            mAmbLL.setVisibility(View.VISIBLE);
        } else {
            isAmbSelected = false;
            mAmbLL.setVisibility(View.GONE);
        }
    }

    private Activity getActivity() {
        return (Activity) this.context;
    }

    @Override
    public void onClick(View view) {
        // Compares by reference against the six tiles; any other view is ignored.
        if (view == mMiniLL)
            selectMini();
        else if (view == mMicroLL)
            selectMicro();
        else if (view == mSedanLL)
            selectSedan();
        else if (view == mPickupLL)
            selectPickup();
        else if (view == mSuvLL)
            selectSuv();
        else if (view == mAmbLL)
            selectAmbulance();
    }

    /**
     * Matches names case-insensitively, so "sedan" selects the sedan tile. An unknown name does
     * nothing and a null name throws NullPointerException. Naming the tile that is already
     * selected deselects it, as a second tap would.
     */
    public void selectVehicle(String vehicleName) {
        if (vehicleName.equalsIgnoreCase("MINI"))
            selectMini();
        if (vehicleName.equalsIgnoreCase("MICRO"))
            selectMicro();
        if (vehicleName.equalsIgnoreCase("SEDAN"))
            selectSedan();
        if (vehicleName.equalsIgnoreCase("PICKUP"))
            selectPickup();
        if (vehicleName.equalsIgnoreCase("SUV"))
            selectSuv();
        if (vehicleName.equalsIgnoreCase("AMB"))
            selectAmbulance();
    }

    /**
     * Resets the selection without calling onVehicleDeselect; the listener sees only
     * onVehicleSelect with an empty string.
     */
    public void clearVehicleSelection() {
        clearSelection();
    }

    /**
     * Toggles the mini tile. A second tap clears it, and the listener gets onVehicleSelect("") and
     * then onVehicleDeselect. Otherwise the listener gets onVehicleSelect("") from clearSelection,
     * followed by onVehicleSelect("MINI"). The other five select methods follow the same pattern
     * with their own views and names.
     */
    private void selectMini() {
        if (isMiniSelected) {
            clearSelection();
            vehiclesSelectInterface.onVehicleDeselect();
        } else {
            clearSelection();

            // Must come after clearSelection. A new ViewPropertyAnimator on scaleX and scaleY
            // replaces one that is still running, so a tile caught mid-shrink grows back instead
            // of ending at 0.6.
            mMiniLL.animate().scaleX(1f).scaleY(1f).setDuration(350).setInterpolator(new OvershootInterpolator()).start();
            // Removes the NEGATIVE filter so the image shows in its normal colours.
            miniImg.clearColorFilter();
            TextView timeStamp = mMiniLL.findViewById(R.id.mini_time);
            TextView price = mMiniLL.findViewById(R.id.mini_header);
            timeStamp.setTextColor(Color.BLACK);
            price.setTextColor(Color.BLACK);

            isMiniSelected = true;
            vehiclesSelectInterface.onVehicleSelect("MINI");
        }
    }

    private void selectMicro() {
        if (isMicroSelected) {
            clearSelection();
            vehiclesSelectInterface.onVehicleDeselect();
        } else {
            clearSelection();
            mMicroLL.animate().scaleX(1f).scaleY(1f).setDuration(350).setInterpolator(new OvershootInterpolator()).start();
            microImg.clearColorFilter();
            TextView timeStamp = mMicroLL.findViewById(R.id.micro_time);
            TextView price = mMicroLL.findViewById(R.id.micro_header);
            timeStamp.setTextColor(Color.BLACK);
            price.setTextColor(Color.BLACK);

            isMicroSelected = true;
            vehiclesSelectInterface.onVehicleSelect("MICRO");
        }
    }

    private void selectSedan() {
        if (isSedanSelected) {
            clearSelection();
            vehiclesSelectInterface.onVehicleDeselect();
        } else {
            clearSelection();
            mSedanLL.animate().scaleX(1f).scaleY(1f).setDuration(350).setInterpolator(new OvershootInterpolator()).start();
            sedanImg.clearColorFilter();
            TextView timeStamp = mSedanLL.findViewById(R.id.sedan_time);
            TextView price = mSedanLL.findViewById(R.id.sedan_header);
            timeStamp.setTextColor(Color.BLACK);
            price.setTextColor(Color.BLACK);

            isSedanSelected = true;
            vehiclesSelectInterface.onVehicleSelect("SEDAN");
        }
    }

    private void selectPickup() {
        if (isPickupSelected) {
            clearSelection();
            vehiclesSelectInterface.onVehicleDeselect();
        } else {
            clearSelection();
            mPickupLL.animate().scaleX(1f).scaleY(1f).setDuration(350).setInterpolator(new OvershootInterpolator()).start();
            pickupImg.clearColorFilter();
            TextView timeStamp = mPickupLL.findViewById(R.id.muv_time);
            TextView price = mPickupLL.findViewById(R.id.muv_header);
            timeStamp.setTextColor(Color.BLACK);
            price.setTextColor(Color.BLACK);

            isPickupSelected = true;
            vehiclesSelectInterface.onVehicleSelect("PICKUP");
        }
    }

    private void selectSuv() {
        if (isSuvSelected) {
            clearSelection();
            vehiclesSelectInterface.onVehicleDeselect();
        } else {
            clearSelection();
            mSuvLL.animate().scaleX(1f).scaleY(1f).setDuration(350).setInterpolator(new OvershootInterpolator()).start();
            suvImg.clearColorFilter();
            TextView timeStamp = mSuvLL.findViewById(R.id.suv_time);
            TextView price = mSuvLL.findViewById(R.id.suv_header);
            timeStamp.setTextColor(Color.BLACK);
            price.setTextColor(Color.BLACK);

            isSuvSelected = true;
            vehiclesSelectInterface.onVehicleSelect("SUV");
        }
    }

    private void selectAmbulance() {
        if (isAmbSelected) {
            clearSelection();
            vehiclesSelectInterface.onVehicleDeselect();
        } else {
            clearSelection();
            mAmbLL.animate().scaleX(1f).scaleY(1f).setDuration(350).setInterpolator(new OvershootInterpolator()).start();
            ambImg.clearColorFilter();
            TextView timeStamp = mAmbLL.findViewById(R.id.ambulance_time);
            TextView price = mAmbLL.findViewById(R.id.ambulance_header);
            timeStamp.setTextColor(Color.BLACK);
            price.setTextColor(Color.BLACK);

            isAmbSelected = true;
            vehiclesSelectInterface.onVehicleSelect("AMB");
        }
    }

    /**
     * Sends an empty name to the listener before anything else, so the listener always sees ""
     * ahead of each new name. Flags are reset for all six tiles, hidden ones included.
     */
    private void clearSelection() {
        vehiclesSelectInterface.onVehicleSelect("");
        isMiniSelected = false;
        isMicroSelected = false;
        isSedanSelected = false;
        isPickupSelected = false;
        isSuvSelected = false;
        isAmbSelected = false;

        // Scale serves as the selection marker here. Only tiles above 0.6 (a selected tile, or one
        // still growing) are shrunk and restyled, so a tile already at 0.6 is not animated again
        // and keeps its filter and white text. getScaleX reads the current value, including one
        // partway through an animation.
        if (mMiniLL.getScaleX() > 0.6) {
            mMiniLL.animate().scaleX(0.6f).scaleY(0.6f).setDuration(400).setInterpolator(new DecelerateInterpolator()).start();
            miniImg.clearColorFilter();
            miniImg.setColorFilter(new ColorMatrixColorFilter(NEGATIVE));
            TextView timeStamp = mMiniLL.findViewById(R.id.mini_time);
            TextView price = mMiniLL.findViewById(R.id.mini_header);
            timeStamp.setTextColor(Color.WHITE);
            price.setTextColor(Color.WHITE);
        }
        if (mMicroLL.getScaleX() > 0.6) {
            mMicroLL.animate().scaleX(0.6f).scaleY(0.6f).setDuration(400).setInterpolator(new DecelerateInterpolator()).start();
            microImg.clearColorFilter();
            microImg.setColorFilter(new ColorMatrixColorFilter(NEGATIVE));
            TextView timeStamp = mMicroLL.findViewById(R.id.micro_time);
            TextView price = mMicroLL.findViewById(R.id.micro_header);
            timeStamp.setTextColor(Color.WHITE);
            price.setTextColor(Color.WHITE);
        }
        if (mSedanLL.getScaleX() > 0.6) {
            mSedanLL.animate().scaleX(0.6f).scaleY(0.6f).setDuration(400).setInterpolator(new DecelerateInterpolator()).start();
            sedanImg.clearColorFilter();
            sedanImg.setColorFilter(new ColorMatrixColorFilter(NEGATIVE));
            TextView timeStamp = mSedanLL.findViewById(R.id.sedan_time);
            TextView price = mSedanLL.findViewById(R.id.sedan_header);
            timeStamp.setTextColor(Color.WHITE);
            price.setTextColor(Color.WHITE);
        }
        if (mPickupLL.getScaleX() > 0.6) {
            mPickupLL.animate().scaleX(0.6f).scaleY(0.6f).setDuration(400).setInterpolator(new DecelerateInterpolator()).start();
            pickupImg.clearColorFilter();
            pickupImg.setColorFilter(new ColorMatrixColorFilter(NEGATIVE));
            TextView timeStamp = mPickupLL.findViewById(R.id.muv_time);
            TextView price = mPickupLL.findViewById(R.id.muv_header);
            timeStamp.setTextColor(Color.WHITE);
            price.setTextColor(Color.WHITE);
        }
        if (mSuvLL.getScaleX() > 0.6) {
            mSuvLL.animate().scaleX(0.6f).scaleY(0.6f).setDuration(400).setInterpolator(new DecelerateInterpolator()).start();
            suvImg.clearColorFilter();
            suvImg.setColorFilter(new ColorMatrixColorFilter(NEGATIVE));
            TextView timeStamp = mSuvLL.findViewById(R.id.suv_time);
            TextView price = mSuvLL.findViewById(R.id.suv_header);
            timeStamp.setTextColor(Color.WHITE);
            price.setTextColor(Color.WHITE);
        }
        if (mAmbLL.getScaleX() > 0.6) {
            mAmbLL.animate().scaleX(0.6f).scaleY(0.6f).setDuration(400).setInterpolator(new DecelerateInterpolator()).start();
            ambImg.clearColorFilter();
            ambImg.setColorFilter(new ColorMatrixColorFilter(NEGATIVE));
            TextView timeStamp = mAmbLL.findViewById(R.id.ambulance_time);
            TextView price = mAmbLL.findViewById(R.id.ambulance_header);
            timeStamp.setTextColor(Color.WHITE);
            price.setTextColor(Color.WHITE);
        }

    }

    /**
     * Plays the library's ShakeBand animation on the whole scroll view; it changes no selection or
     * visibility state.
     */
    public void animateNotSelectedVehicle() {
        StartSmartAnimation.startAnimation(mScrollView, AnimationType.ShakeBand, 350, 50, false);
    }

    /**
     * Shows a tile only when its exact upper-case key is in the map. A key "SEDAN" with any list,
     * even an empty one, shows the sedan tile, while "sedan" leaves it hidden. The map and the
     * listener must be non-null.
     */
    public void updateVehicles(Map<String, List<DriverOnlineModel>> map, NoServiceListener listener) {
        if (map.keySet().contains("MINI")) {
            activateMini(true);
        } else {
            activateMini(false);
        }
        if (map.keySet().contains("MICRO")) {
            activateMicro(true);
        } else {
            activateMicro(false);
        }
        if (map.keySet().contains("SEDAN")) {
            activateSedan(true);
        } else {
            activateSedan(false);
        }
        if (map.keySet().contains("PICKUP")) {
            activatePickup(true);
        } else {
            activatePickup(false);
        }
        if (map.keySet().contains("SUV")) {
            activateSuv(true);
        } else {
            activateSuv(false);
        }
        if (map.keySet().contains("AMB")) {
            activateAmb(true);
        } else {
            activateAmb(false);
        }
        // Runs after the visibility pass because updateTime fills only visible tiles.
        updateTime(map);

        // Decided by map size, not by the number of tiles shown. A map holding only one entry
        // "BIKE" has size 1, so the strip stays up with every tile hidden and onNoServiceFalse is
        // called.
        if (map.size() == 0) {
            activateNoService();
            listener.onNoServiceTrue();
        } else {
            deactivateNoService();
            listener.onNoServiceFalse();
        }
    }

    /**
     * Replaces the tile strip with the no-vehicles layout; tile visibility and selection flags are
     * left unchanged.
     */
    public void activateNoService() {
        // Alpha is reset because deactivateNoService fades this layout to 0; a fade still running
        // is stopped first.
        mNoVehiclesLayout.animate().cancel();
        mNoVehiclesLayout.setAlpha(1f);
        mNoVehiclesLayout.setVisibility(View.VISIBLE);
        mMainLinearView.setVisibility(View.GONE);
    }

    /**
     * Shows the strip at once and fades the no-vehicles layout out over 500 ms. Both alphas are
     * forced to 1 first, so the fade always starts from opaque and the strip is never left
     * transparent.
     */
    public void deactivateNoService() {
        mNoVehiclesLayout.setAlpha(1f);
        mMainLinearView.setAlpha(1f);
        mNoVehiclesLayout.animate().alpha(0f).setDuration(500).start();
        mMainLinearView.animate().alpha(1f).setDuration(500).start();

        mMainLinearView.setVisibility(View.VISIBLE);

        // Hides the layout once the 500 ms fade ends, so it no longer takes space, unless
        // activateNoService has shown it again meanwhile. Handler() binds to the calling thread's
        // Looper, so this must be called on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mMainLinearView.getVisibility() == View.VISIBLE)
                    mNoVehiclesLayout.setVisibility(View.GONE);
            }
        }, 500);
    }

    /**
     * Groups driver positions by category, matching keys case-insensitively and skipping unknown
     * keys, then writes an estimate into each visible tile; hidden tiles keep their old text and
     * progress bar. Every list in the map must be non-null, since drivers.size() is called on each
     * one.
     */
    private void updateTime(Map<String, List<DriverOnlineModel>> map) {
        List<LatLng> mini = new ArrayList<>();
        List<LatLng> micro = new ArrayList<>();
        List<LatLng> sedan = new ArrayList<>();
        List<LatLng> pickup = new ArrayList<>();
        List<LatLng> suv = new ArrayList<>();
        List<LatLng> amb = new ArrayList<>();

        for (Map.Entry entry : map.entrySet()) {
            List<DriverOnlineModel> drivers = (List<DriverOnlineModel>) entry.getValue();
            for (int i = 0; i < drivers.size(); i++) {
                if (entry.getKey().toString().equalsIgnoreCase("MINI")) {
                    mini.add(new LatLng(drivers.get(i).getLatitude(), drivers.get(i).getLongitude()));
                } else if (entry.getKey().toString().equalsIgnoreCase("MICRO")) {
                    micro.add(new LatLng(drivers.get(i).getLatitude(), drivers.get(i).getLongitude()));
                } else if (entry.getKey().toString().equalsIgnoreCase("SEDAN")) {
                    sedan.add(new LatLng(drivers.get(i).getLatitude(), drivers.get(i).getLongitude()));
                } else if (entry.getKey().toString().equalsIgnoreCase("PICKUP")) {
                    pickup.add(new LatLng(drivers.get(i).getLatitude(), drivers.get(i).getLongitude()));
                } else if (entry.getKey().toString().equalsIgnoreCase("SUV")) {
                    suv.add(new LatLng(drivers.get(i).getLatitude(), drivers.get(i).getLongitude()));
                } else if (entry.getKey().toString().equalsIgnoreCase("AMB")) {
                    amb.add(new LatLng(drivers.get(i).getLatitude(), drivers.get(i).getLongitude()));
                }
            }
        }
        // Swaps the loading dots for the time text when data first arrives; later calls set the
        // same visibilities again.
        if (mMiniLL.getVisibility() == View.VISIBLE) {
            TextView timeText = mMiniLL.findViewById(R.id.mini_time);
            DotProgressBar progressBar = mMiniLL.findViewById(R.id.dot_progress_bar_mini);
            progressBar.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(getShortestTimeText(mini));
        }
        if (mMicroLL.getVisibility() == View.VISIBLE) {
            TextView timeText = mMicroLL.findViewById(R.id.micro_time);
            DotProgressBar progressBar = mMicroLL.findViewById(R.id.dot_progress_bar_micro);
            progressBar.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(getShortestTimeText(micro));
        }
        if (mSedanLL.getVisibility() == View.VISIBLE) {
            TextView timeText = mSedanLL.findViewById(R.id.sedan_time);
            DotProgressBar progressBar = mSedanLL.findViewById(R.id.dot_progress_bar_sedan);
            progressBar.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(getShortestTimeText(sedan));
        }
        if (mPickupLL.getVisibility() == View.VISIBLE) {
            TextView timeText = mPickupLL.findViewById(R.id.muv_time);
            DotProgressBar progressBar = mPickupLL.findViewById(R.id.dot_progress_bar_muv);
            progressBar.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(getShortestTimeText(pickup));
        }
        if (mSuvLL.getVisibility() == View.VISIBLE) {
            TextView timeText = mSuvLL.findViewById(R.id.suv_time);
            DotProgressBar progressBar = mSuvLL.findViewById(R.id.dot_progress_bar_suv);
            progressBar.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(getShortestTimeText(suv));
        }
        if (mAmbLL.getVisibility() == View.VISIBLE) {
            TextView timeText = mAmbLL.findViewById(R.id.ambulance_time);
            DotProgressBar progressBar = mAmbLL.findViewById(R.id.dot_progress_bar_amb);
            progressBar.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(getShortestTimeText(amb));
        }
    }

    // Estimates the travel time from the nearest driver to the pickup point at 30 km/h.
    private String getShortestTimeText(List<LatLng> latLngs) {

        // Starts above any real distance, so the first measured distance replaces it. With an
        // empty list it stays at Float.MAX_VALUE, and the code below returns "2147483647 hr
        // 2147483647 min", because casting the huge float hours to int clamps to
        // Integer.MAX_VALUE.
        double distance = Float.MAX_VALUE;

        if (latLngs.size() != 0) {
            List<Double> distances = new ArrayList<>();

            for (int i = 0; i < latLngs.size(); i++) {
                // Great-circle distance in metres from each driver to the pickup point stored in
                // StaticVariables, which is read at call time.
                distances.add(SphericalUtil.computeDistanceBetween(latLngs.get(i),
                        new LatLng(StaticVariables.PICK_LAT, StaticVariables.PICK_LONG)));
            }
            for (int i = 0; i < distances.size(); i++) {
                if (distance > distances.get(i)) {
                    distance = distances.get(i);
                }
            }
        }

        // Converts the nearest distance to hours at 30 km/h and truncates each part instead of
        // rounding. For example, 400 m gives 0.8 min, shown as "48 sec"; 2500 m gives "5 min"; 950
        // m gives 1.9 min, shown as "1 min"; 45 km gives 1.5 h, shown as "1 hr 30 min".
        float distanceInKm = (float) (distance / 1000);

        float hours = distanceInKm / 30;
        if (hours < 1) {
            float minutes = hours * 60;
            if (minutes < 1) {
                float seconds = minutes * 60;
                return ((int) seconds) + " sec";
            }
            return ((int) minutes) + " min";
        } else
            return ((int) hours) + " hr " + ((int) ((hours - (int) hours) * 60)) + " min";
    }


    /**
     * Exactly one of these two is called at the end of each updateVehicles: onNoServiceTrue for an
     * empty map, onNoServiceFalse otherwise.
     */
    public interface NoServiceListener {
        void onNoServiceTrue();

        void onNoServiceFalse();
    }

    /**
     * onVehicleSelect receives "", "MINI", "MICRO", "SEDAN", "PICKUP", "SUV" or "AMB"; the empty
     * string marks a cleared selection and arrives before each new name. onVehicleDeselect is
     * called only when the selected tile is chosen again.
     */
    public interface VehiclesSelectInterface {
        public void onVehicleSelect(String vehicleName);

        public void onVehicleDeselect();
    }

    /**
     * Null until setVehiclesSelectInterface runs; every select and clear call dereferences it.
     */
    VehiclesSelectInterface vehiclesSelectInterface;

    /**
     * Colour matrix that inverts the colour channels and keeps alpha. Each channel becomes 255
     * minus its value, so a red value of 200 becomes 55.
     */
    private static final float[] NEGATIVE = {
            -1.0f, 0, 0, 0, 255, // red
            0, -1.0f, 0, 0, 255, // green
            0, 0, -1.0f, 0, 255, // blue
            0, 0, 0, 1.0f, 0 // alpha
    };
}
