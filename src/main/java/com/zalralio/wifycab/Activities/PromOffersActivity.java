/*
 * Fetches the user's promotions for the stored mobile number and current coordinates, turns each
 * returned map into a PromotionsModel with a title, an amount line and an expiry line, and lists
 * them. The list field is handed to the adapter and filled by the success callback, which then
 * calls refreshAdapter. Three views swap visibility: a loader while waiting, then either the list
 * or a no-discounts message. A failed request shows an error dialog whose button leaves the
 * screen.
 */
package com.zalralio.wifycab.Activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalralio.wifycab.Activities.MainPageUser.Connector;
import com.zalralio.wifycab.Activities.MainPageUser.Promotions.PromotionsAdapter;
import com.zalralio.wifycab.Activities.MainPageUser.Promotions.PromotionsModel;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.Backend.StaticVariables;
import com.zalralio.wifycab.R;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class PromOffersActivity extends AppCompatActivity {
    ListView listView;
    PromotionsAdapter adapter;
    TextView noDiscounts;
    GifImageView loader;
    /**
     * Handed to the adapter in initializeAdapter and filled only by the success callback of
     * getPromotions.
     */
    ArrayList<PromotionsModel> list=new ArrayList<>();
    String mobile="";
    String curr_location;
    Connector connector;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("");

        // The adapter and the views must both exist before refreshAdapter and before the request
        // callbacks, which toggle loader, listView and noDiscounts.
        initializeAdapter();
        initializeViews();
        getPromotions();
        showLoader();
        refreshAdapter();
    }

    /**
     * Notifies the adapter and reattaches it to the list. onCreate calls it with the list still
     * empty; the success callback calls it again after adding models.
     */
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
    }

    private void initializeAdapter() {
        adapter = new PromotionsAdapter(this,list);
    }

    private void initializeViews() {
        loader=(GifImageView) findViewById(R.id.promo_loader);
        listView=(ListView) findViewById(R.id.promo_list);
        noDiscounts=(TextView) findViewById(R.id.promo_no_discount);

    }

    /**
     * Each of these three show methods makes exactly one of loader, list and no-discount text
     * visible and hides the other two.
     */
    private void showLoader()
    {
        loader.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        noDiscounts.setVisibility(View.GONE);
    }

    private void showEmptyPromotions()
    {
        loader.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        noDiscounts.setVisibility(View.VISIBLE);
    }

    private void showNonEmptyPromotions()
    {
        loader.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        noDiscounts.setVisibility(View.GONE);
    }

    /**
     * Reads the mobile number from the stored profile and builds the position as latitude and
     * longitude from StaticVariables, joined by a comma, before asking Connector for promotions.
     */
    private void getPromotions() {
        StorageManager sm=new StorageManager(this);
        mobile=sm.LoadProfile().get("mobile");
        curr_location=StaticVariables.CURR_LAT+","+StaticVariables.CURR_LONG;
        Log.e("curr_location","loca "+curr_location);
        connector=new Connector(this);
        connector.getPromotions(mobile, curr_location, new Connector.OnPromotionsListener() {
            @Override
            public void OnSuccess(List<Map<String, Object>> list) {
                for(int i=0;i<list.size();i++)
                {
                    PromotionsModel model=new PromotionsModel();
                    Map<String,Object> item=list.get(i);

                    // Type goes through toCamelCase, so a Type of NEW USER gives the title New
                    // User discount.
                    model.setTitle(toCamelCase(item.get("Type").toString())+" discount");

                    String amount_info="";
                    // A LumpSum basis, in any case, shows a rupee amount; any other basis is shown
                    // as a percentage. Apply_Times_remain picks singular or plural: LumpSum,
                    // Amount 50 and 3 remaining gives Rs.50 on your next 3 rides, while Amount 10
                    // with 1 remaining on another basis gives 10% on your next ride.
                    if(item.get("Basis").toString().equalsIgnoreCase("LumpSum"))
                    {
                        String amount=item.get("Amount").toString();
                        int max=Integer.valueOf(item.get("Apply_Times_remain").toString());
                        if(max>1)
                            amount_info="Rs."+amount+" on your next "+max+" rides";
                        else
                            amount_info="Rs."+amount+" on your next ride";
                    }
                    else
                    {
                        String amount=item.get("Amount").toString();
                        int max=Integer.valueOf(item.get("Apply_Times_remain").toString());
                        if(max>1)
                            amount_info=amount+"% on your next "+max+" rides";
                        else
                            amount_info=amount+"% on your next ride";
                    }
                    model.setAmount_info(amount_info);

                    // Expiry is parsed as year-month-day and rewritten as day, abbreviated month
                    // and year; if parsing fails, the raw string follows Expires on instead.
                    String date=item.get("Expiry").toString();
                    String formatted="";
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                    try {

                        Date expiryDate=inputFormat.parse(date);
                        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
                        formatted=outputFormat.format(expiryDate);
                        formatted="Expires on "+formatted;
                    } catch (ParseException e) {

                        formatted="Expires on "+date;

                    }
                    model.setValidity_info(formatted);

                    PromOffersActivity.this.list.add(model);
                    Log.e("response "+i,list.get(i).toString());

                }

                // With zero promotions the adapter is left alone and the no-discount text shows;
                // otherwise the adapter is refreshed before the list becomes visible.
                if(PromOffersActivity.this.list.size()==0) {
                    PromOffersActivity.this.showEmptyPromotions();
                }
                else
                {
                    PromOffersActivity.this.refreshAdapter();
                    PromOffersActivity.this.showNonEmptyPromotions();
                }

            }

            @Override
            public void OnFailure(String message) {
                Log.e("response","failure");
                // The single DISMISS button calls onBackPressed, so dismissing the error also
                // closes this screen.
                PromOffersActivity.this.showMessage("Error!",message, "DISMISS", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        onBackPressed();
                    }
                },null,null,null,null);
            }
        });
    }

    /**
     * Builds and shows a header-with-icon dialog. Each of the three buttons takes its own text and
     * callback, and callers here pass null for the ones they don't use.
     */
    public void showMessage(String Title, String Description, String positiveText, MaterialDialog.SingleButtonCallback positiveClickListener, String neutralText, MaterialDialog.SingleButtonCallback neutralClickListener, String negativeText, MaterialDialog.SingleButtonCallback negativeClickListener)
    {
        new MaterialStyledDialog.Builder(this)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.mipmap.ic_launcher)
                .withDialogAnimation(true, Duration.FAST)
                .setTitle(Title)
                .setDescription(Description)
                .setHeaderDrawable(R.drawable.dialog_background)
                .onPositive(positiveClickListener)
                .setPositiveText(positiveText)
                .onNeutral(neutralClickListener)
                .setNeutralText(neutralText)
                .onNegative(negativeClickListener)
                .setNegativeText(negativeText)
                .show();
    }

    /**
     * Makes the toolbar's up arrow act like the back button; returning true reports the navigation
     * as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Capitalises the first letter of each space-separated word, lowercases the rest, and returns
     * null for null input. A space follows a word only while the result is shorter than the input.
     * So FIRST RIDE becomes First Ride: after First the length is 5 against 10, so a space is
     * added; after Ride it is 10, so none is.
     */
    private String toCamelCase(final String init) {
        if (init == null)
            return null;

        final StringBuilder ret = new StringBuilder(init.length());

        for (final String word : init.split(" ")) {
            if (!word.isEmpty()) {
                ret.append(word.substring(0, 1).toUpperCase());
                ret.append(word.substring(1).toLowerCase());
            }
            if (!(ret.length() == init.length()))
                ret.append(" ");
        }

        return ret.toString();
    }

}
