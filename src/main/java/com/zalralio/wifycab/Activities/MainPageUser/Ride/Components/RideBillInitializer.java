/*
 * Finds the bill panel views in the Activity passed as context and keeps the panel hidden until
 * showRideBill fills it and shows it. setInterface connects submit to the RideBill callback. It
 * also makes rate open RideBillActivity with the ride_code read from StorageManager's saved ride
 * request info. The caller reads the typed review back through getReviewAndSuggestion, and each
 * showRideBill clears the previous review and picks its hint.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Ride.Components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.Activities.RideBillActivity;
import com.zalralio.wifycab.Backend.DataModels.BillModel;
import com.zalralio.wifycab.R;

/**
 * The bill panel shown on the main page when a ride ends: the amounts of the bill, a review and
 * suggestion box, submit, and "rate" which opens RideBillActivity for the same ride.
 */
public class RideBillInitializer {

    Context context;
    RelativeLayout billLL;
    TextView amount, fare, tax, discount, trip;
    EditText review;
    Button submit, rate;
    RideBill rideBill;

    public RideBillInitializer(Context context) {
        this.context = context;
        billLL = getActivity().findViewById(R.id.main_page_ride_bill_ll);
        amount = getActivity().findViewById(R.id.main_page_ride_bill_amount);
        fare = getActivity().findViewById(R.id.main_page_ride_bill_fare);
        tax = getActivity().findViewById(R.id.main_page_ride_bill_tax);
        discount = getActivity().findViewById(R.id.main_page_ride_bill_discount);
        trip = getActivity().findViewById(R.id.main_page_ride_bill_trip);
        review = getActivity().findViewById(R.id.main_page_ride_bill_review);
        submit = getActivity().findViewById(R.id.main_page_ride_bill_submit);
        rate = getActivity().findViewById(R.id.main_page_ride_bill_rate);
        // Hidden from the start, so the panel appears only through showRideBill.
        billLL.setVisibility(View.GONE);
    }

    public void setInterface(RideBill rideBill) {
        this.rideBill = rideBill;
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the field, not the parameter, so a later setInterface call also changes the
                // receiver for this listener.
                RideBillInitializer.this.rideBill.onSubmit();
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RideBillActivity.class);
                // ride_code is read when rate is tapped, not when the bill is shown, so it
                // reflects whatever ride info is stored at that moment.
                intent.putExtra("ride_code", new StorageManager(context).loadRideRequestInfo().get("ride_code"));
                context.startActivity(intent);
            }
        });
    }

    /**
     * @param bill   the bill of the ride that ended
     * @param prompt the review text the server gives the rider, "" when there is none
     */
    public void showRideBill(BillModel bill, String prompt) {
        // Amounts appear as BillModel returns them, each after the rupee sign U+20B9: fare and tax
        // with "+", discount with "-". For example, a gross amount of 250 displays as the rupee
        // sign followed by " 250".
        amount.setText("\u20B9 " + bill.getGross_amount());
        fare.setText("Ride fare : +\u20B9 " + bill.getTotal_fare());
        tax.setText("Tax : +\u20B9 " + bill.getTotal_tax());
        discount.setText("Discount : -\u20B9 " + bill.getPromo_discount_amount());
        trip.setText(bill.getDistance() + ", " + bill.getDuration());
        // Clears the text left from the previous bill so the hint below is visible.
        review.setText("");
        // An empty prompt falls back to the default hint string; a null prompt would throw on
        // isEmpty.
        review.setHint(prompt.isEmpty() ? context.getString(R.string.ride_bill_review_hint) : prompt);
        billLL.setVisibility(View.VISIBLE);
    }

    public void hideRideBill() {
        billLL.setVisibility(View.GONE);
    }

    public String getReviewAndSuggestion() {
        // Returns the raw text without trimming, and "" when nothing was typed.
        return review.getText().toString();
    }

    private Activity getActivity() {
        return (Activity) context;
    }

    public interface RideBill {
        void onSubmit();
    }
}
