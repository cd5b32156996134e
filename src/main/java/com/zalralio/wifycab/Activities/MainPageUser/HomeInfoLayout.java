/*
 * Drives the home screen's greeting panel: it finds the panel, text and avatar in the hosting
 * activity, fills them from the locally saved profile, and parks them hidden until showInfoLayout
 * slides the panel in and scales the avatar up. The context passed in must be the Activity whose
 * content view already holds these ids, because every lookup casts it. Tapping the avatar hides
 * the panel, then opens the profile editor and finishes the current activity.
 */
package com.zalralio.wifycab.Activities.MainPageUser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralio.wifycab.Activities.EditProfileActivity;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class HomeInfoLayout {
    Context context;
    RelativeLayout panel;
    TextView text;
    CircleImageView imageView;

    public HomeInfoLayout(Context context) {
        this.context = context;
        initializeViews();
    }

    private void initializeViews() {
        /**
         * Initialize layouts
         */
        panel = (RelativeLayout) getActivity().findViewById(R.id.info_window_text_layout);
        text = (TextView) getActivity().findViewById(R.id.info_window_text);
        imageView = (CircleImageView) getActivity().findViewById(R.id.info_window_image);
        /**
         * Set defaults
         */
        panel.measure(0, 0);
        // Shifting the panel right by its own natural width, measured with unspecified specs,
        // moves it out of its resting place; hideInfoLayout and hideInfoLayoutNoAnim reuse this
        // measured width.
        panel.setTranslationX(panel.getMeasuredWidth());  //position layout to right
        imageView.setScaleX(0); //animate image from 0 to normal scale
        imageView.setScaleY(0);
        /**
         *Get name and photo from local saved data
         */
        String image;
        StorageManager storageManager = new StorageManager(context);
        Map<String, String> map = storageManager.LoadProfile();
        String name = map.get("name");
        image = map.get("photo");
        // The stored profile must contain a name. Names over eight characters are cut to eight and
        // given an ellipsis, so "alexander" becomes "Alexande...".
        if (name.length() <= 8) {
            name = toCamelCase(name); //convert to camel case
        } else {
            name = toCamelCase(name.substring(0, 8)) + "...";
        }
        /**
         * Set welcome message with user name
         */
        text.setText("Hi, " + name + "\n" + storageManager.getWelcomeMessage());
        storageManager.setWelcomeMsg();
        // The photo URL is the server's app root, plus the customer data folder, plus the stored
        // file name; the placeholder shows while loading and is set again on error.
        Picasso.with(context).load(URLs.home + URLs.data + image).placeholder(R.drawable.profile_image).into(imageView, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                imageView.setImageResource(R.drawable.profile_image);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideInfoLayout();
                // The 400 ms delay lets most of the 500 ms hide animation play before the activity
                // is replaced.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        Intent intent = new Intent(context, EditProfileActivity.class);
                        StorageManager storageManager = new StorageManager(context);
                        // The profile map is copied into a HashMap so it can travel as a
                        // Serializable extra.
                        intent.putExtra("profile_map", new HashMap<>(storageManager.LoadProfile()));
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }, 400);
            }
        });
    }

    /**
     * Capitalises the first letter of each space-separated word and lowercases the rest. A space
     * is added after a word only while the built text is still shorter than the input. For "john
     * doe": "John" reaches 4 of 8 and gets a space, then "Doe" brings it to 8 and no space
     * follows, giving "John Doe".
     */
    public String toCamelCase(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder camelCaseString = new StringBuilder(str.length());

        for (String word : str.split(" ")) {
            if (!word.isEmpty()) {
                camelCaseString.append(word.substring(0, 1).toUpperCase());
                camelCaseString.append(word.substring(1).toLowerCase());
            }
            if (!(camelCaseString.length() == str.length())) {
                camelCaseString.append(" ");
            }
        }

        return camelCaseString.toString();
    }

    /**
     * anim
     */
    public void showInfoLayout() {
        panel.animate().translationX(0).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        imageView.animate().scaleX(1).scaleY(1).setDuration(500).setInterpolator(new OvershootInterpolator()).start();
    }

    public void hideInfoLayout() {
        panel.animate().translationX(panel.getMeasuredWidth()).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        imageView.animate().scaleX(0).scaleY(0).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
    }

    public void hideInfoLayoutNoAnim() {
        panel.setTranslationX(panel.getMeasuredWidth());
        imageView.setScaleX(0);
        imageView.setScaleY(0);
    }

    private Activity getActivity() {
        return (Activity) context;
    }

}
