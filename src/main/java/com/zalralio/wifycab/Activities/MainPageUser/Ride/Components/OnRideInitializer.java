/*
 * Drives the in-ride panel with destination, distance and fare, and a distress control whose label
 * types itself in or out letter by letter while a list of emergency contacts slides open or shut.
 * setInterface must run first: it looks up the views and builds the list from stored SOS contacts
 * plus a fixed Police entry. A tap on the label while it shows erases the label and opens the
 * list. Otherwise the tap closes the list and retypes the label 350 ms later. Both label runnables
 * share one Handler and the timeInc counter, and each start clears the other's pending steps.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Ride.Components;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralio.wifycab.Activities.MainPageUser.EmergencyContacts.DistressContactsListAdapter;
import com.zalralio.wifycab.Activities.MainPageUser.EmergencyContacts.EmergencyContactsModel;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OnRideInitializer {

    Context context;

    TextView destination, distance, fare;
    RelativeLayout mainll;


    RelativeLayout distressFrame;
    TextView distressText;

    LinearLayout distressllFrame;
    RelativeLayout distressPanel;
    ListView distressList;

    /**
     * Filled by populateList, and each call appends, so running setInterface twice lists every
     * contact twice plus a second Police entry.
     */
    ArrayList<EmergencyContactsModel> contactsModels = new ArrayList<>();
    StorageManager storageManager;
    DistressContactsListAdapter adapter;

    /**
     * Step counter for the label runnables: the click resets it to 0, each run adds 1, and both
     * stop reposting once it reaches 13.
     */
    int timeInc = 0;

    /**
     * True while the full label shows and the list is closed, matching the closed list that
     * initializeDistressViews sets up. The runnables set it on their first run, not the click.
     */
    boolean isShowDistressView = true;

    public OnRideInitializer(Context context){
        this.context = context;
    }


    /**
     * Must run before any other method, because every show, hide and update call uses the views
     * looked up here.
     */
    public void setInterface(){
        initializeViews();
        initializeDistressViews();
    }



    private void initializeViews(){
        destination = (TextView) getActivity().findViewById(R.id.main_page_on_ride_destination);
        distance = (TextView) getActivity().findViewById(R.id.main_page_on_ride_distance);
        fare = (TextView) getActivity().findViewById(R.id.main_page_on_ride_fare);
        mainll = (RelativeLayout) getActivity().findViewById(R.id.main_page_on_ride_ll);

        updateOnRide("---", "0.0", "0.0");
    }


    public void showOnRide(){
        // measure(0, 0) asks for the unconstrained size, since a GONE panel has no measured height
        // yet; the panel then starts one full height below its place and slides up over 500 ms.
        mainll.measure(0, 0);
        mainll.setVisibility(View.VISIBLE);
        mainll.setTranslationY(mainll.getMeasuredHeight());
        mainll.animate().translationY(0).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    /**
     * Only the destination is title-cased; distance and fare appear as passed, between the fixed
     * labels.
     */
    public void updateOnRide(String dist, String f, String dest){
        destination.setText(toCamelCase(dest));
        distance.setText("Distance travelled : " + dist + " km");
        fare.setText("Total Fare : Rs. " + f);
    }

    /**
     * Title-cases space-separated words and keeps the input's spacing, e.g. "main STREET" gives
     * "Main Street"; null gives null.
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
            if (!(ret.length()==init.length()))
                ret.append(" ");
        }

        return ret.toString();
    }


    public boolean isOnRideVisible(){
        return mainll.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides at once, without the slide that showOnRide uses.
     */
    public void hideOnRide(){
        mainll.setVisibility(View.GONE);
    }



    private void initializeDistressViews(){
        distressFrame = (RelativeLayout) getActivity().findViewById(R.id.distress_frame);
        distressText = (TextView) getActivity().findViewById(R.id.distress_frame_text);

        distressllFrame = (LinearLayout) getActivity().findViewById(R.id.sos_ll_frame);
        distressPanel = (RelativeLayout) getActivity().findViewById(R.id.distress_panel);
        distressList = (ListView) getActivity().findViewById(R.id.distress_panel_list);

        distressList.setDivider(null);

        distressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Restarts the count the runnables step through; without it a second tap would
                // resume past 13 and stop after one run, leaving the text unchanged.
                timeInc = 0;

                // The flag tells whether the label is currently shown.
                if(isShowDistressView) hideDistressView();
                else showDistressView();

            }
        });

        populateList();


        distressllFrame.measure(0, 0);
        distressList.measure(0, 0);

        // Moves the list frame up by the adapter's total height plus 25 px and makes the panel
        // transparent, so the list starts closed.
        distressllFrame.setTranslationY(-adapter.getTotalHeight() - 25);
        distressPanel.setAlpha(0);
    }




    private void populateList(){
        // Created on the first call and reused after that.
        if(storageManager == null) storageManager = new StorageManager(context);

        ArrayList<HashMap<String, String>> values = storageManager.loadSOSContacts();
        // A null result from storage leaves only the Police entry.
        if(values != null){

            for(HashMap<String, String> value : values){
                EmergencyContactsModel model = new EmergencyContactsModel();

                model.setName(value.get("name"));
                model.setNumber(value.get("number"));
                model.setPhoto(value.get("photo"));

                contactsModels.add(model);
            }

        }

        // Appended after the stored contacts on every call, so it is always the last row.
        EmergencyContactsModel policeModel = new EmergencyContactsModel();
        policeModel.setName("Police");
        policeModel.setPhoto("Police");
        policeModel.setNumber("100");
        contactsModels.add(policeModel);

        adapter = new DistressContactsListAdapter(context, contactsModels);

        distressList.setAdapter(adapter);
    }


    private void showDistressView(){
        // The list starts closing at once, and the label is retyped after 350 ms, the length of
        // the panel fade in hideDistressLL. This plain Handler is separate from
        // distressShowHandler, so a later tap does not cancel the delayed start.
        hideDistressLL();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                distressShowHandler.removeCallbacksAndMessages(null);
                distressShowHandler.post(showRunnable);
            }
        }, 350);
    }

    private void hideDistressView(){
        // Clearing first stops a retype still in progress, so only one of the two runnables keeps
        // stepping timeInc.
        distressShowHandler.removeCallbacksAndMessages(null);
        distressShowHandler.post(hideRunnable);

        showDistressLL();

    }

    private void showDistressLL(){
        // Slides down to rest with an overshoot over 500 ms while the panel fades in over 400 ms.
        distressllFrame.animate().translationY(0).setDuration(500).setInterpolator(new OvershootInterpolator()).start();
        distressPanel.animate().alpha(1).setDuration(400).start();
    }

    private void hideDistressLL(){
        // Returns to the same offset that initializeDistressViews set.
        distressllFrame.animate().translationY(-adapter.getTotalHeight() - 25).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        distressPanel.animate().alpha(0).setDuration(350).start();
    }






    /**
     * Bound to the Looper of the thread that builds this object, and shared by both runnables so
     * one removeCallbacksAndMessages stops either.
     */
    Handler distressShowHandler = new Handler();


    /**
     * Types " DISTRESS CALL " back in, one more letter per run, and sets the distress icon at step
     * 12. It reposts every 5 ms while timeInc is below 13, so from 0 it runs 13 times, with at
     * least 60 ms of delays.
     */
    Runnable showRunnable = new Runnable() {
        @Override
        public void run() {

                isShowDistressView = true;

                timeInc++;

                if(timeInc==12) {
                    distressText.setText(" DISTRESS CALL ");
                    distressText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.distress_icon, 0, 0, 0);
                }

                if(timeInc==11) distressText.setText(" DISTRESS CAL");

                if(timeInc==10) distressText.setText(" DISTRESS CA");

                if(timeInc==9) distressText.setText(" DISTRESS C");

                if(timeInc==8) distressText.setText(" DISTRESS ");

                if(timeInc==7) distressText.setText(" DISTRES");

                if(timeInc==6) distressText.setText(" DISTRE");

                if(timeInc==5) distressText.setText(" DISTR");

                if(timeInc==4) distressText.setText(" DIST");

                if(timeInc==3) distressText.setText(" DIS");

                if(timeInc==2) distressText.setText(" DI");

                if(timeInc==1) distressText.setText(" D");

                if(timeInc==0) distressText.setText("");

            if(timeInc < 13) distressShowHandler.postDelayed(showRunnable, 5);
        }
    };




    /**
     * The reverse: each run removes a letter, and at step 12 the label is empty with the cross
     * icon. It reposts every 3 ms while timeInc is below 13, so from 0 it also takes 13 runs.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {

                isShowDistressView = false;

                timeInc++;

                if(timeInc==0) distressText.setText(" DISTRESS CALL ");

                if(timeInc==1) distressText.setText(" DISTRESS CAL");

                if(timeInc==2) distressText.setText(" DISTRESS CA");

                if(timeInc==3) distressText.setText(" DISTRESS C");

                if(timeInc==4) distressText.setText(" DISTRESS ");

                if(timeInc==5) distressText.setText(" DISTRES");

                if(timeInc==6) distressText.setText(" DISTRE");

                if(timeInc==7) distressText.setText(" DISTR");

                if(timeInc==8) distressText.setText(" DIST");

                if(timeInc==9) distressText.setText(" DIS");

                if(timeInc==10) distressText.setText(" DI");

                if(timeInc==11) distressText.setText(" D");

                if(timeInc==12) {
                    distressText.setText("");
                    distressText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.distress_icon_cross, 0, 0, 0);
                }


            if(timeInc < 13) distressShowHandler.postDelayed(hideRunnable, 3);
        }
    };






    /**
     * Throws ClassCastException if the constructor got a Context that is not an Activity.
     */
    private Activity getActivity(){
        return (Activity) context;
    }
}
