/*
 * Fills and toggles the panel that shows the accepted ride's driver, vehicle, rating and OTP, and
 * forwards its cancel and call buttons to a DriverOnWayInterface. setDriverOnWayInterface must run
 * first: it looks up the views, sets up the rating bar, creates the Connector and hides the panel.
 * showDriverOnWay writes text from the AcceptedRideModel at once. It then asks the Connector for
 * the driver's details by mobile number, and on success loads both photos with Picasso and
 * replaces the vehicle label.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Ride.Components;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralio.wifycab.Activities.MainPageUser.Connector;
import com.zalralio.wifycab.Activities.MainPageUser.URLs;
import com.zalralio.wifycab.Backend.DataModels.AcceptedRideModel;
import com.zalralio.wifycab.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Map;

public class DriverOnTheWayInitializer {

    Context context;

    DriverOnWayInterface driverOnWayInterface;

    RelativeLayout mDriverOnWayLL;

    CircleImageView mDriverImage, mVehicleImage;
    RatingBar mRating;

    TextView mDriverName, mVehicleNo, mVehicleName, mOTP;
    Button mCancelRide, mCallDriver;

    /**
     * Created in initializeViews; showDriverOnWay uses it to fetch the photo file names and the
     * vehicle name.
     */
    Connector connector;



    public DriverOnTheWayInitializer(Context context){
        this.context = context;
    }


    /**
     * Also does the setup, so the panel's views are null until this runs; the button listeners
     * read the interface field on each tap.
     */
    public void setDriverOnWayInterface(DriverOnWayInterface driverOnWayInterface) {
        this.driverOnWayInterface = driverOnWayInterface;

        initializeViews();
        setVisibility(View.GONE);
    }




    private void initializeViews(){
        mDriverOnWayLL = (RelativeLayout) getActivity().findViewById(R.id.main_page_driver_on_way);
        mDriverImage = (CircleImageView) getActivity().findViewById(R.id.main_page_after_driver_accept_drive_image);
        mVehicleImage = (CircleImageView) getActivity().findViewById(R.id.main_page_after_driver_accept_vehicle_image);
        mDriverName = (TextView) getActivity().findViewById(R.id.main_page_after_driver_accept_driver_name);
        mVehicleNo = (TextView) getActivity().findViewById(R.id.main_page_after_driver_accept_vehicle_no);
        mVehicleName = (TextView) getActivity().findViewById(R.id.main_page_after_driver_accept_driver_vehicle_name);
        mOTP = (TextView) getActivity().findViewById(R.id.main_page_after_driver_accept_otp_text);
        mCancelRide = (Button) getActivity().findViewById(R.id.main_page_after_driver_accept_cancel_button);
        mRating = (RatingBar) getActivity().findViewById(R.id.main_page_after_driver_accept_rating_bar);
        mCallDriver = (Button) getActivity().findViewById(R.id.main_page_after_driver_call_button);

        // A fixed five-star scale that is display-only, so the user cannot change the shown
        // rating.
        mRating.setMax(5);
        mRating.setNumStars(5);
        mRating.setIsIndicator(true);

        mCancelRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               driverOnWayInterface.onCancelRide();
            }
        });

        mCallDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                driverOnWayInterface.onDriverCall();
            }
        });

        connector = new Connector(context);
    }



    /**
     * Text appears at once from the model, while the photos and the final vehicle label arrive
     * later through the Connector callback. If that fetch fails, the panel keeps the model's
     * values and the default images.
     */
    public void showDriverOnWay(AcceptedRideModel rideModel){
        setVisibility(View.VISIBLE);

        mDriverName.setText("Name : " + rideModel.getDriver_name());
        mVehicleName.setText("Vehicle : " + rideModel.getVehicle_name());
        mVehicleNo.setText("Vehicle No : " + rideModel.getVehicle_no());
        mOTP.setText(rideModel.getRide_otp());

        // Float.parseFloat throws on a null or non-numeric rating string, and no photo is
        // requested then.
        float rating = Float.parseFloat(rideModel.getDriver_rating());
        mRating.setRating(rating);

        // Default photo, so an earlier ride's driver image is not left showing while the fetch is
        // pending.
        mDriverImage.setImageResource(R.drawable.profile_image);
        int vehicleRes = 0;

        // A null vehicle name throws NullPointerException. A name outside these codes leaves
        // vehicleRes at 0, and the vehicle photo then loads without a placeholder.
        switch (rideModel.getVehicle_name()){
            case "MINI":
                vehicleRes = R.drawable.ic_mini_icon;
                break;

            case "MICRO":
                vehicleRes = R.drawable.ic_micro_icon;
                break;

            case "SEDAN":
                vehicleRes = R.drawable.ic_sedan_icon;
                break;

            case "SUV":
                vehicleRes = R.drawable.ic_suv_icon;
                break;

            case "PICKUP":
                vehicleRes = R.drawable.ic_muv_icon;
                break;

            case "AMB":
                vehicleRes = R.drawable.ic_amb_icon;
                break;
        }

        // Copied to a final local so the anonymous callbacks below can read it.
        final int finalVehicleRes = vehicleRes;

        connector.getDriverInfo(rideModel.getDriver_mobile(), new Connector.OnDriverInfoListener() {
            @Override
            public void onDriverInfoSuccess(Map<String, String> values) {
                // Each photo URL is this base followed by the file name from the response's
                // driver_image or vehicle_image key.
                String operatorFolder = URLs.operator_data;

                Picasso.with(context).load(operatorFolder + values.get("driver_image")).placeholder(R.drawable.profile_image).into(mDriverImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // A failed load puts the default driver photo back.
                        mDriverImage.setImageResource(R.drawable.profile_image);
                    }
                });

                // The type icon is the placeholder only when the vehicle name matched a known
                // code; otherwise no placeholder drawable is passed.
                Picasso.with(context).load(operatorFolder + values.get("vehicle_image")).placeholder(finalVehicleRes == 0 ? null : ContextCompat.getDrawable(context, finalVehicleRes)).into(mVehicleImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // A failed load shows the type icon chosen in the switch.
                        mVehicleImage.setImageResource(finalVehicleRes);
                    }
                });

                // The fetched name replaces the model's and is title-cased, e.g. "GRAND TOURER"
                // becomes "Grand Tourer"; a missing value prints as "Vehicle : null".
                mVehicleName.setText("Vehicle : " + toCamelCase(values.get("vehicle_name")));
            }

            // Failure is ignored, and the panel keeps what the model supplied.
            @Override
            public void onDriverInfoFailure() {

            }
        });
    }



    public void hideDriverOnWay(){
        setVisibility(View.GONE);
    }


    /**
     * Reads the layout's own visibility, so it also reflects setVisibility calls made by the
     * owner.
     */
    public boolean isDriverOnWayVisible(){
        return mDriverOnWayLL.getVisibility() == View.VISIBLE;

    }



    /**
     * Title-cases each space-separated word. A space is appended after each word until the output
     * reaches the input's length, which keeps runs of spaces and a trailing space. For "SEDAN XL",
     * "Sedan" gives length 5 < 8 so a space follows, and "Xl" brings it to 8, giving "Sedan Xl". A
     * null input gives null.
     */
    public String toCamelCase(final String init) {
        if (init==null)
            return null;

        final StringBuilder ret = new StringBuilder(init.length());

        for (final String word : init.split(" ")) {
            if (!word.isEmpty()) {
                ret.append(word.substring(0, 1).toUpperCase());
                ret.append(word.substring(1).toLowerCase());
            }
            // Compares lengths rather than word position because split drops trailing empty
            // strings; "AB " still comes back as "Ab ".
            if (!(ret.length()==init.length()))
                ret.append(" ");
        }

        return ret.toString();
    }




    /**
     * Public so the owner can show or hide the panel without refilling it.
     */
    public void setVisibility(int visibility){
        mDriverOnWayLL.setVisibility(visibility);
    }



    private Activity getActivity(){
        return (Activity) context;
    }


    /**
     * Implemented by the panel's owner; each method runs on a tap of the matching button.
     */
    public interface DriverOnWayInterface{
        void onCancelRide();

        void onDriverCall();
    }
}
