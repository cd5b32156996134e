/*
 * Lets the rider choose a pickup and a drop place, then returns to the main page. Two autocomplete
 * fields take suggestions from a place autocomplete adapter. A chosen suggestion is resolved to
 * full place details, and the address and coordinates are written into shared StaticVariables
 * fields, which launchHome finishes before starting MainPageActivity. Three expandable saved-place
 * fields (home, work, other) can fill whichever main field is enlarged, and saving one sends its
 * coordinates through Connector and stores them in the profile. The active field is marked by its
 * scale (1.0 versus 0.75), and a 500 ms poll, running only while resumed, shows the go buttons
 * exactly when a drop place is set.
 */
package com.zalralio.wifycab.Activities;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalralio.wifycab.Activities.MainPageUser.Connector;
import com.zalralio.wifycab.Activities.MainPageUser.States;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.Backend.GoogleLocation.GoogleCoordinateFetcher;
import com.zalralio.wifycab.Backend.StaticVariables;
import com.zalralio.wifycab.Backend.Utilities.ExpandableEditText;
import com.zalralio.wifycab.Backend.Utilities.PlaceAutocompleteAdapter;
import com.zalralio.wifycab.R;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBufferResponse;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import java.util.Map;

public class PickDropActivity extends AppCompatActivity {
    AutoCompleteTextView pickAutoComplete;
    AutoCompleteTextView dropAutoComplete;

    LinearLayout frame;

    Button go, go_overlay;

    GeoDataClient mGeoDataClient;

    PlaceAutocompleteAdapter mPickAutoCompleteAdapter;
    PlaceAutocompleteAdapter mDropAutoCompleteAdapter;

    /**
     * Latitude/longitude rectangle from southwest (25, 91) to northeast (27.99999, 91.99999),
     * passed to both autocomplete adapters as their search bounds.
     */
    LatLngBounds BOUNDS_PLACE_SEARCH = new LatLngBounds(new LatLng(25.000000, 91.000000), new LatLng(27.99999, 91.99999));

    /**
     * Runs when getPlaceById finishes for a pickup suggestion. It takes the first place in the
     * buffer and copies its address and coordinates out before release, because buffer entries are
     * not to be read after release. It then writes them to PICK_*. If getResult throws either
     * caught exception, it returns and the earlier pickup values stay.
     */
    private OnCompleteListener<PlaceBufferResponse> mUpdatePickDetailsCallback = new OnCompleteListener<PlaceBufferResponse>() {
        @Override
        public void onComplete(Task<PlaceBufferResponse> task) {
            try {
                PlaceBufferResponse places = task.getResult();
                Place place = places.get(0);

                String address = place.getAddress().toString();
                Double lat = place.getLatLng().latitude;
                Double lng = place.getLatLng().longitude;

                places.release();

                // Store the selected pickup place
                StaticVariables.PICK_LAT = lat;
                StaticVariables.PICK_LONG = lng;
                StaticVariables.PICK_PLACE = address;


            } catch (RuntimeRemoteException | RuntimeExecutionException e) {
                // Request did not complete successfully

                return;
            }
        }
    };


    /**
     * Same as the pickup callback but writes DROP_*. Because a drop now exists, it also shows both
     * go buttons and starts the pulse; overlayAnimation is already built in onCreate before any
     * suggestion can be clicked.
     */
    private OnCompleteListener<PlaceBufferResponse> mUpdateDropDetailsCallback = new OnCompleteListener<PlaceBufferResponse>() {
        @Override
        public void onComplete(Task<PlaceBufferResponse> task) {
            try {
                PlaceBufferResponse places = task.getResult();
                Place place = places.get(0);

                String address = place.getAddress().toString();
                Double lat = place.getLatLng().latitude;
                Double lng = place.getLatLng().longitude;

                places.release();

                // Store the selected drop place
                StaticVariables.DROP_LAT = lat;
                StaticVariables.DROP_LONG = lng;
                StaticVariables.DROP_PLACE = address;


                // The poller reaches the same visible state within 500 ms, but this shows the
                // buttons at once; its isAnimating flag is not set here, so the poller's next run
                // restarts the pulse.
                go.setVisibility(View.VISIBLE);
                go_overlay.setVisibility(View.VISIBLE);
                go_overlay.startAnimation(overlayAnimation);

            } catch (RuntimeRemoteException | RuntimeExecutionException e) {
                // Request did not complete successfully

                return;
            }
        }
    };

