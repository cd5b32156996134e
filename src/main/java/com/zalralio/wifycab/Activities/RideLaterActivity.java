/*
 * Lists the signed-in user's pending scheduled rides. onCreate puts a status text in place of the
 * list and calls loadPendingRides. That method reads the mobile number from the stored profile and
 * asks the Connector for that user's pending rides. A non-empty result goes to
 * RideLaterListAdapter, whose update callback swaps the list back for the status text once its
 * item count reaches zero. An empty result or a failure leaves only the status text visible, with
 * a matching message.
 */
package com.zalralio.wifycab.Activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralio.wifycab.Activities.MainPageUser.Connector;
import com.zalralio.wifycab.Activities.MainPageUser.RideLater.RideLaterListAdapter;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.Backend.DataModels.RideRequestModel;
import com.zalralio.wifycab.R;

import java.util.List;

public class RideLaterActivity extends AppCompatActivity
{
    ListView listView;
    TextView rideInfo;
    Connector connector;
    RideLaterListAdapter adapter;
    StorageManager storageManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ride_later);

        //ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        // Shows the toolbar's up arrow, which onSupportNavigateUp turns into a normal back action.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        listView = (ListView) findViewById(R.id.ride_later_listview);
        rideInfo = (TextView) findViewById(R.id.ride_later_no_rides);
        // The list stays hidden until the ride request answers, so the status text is the only
        // content at first.
        listView.setVisibility(View.GONE);
        rideInfo.setVisibility(View.VISIBLE);
        rideInfo.setText("Getting pending rides...");
        loadPendingRides();
    }
    private void loadPendingRides()
    {
        storageManager = new StorageManager(this);
        connector = new Connector(this);
        // The "mobile" entry of the saved profile identifies whose pending rides are fetched.
        String userNumber = storageManager.LoadProfile().get("mobile");
        connector.getPendingRides(userNumber, new Connector.OnPendingRidesListener()
        {
            @Override
            public void OnSuccess(List<RideRequestModel> rides)
            {
                // An empty list of rides keeps the list hidden and only changes the status
                // message.
                if (rides.size() == 0)
                {
                    rideInfo.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    rideInfo.setText("No pending rides.");
                }
                else
                {
                    rideInfo.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter = new RideLaterListAdapter(RideLaterActivity.this, rides, new RideLaterListAdapter.OnItemsUpdateListener()
                    {
                        @Override
                        public void onItemsUpdate(int noOfItems)
                        {
                            // Only a count of zero changes the views; any other count leaves the
                            // list as it is.
                            if (noOfItems == 0)
                            {
                                rideInfo.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                rideInfo.setText("No pending rides.");
                            }
                        }
                    });
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void OnFailure(String message)
            {
                // The status text is already visible from onCreate, so only its wording changes
                // here.
                rideInfo.setText("Something went wrong");
            }
        });
    }
    /**
     * Makes the toolbar's up arrow act like the back key and reports the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }
}
