/*
 * Shows the bill for a finished ride and collects a star rating and one review statement for it.
 * onCreate hides the bill behind a loader and asks the Connector for the bill of the ride code
 * passed in the intent. Only after the bill arrives does it request the review statements, and
 * either reply to that request reveals the bill. The close button reads the chosen statement and
 * rating through getReview and getStar and submits them for the same ride code. The activity
 * finishes whether the submission succeeds or fails.
 */
package com.zalralio.wifycab.Activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalralio.wifycab.Activities.MainPageUser.Connector;
import com.zalralio.wifycab.R;

import es.dmoral.toasty.Toasty;

import java.util.List;
import java.util.Map;

public class RideBillActivity extends AppCompatActivity
{
    /**
     * Created once in onCreate and reused for the bill, review-list and review-submit calls.
     */
    Connector connector;
    LinearLayout rideBillLayout, rideBillLoader;
    TextView loaderText;
    TextView totalAmount, fare, tax, discount, taxNames;
    Button closeButton;
    RatingBar ratingBar;
    RadioGroup reviewGroup;
    RadioButton review1, review2, review3, review4, review5;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ride_bill);
        rideBillLayout = findViewById(R.id.ride_bill_layout);
        rideBillLoader = findViewById(R.id.ride_bill_loader);
        loaderText = findViewById(R.id.ride_bill_loader_text);
        totalAmount = findViewById(R.id.ride_bill_amount);
        closeButton = findViewById(R.id.ride_bill_close_button);
        fare = findViewById(R.id.ride_bill_fare);
        tax = findViewById(R.id.ride_bill_tax);
        discount = findViewById(R.id.ride_bill_discount);
        taxNames = findViewById(R.id.ride_bill_taxnames);
        ratingBar = findViewById(R.id.ride_bill_rating_star);
        reviewGroup = findViewById(R.id.ride_bill_radio_group);
        review1 = findViewById(R.id.ride_bill_review1);
        review2 = findViewById(R.id.ride_bill_review2);
        review3 = findViewById(R.id.ride_bill_review3);
        review4 = findViewById(R.id.ride_bill_review4);
        review5 = findViewById(R.id.ride_bill_review5);
        // The loader stays in front until a review reply arrives; if the bill request fails, the
        // loader stays up and only its text changes.
        rideBillLoader.setVisibility(View.VISIBLE);
        rideBillLayout.setVisibility(View.GONE);
        connector = new Connector(this);
        loaderText.setText("Getting bill info, please donot close app...");
        connector.getBill(getIntent().getStringExtra("ride_code"), new Connector.OnBillResponse()
        {
            @Override
            public void onResponseSuccess(Map<String, String> map)
            {
                // Each value is read by key and joined to a rupee sign, so a missing key is shown
                // as the text "null".
                totalAmount.setText("\u20B9 "+map.get("gross_amount"));
                fare.setText("Ride fare : +\u20B9 "+map.get("total_fare"));
                tax.setText("Tax : +\u20B9 "+map.get("total_tax"));
                discount.setText("Discount : -\u20B9 "+map.get("promo_discount"));
                // Unlike the other entries, the tax entry must be present, because upper-casing a
                // missing value throws a NullPointerException.
                taxNames.setText("Taxes : "+map.get("tax").toUpperCase());
                // Review statements are requested only after the amounts are filled in, so the
                // layout is never revealed with empty bill fields.
                connector.getReview(new Connector.OnreviewResponse()
                {
                    @Override
                    public void onFailed()
                    {
                        rideBillLoader.setVisibility(View.GONE);
                        rideBillLayout.setVisibility(View.VISIBLE);
                        // With every statement button hidden, none can be checked, so getReview
                        // returns "" and the close button only shows the info toast.
                        review1.setVisibility(View.GONE);
                        review2.setVisibility(View.GONE);
                        review3.setVisibility(View.GONE);
                        review4.setVisibility(View.GONE);
                        review5.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(List<String> reviewItems)
                    {
                        rideBillLoader.setVisibility(View.GONE);
                        rideBillLayout.setVisibility(View.VISIBLE);
                        // Expects at least five items: indices 0 to 4 fill review1 to review5, and
                        // any further items are ignored.
                        review1.setText(reviewItems.get(0));
                        review2.setText(reviewItems.get(1));
                        review3.setText(reviewItems.get(2));
                        review4.setText(reviewItems.get(3));
                        review5.setText(reviewItems.get(4));
                    }
                });
            }
            @Override
            public void onResponseFailure(String Message)
            {
                loaderText.setText("Bill fetching failure...");
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty string means no statement button is checked, so nothing is sent and the
                // screen stays open.
                if (getReview().equalsIgnoreCase(""))
                {
                    Toasty.info(RideBillActivity.this, "Please select a review statement to submit").show();
                    return;
                }
                rideBillLayout.setVisibility(View.GONE);
                rideBillLoader.setVisibility(View.VISIBLE);
                loaderText.setText("Submitting review...");
                // The ride code from the intent is the same one the bill was fetched for;
                // getReview is read again and gives the text that was just checked.
                connector.submitReview(getIntent().getStringExtra("ride_code"), getReview(), getStar(), new Connector.OnSubmitReviewResponse()
                {
                    @Override
                    public void onSuccess()
                    {
                        // Both outcomes leave the screen, because onBackPressed here simply
                        // finishes.
                        onBackPressed();
                    }
                    @Override
                    public void onFailure()
                    {
                        onBackPressed();
                    }
                });
            }
        });
    }
    /**
     * Compares the group's checked id with each button's id; when nothing is checked the id
     * matches none of them and the method falls through to "".
     */
    private String getReview()
    {
        int radioButtonID = reviewGroup.getCheckedRadioButtonId();
        if (radioButtonID == review1.getId())
        {
            return review1.getText().toString();
        }
        else if (radioButtonID == review2.getId())
        {
            return review2.getText().toString();
        }
        else if (radioButtonID == review3.getId())
        {
            return review3.getText().toString();
        }
        else if (radioButtonID == review4.getId())
        {
            return review4.getText().toString();
        }
        else if (radioButtonID == review5.getId())
        {
            return review5.getText().toString();
        }
        return "";
    }
    /**
     * Sent as the float's string form, for example four stars gives "4.0".
     */
    private String getStar()
    {
        return String.valueOf(ratingBar.getRating());
    }
    /**
     * Skips the default back handling and just finishes, which is also how both submit outcomes
     * close the screen.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }
}