    /**
     * Saved-place fields, assigned in initExpandableIconsSet; the background frame's focus
     * listener collapses all three.
     */
    ExpandableEditText other, home, work;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_drop);
        // Built before initExpandableIconsSet, whose done listeners call connector.setRiderPlace.
        connector = new Connector(this);

        StorageManager storageManager = new StorageManager(this);
        // Each opening of this screen puts the stored ride state back to idle.
        storageManager.setRideState(States.idle);


        // Lets the layout extend under the system bars while keeping insets stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        frame = (LinearLayout) findViewById(R.id.pick_drop_frame);
        // A tap on the background moves focus to the frame; the focus listener below then hides
        // the keyboard and collapses every saved-place field.
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frame.requestFocus();
            }
        });
        frame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    hideKeyboard();

                    home.contract();
                    work.contract();
                    other.contract();
                }
            }
        });

        go = (Button) findViewById(R.id.places_go_button);
        go_overlay = (Button) findViewById(R.id.places_go_button_overlay);

        // Pulse behind the go button: scales from 0 to 1 around the view's centre over 1000 ms and
        // restarts forever until cleared.
        overlayAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        overlayAnimation.setDuration(1000);
        overlayAnimation.setRepeatMode(Animation.RESTART);
        overlayAnimation.setRepeatCount(Animation.INFINITE);

        // Initial visibility: with no drop place yet there is nothing to confirm, so both buttons
        // start hidden.
        if (StaticVariables.DROP_PLACE.equalsIgnoreCase("")) {
            go.setVisibility(View.INVISIBLE);
            go_overlay.setVisibility(View.INVISIBLE);
        } else {
            go_overlay.startAnimation(overlayAnimation);
        }

        // Resets scale to 1 first so a repeated tap animates from full size. The button shrinks to
        // 0 over 250 ms, and only onAnimationEnd leaves the screen, so the exit waits for the
        // animation.
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go.setScaleX(1.0f);
                go.setScaleY(1.0f);

                go.animate()
                        .scaleX(0.0f)
                        .scaleY(0.0f)
                        .setDuration(250)
                        .setInterpolator(new OvershootInterpolator())
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                launchHome();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        })
                        .start();
            }
        });

        // The overlay's click runs the same shrink on the go button, not on the overlay itself,
        // then leaves through launchHome.
        go_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go.setScaleX(1.0f);
                go.setScaleY(1.0f);

                go.animate()
                        .scaleX(0.0f)
                        .scaleY(0.0f)
                        .setDuration(250)
                        .setInterpolator(new OvershootInterpolator())
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                launchHome();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        })
                        .start();
            }
        });


        // Both autocomplete fields must exist before the focusField and text calls below, and the
        // saved-place fields before the frame can collapse them.
        initPickAutoComplete();
        initDropAutoComplete();
        initExpandableIconsSet();

        // When both places are empty, drop is focused first and pickup second, so the pickup field
        // ends enlarged. When only one is empty, that field gets focus.
        if (StaticVariables.DROP_PLACE.equalsIgnoreCase(""))
            focusField(false);
        if (StaticVariables.PICK_PLACE.equalsIgnoreCase(""))
            focusField(true);

        // Restores the drop text from DROP_PLACE only when the field is empty and a drop was
        // chosen before.
        if (dropAutoComplete.getText().toString().equalsIgnoreCase(""))
            if (!StaticVariables.DROP_PLACE.equalsIgnoreCase(""))
                dropAutoComplete.setText(StaticVariables.DROP_PLACE);
        // The pickup field shows the chosen pickup; with none chosen it falls back to the current
        // location, in both the shared values and the visible text.
        if (pickAutoComplete.getText().toString().equalsIgnoreCase("")) {
            if (StaticVariables.PICK_PLACE.equalsIgnoreCase("")) {
                StaticVariables.PICK_PLACE = StaticVariables.CURR_PLACE;
                StaticVariables.PICK_LAT = StaticVariables.CURR_LAT;
                StaticVariables.PICK_LONG = StaticVariables.CURR_LONG;
            }
            pickAutoComplete.setText(StaticVariables.PICK_PLACE);
        }

    }

    /**
     * Builds the pickup field. Suggestions come from the place autocomplete adapter limited to
     * BOUNDS_PLACE_SEARCH, and a chosen item is resolved to full place details through
     * mUpdatePickDetailsCallback.
     */
    private void initPickAutoComplete() {
        // Suggestions appear after one typed character (threshold 1).
        pickAutoComplete = (AutoCompleteTextView) findViewById(R.id.pickup_place_autocomplete_text);

        // Creates the place client kept in mGeoDataClient; initDropAutoComplete assigns the field
        // again, and both item listeners read the field when clicked.
        mGeoDataClient = Places.getGeoDataClient(this, null);
        mPickAutoCompleteAdapter = new PlaceAutocompleteAdapter(this, mGeoDataClient, BOUNDS_PLACE_SEARCH, null);
        pickAutoComplete.setAdapter(mPickAutoCompleteAdapter);
        pickAutoComplete.setThreshold(1);
        pickAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AutocompletePrediction item = mPickAutoCompleteAdapter.getItem(i);
                String placeId = item.getPlaceId();
                CharSequence primaryText = item.getPrimaryText(null);

                // Details arrive asynchronously; mUpdatePickDetailsCallback writes PICK_* only
                // when they come back.
                Task<PlaceBufferResponse> placeResult = mGeoDataClient.getPlaceById(placeId);
                placeResult.addOnCompleteListener(mUpdatePickDetailsCallback);
            }
        });

        // Gaining focus, for example by a tap, enlarges the pickup field and shrinks drop, which
        // marks pickup as the field setAddressOnFocusedField fills.
        pickAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    focusField(b);
            }
        });

        // Enter is consumed and moves focus to the drop field; other keys edit the text.
        pickAutoComplete.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                    focusField(false);
                    return true;
                }
                return false;
            }
        });

        // Tapping the right-side drawable clears the pickup. Index 2 of getCompoundDrawables is
        // the right drawable, so the layout must give this field one. The test compares the
        // touch's raw screen X with the field's right edge minus the drawable width. Example:
        // right edge 1000 and drawable width 60 means a release at raw X 940 or more clears it.
        pickAutoComplete.setOnTouchListener(new View.OnTouchListener() {
            final int DRAWABLE_LEFT = 0;
            final int DRAWABLE_TOP = 1;
            final int DRAWABLE_RIGHT = 2;
            final int DRAWABLE_BOTTOM = 3;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (motionEvent.getRawX() >= (pickAutoComplete.getRight() - pickAutoComplete.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // Clearing zeroes the coordinates and empties the text; launchHome later
                        // falls back to the current location if no pickup is chosen again.
                        StaticVariables.PICK_LAT = 0d;
                        StaticVariables.PICK_LONG = 0d;
                        StaticVariables.PICK_PLACE = "";
                        pickAutoComplete.setText(StaticVariables.PICK_PLACE);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Builds the drop field as a mirror of the pickup field. A chosen suggestion resolves through
     * mUpdateDropDetailsCallback, which also reveals the go buttons, and Enter leaves the screen
     * instead of moving focus.
     */
    private void initDropAutoComplete() {
        dropAutoComplete = (AutoCompleteTextView) findViewById(R.id.drop_place_autocomplete_text);

        mGeoDataClient = Places.getGeoDataClient(this, null);
        mDropAutoCompleteAdapter = new PlaceAutocompleteAdapter(this, mGeoDataClient, BOUNDS_PLACE_SEARCH, null);
        dropAutoComplete.setAdapter(mDropAutoCompleteAdapter);
        dropAutoComplete.setThreshold(1);
        dropAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AutocompletePrediction item = mDropAutoCompleteAdapter.getItem(i);
                String placeId = item.getPlaceId();
                CharSequence primaryText = item.getPrimaryText(null);
                Task<PlaceBufferResponse> placeResult = mGeoDataClient.getPlaceById(placeId);
                placeResult.addOnCompleteListener(mUpdateDropDetailsCallback);
            }
        });

        dropAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // b is true here, so this calls focusField(false), enlarging the drop field and
                // shrinking pickup.
                if (b)
                    focusField(!b);
            }
        });

        // Enter in the drop field is consumed and leaves the screen through launchHome; other keys
        // edit the text.
        dropAutoComplete.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                    launchHome();
                    return true;
                }
                return false;
            }
        });

        // Tapping the right drawable clears the drop. Once DROP_PLACE is empty, the poller hides
        // the go buttons on its next run, within 500 ms.
        dropAutoComplete.setOnTouchListener(new View.OnTouchListener() {
            final int DRAWABLE_LEFT = 0;
            final int DRAWABLE_TOP = 1;
            final int DRAWABLE_RIGHT = 2;
            final int DRAWABLE_BOTTOM = 3;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (motionEvent.getRawX() >= (dropAutoComplete.getRight() - dropAutoComplete.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        StaticVariables.DROP_LAT = 0d;
                        StaticVariables.DROP_LONG = 0d;
                        StaticVariables.DROP_PLACE = "";
                        dropAutoComplete.setText(StaticVariables.DROP_PLACE);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Marks the active field by scale: the chosen one animates to 1.0 and the other to 0.75 over
     * 250 ms. setAddressOnFocusedField reads these scales, so a field counts as active only once
     * its scale has reached exactly 1.0. The chosen field also takes focus and the keyboard is
     * requested.
     */
    private void focusField(boolean pick) {
        if (pick) {
            pickAutoComplete.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).start();
            dropAutoComplete.animate().scaleX(0.75f).scaleY(0.75f).setDuration(250).start();
            pickAutoComplete.requestFocus();
            showKeyboard();
        } else {
            dropAutoComplete.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).start();
            pickAutoComplete.animate().scaleX(0.75f).scaleY(0.75f).setDuration(250).start();
            dropAutoComplete.requestFocus();
            showKeyboard();
        }
    }

    /**
     * Wires the home, work and other fields so that at most one is expanded, a selection fills the
     * active main field, and a confirmed location is sent to the server and saved to the profile.
     * It then loads the saved coordinates and resolves them to addresses.
     */
    private void initExpandableIconsSet() {
        home = (ExpandableEditText) findViewById(R.id.homePlace);
        work = (ExpandableEditText) findViewById(R.id.workPlace);
        other = (ExpandableEditText) findViewById(R.id.otherPlace);

        // Focus on a saved-place field is turned into a click, so keyboard or focus moves expand
        // it just like a tap.
        home.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    home.performClick();
            }
        });

        work.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    work.performClick();
            }
        });

        other.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    other.performClick();
            }
        });

        // Each click expands one field and contracts the other two, so only the clicked one stays
        // open.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                home.expand();
                work.contract();
                other.contract();
            }
        });

        work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                home.contract();
                work.expand();
                other.contract();
            }
        });

        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                home.contract();
                work.contract();
                other.expand();
            }
        });

        // Picking a saved place fills the pickup or drop field, whichever is currently at full
        // scale.
        home.setOnSelectedListener(new ExpandableEditText.OnSelectedListener() {
            @Override
            public void onSelectedListener(String address, LatLng latLng) {
                setAddressOnFocusedField(address, latLng);
            }
        });
        work.setOnSelectedListener(new ExpandableEditText.OnSelectedListener() {
            @Override
            public void onSelectedListener(String address, LatLng latLng) {

                setAddressOnFocusedField(address, latLng);
            }
        });
        other.setOnSelectedListener(new ExpandableEditText.OnSelectedListener() {
            @Override
            public void onSelectedListener(String address, LatLng latLng) {
                setAddressOnFocusedField(address, latLng);
            }
        });


        // Set "Home Work Other" locations -> Send to server -> Save in stored profile

        home.setDoneListener(new ExpandableEditText.OnDoneListener() {
            // Shows a loader and reads the rider's mobile from the stored profile. It formats the
            // point as "lat,lng", e.g. 26.1 and 91.7 give "26.1,91.7", and sends it under the
            // "Home" label.
            @Override
            public void onSetLocation(String address, final LatLng latLng) {


                home.showLoader();

                StorageManager storageManager = new StorageManager(PickDropActivity.this);

                Map<String, String> profile = storageManager.LoadProfile();

                final String mobile = profile.get("mobile");
                final String coors = String.valueOf(latLng.latitude) + "," + String.valueOf(latLng.longitude);
                connector.setRiderPlace("Home", mobile, coors, new Connector.OnSetRiderPlaceListener() {
                    @Override
                    public void OnRiderPlaceSetSuccess() {
                        home.hideLoader();
                        StorageManager storageManager = new StorageManager(PickDropActivity.this);
                        Map<String, String> profile = storageManager.LoadProfile();
                        profile.put("home", coors);
                        storageManager.SaveProfile(profile);
                    }

                    @Override
                    public void OnRiderPlaceSetFailure() {
                        home.hideLoader();
                    }
                });

            }

            @Override
            public void onCancelLocationSet() {

            }
        });
        // Same flow as home, sent under "Work" and saved under the "work" key on success.
        work.setDoneListener(new ExpandableEditText.OnDoneListener() {
            @Override
            public void onSetLocation(String address, final LatLng latLng) {


                work.showLoader();

                StorageManager storageManager = new StorageManager(PickDropActivity.this);
                Map<String, String> profile = storageManager.LoadProfile();

                final String mobile = profile.get("mobile");
                final String coors = String.valueOf(latLng.latitude) + "," + String.valueOf(latLng.longitude);
                connector.setRiderPlace("Work", mobile, coors, new Connector.OnSetRiderPlaceListener() {
                    @Override
                    public void OnRiderPlaceSetSuccess() {
                        work.hideLoader();
                        StorageManager storageManager = new StorageManager(PickDropActivity.this);
                        Map<String, String> profile = storageManager.LoadProfile();
                        profile.put("work", coors);
                        storageManager.SaveProfile(profile);
                    }

                    @Override
                    public void OnRiderPlaceSetFailure() {
                        work.hideLoader();
                    }
                });
            }

            @Override
            public void onCancelLocationSet() {

            }
        });
        // Same flow as home, sent under "Other" and saved under the "other" key on success.
        other.setDoneListener(new ExpandableEditText.OnDoneListener() {
            @Override
            public void onSetLocation(String address, final LatLng latLng) {


                other.showLoader();

                StorageManager storageManager = new StorageManager(PickDropActivity.this);
                Map<String, String> profile = storageManager.LoadProfile();

                final String mobile = profile.get("mobile");
                final String coors = String.valueOf(latLng.latitude) + "," + String.valueOf(latLng.longitude);
                connector.setRiderPlace("Other", mobile, coors, new Connector.OnSetRiderPlaceListener() {
                    @Override
                    public void OnRiderPlaceSetSuccess() {
                        other.hideLoader();
                        StorageManager storageManager = new StorageManager(PickDropActivity.this);
                        Map<String, String> profile = storageManager.LoadProfile();
                        profile.put("other", coors);
                        storageManager.SaveProfile(profile);
                    }

                    @Override
                    public void OnRiderPlaceSetFailure() {
                        other.hideLoader();
                    }
                });
            }

            @Override
            public void onCancelLocationSet() {

            }
        });

        // Load saved places from the stored profile and resolve their addresses

        StorageManager storageManager = new StorageManager(PickDropActivity.this);
        Map<String, String> profile = storageManager.LoadProfile();

        // Each stored value is expected as "lat,lng". A missing key, the literal text "null" or an
        // empty string is skipped, so that field keeps no place.
        String homeCoordinates = profile.get("home");
        String workCoordinates = profile.get("work");
        String otherCoordinates = profile.get("other");
        if (homeCoordinates != null && !homeCoordinates.equalsIgnoreCase("null") && !homeCoordinates.equalsIgnoreCase("")) {
            // Example: "26.1,91.7" splits into "26.1" and "91.7" and becomes LatLng(26.1, 91.7).
            // setPlace then looks up its address.
            String[] split = homeCoordinates.split(",");
            setPlace(new LatLng(Double.parseDouble(split[0]), Double.parseDouble(split[1])), home);
        }
        if (workCoordinates != null && !workCoordinates.equalsIgnoreCase("null") && !workCoordinates.equalsIgnoreCase("")) {
            String[] split = workCoordinates.split(",");
            setPlace(new LatLng(Double.parseDouble(split[0]), Double.parseDouble(split[1])), work);
        }
        if (otherCoordinates != null && !otherCoordinates.equalsIgnoreCase("null") && !otherCoordinates.equalsIgnoreCase("")) {
            String[] split = otherCoordinates.split(",");
            setPlace(new LatLng(Double.parseDouble(split[0]), Double.parseDouble(split[1])), other);
        }

    }

    /**
     * Writes the address and coordinates to whichever main field is at full scale. An empty
     * address is ignored. If neither focusField call ran in onCreate, both fields are still at the
     * default scale 1.0 and both receive the address.
     */
    private void setAddressOnFocusedField(String address, LatLng latLng) {

        if (address.equalsIgnoreCase(""))
            return;
        if (pickAutoComplete.getScaleX() == 1.0f) {
            StaticVariables.PICK_PLACE = address;
            StaticVariables.PICK_LAT = latLng.latitude;
            StaticVariables.PICK_LONG = latLng.longitude;
            pickAutoComplete.setText(address);
        }

        if (dropAutoComplete.getScaleX() == 1.0f) {
            StaticVariables.DROP_PLACE = address;
            StaticVariables.DROP_LAT = latLng.latitude;
            StaticVariables.DROP_LONG = latLng.longitude;
            dropAutoComplete.setText(address);
        }
    }

    /**
     * Shows the field's loader and asks GoogleCoordinateFetcher for the address of the coordinate.
     * When onPlaceAvailable fires, it hides the loader and sets the address text together with the
     * coordinate.
     */
    private void setPlace(final LatLng coordinate, final ExpandableEditText editText) {
        editText.showLoader();
        final GoogleCoordinateFetcher googleCoordinateFetcher = new GoogleCoordinateFetcher(this);
        googleCoordinateFetcher.getAddress(coordinate.latitude, coordinate.longitude, new GoogleCoordinateFetcher.PlaceInterface() {
            @Override
            public void onPlaceAvailable(String place) {
                editText.hideLoader();
                editText.setText(place, coordinate);
            }
        });
    }

    /**
     * Pulse for the go overlay, built in onCreate and started by the drop callback and the poller.
     */
    private Animation overlayAnimation;

    /**
     * Called when the background frame gains focus. It hides the soft keyboard using a window
     * token, which it takes from the currently focused view when there is one.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        // If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Sets the window's soft-input mode to always visible rather than opening the keyboard for a
     * specific view; the mode stays on the window.
     */
    public void showKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Back does not return to an earlier screen; it goes through the same exit as the go buttons.
     */
    @Override
    public void onBackPressed() {
        launchHome();
    }

    /**
     * Every exit path leads here, including back, the go buttons and Enter in the drop field. An
     * empty pickup falls back to the current location, and an empty drop has its coordinates reset
     * to 0.
     */
    private void launchHome() {
        if (StaticVariables.PICK_PLACE.equalsIgnoreCase("")) {
            StaticVariables.PICK_LAT = StaticVariables.CURR_LAT;
            StaticVariables.PICK_LONG = StaticVariables.CURR_LONG;
            StaticVariables.PICK_PLACE = StaticVariables.CURR_PLACE;
        }
        if (StaticVariables.DROP_PLACE.equalsIgnoreCase("")) {
            StaticVariables.DROP_LAT = 0d;
            StaticVariables.DROP_LONG = 0d;
            StaticVariables.DROP_PLACE = "";
        }


        // Finishing after the start removes this screen from the back stack.
        startActivity(new Intent(this, MainPageActivity.class));
        finish();
    }

    /**
     * The poller's record of whether the go buttons are shown and pulsing; it only acts when this
     * differs from what DROP_PLACE implies.
     */
    boolean isAnimating = false;
    Connector connector;


    /**
     * Runs on the main thread's looper, so the poller may touch views directly.
     */
    Handler pollHandler = new Handler();
    /**
     * Every 500 ms, hides the go buttons and detaches the pulse when DROP_PLACE is empty, or shows
     * them and starts the pulse when it is set. Because of isAnimating, the animation is only
     * restarted when that state flips.
     */
    Runnable goButtonsPoller = new Runnable() {
        @Override
        public void run() {

            if (StaticVariables.DROP_PLACE.equalsIgnoreCase("")) {
                if (isAnimating) {
                    go.setVisibility(View.INVISIBLE);
                    go_overlay.setVisibility(View.INVISIBLE);
                    go_overlay.setAnimation(null);
                    isAnimating = false;

                }
            } else {
                if (!isAnimating) {
                    go_overlay.startAnimation(overlayAnimation);
                    go_overlay.setVisibility(View.VISIBLE);
                    go.setVisibility(View.VISIBLE);
                    isAnimating = true;
                }
            }
            // Reschedules itself, so the chain runs until onPause removes it.
            pollHandler.postDelayed(goButtonsPoller, 500);
        }
    };


    @Override
    protected void onResume() {
        // Starts the polling chain each time the activity resumes.
        pollHandler.post(goButtonsPoller);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // A null token removes every pending callback and message on this handler, ending the
        // chain so it does not run while paused.
        pollHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }



}
