/*
 * Wires the hosting AppCompatActivity's toolbar, navigation drawer and drawer header to the saved
 * profile, and routes each navigation menu choice to a screen, a dialog or an external intent.
 * Construction order matters: initStorage loads the profile map, init binds the toolbar, drawer
 * toggle and NavigationView and captures the header view, and initHeader then fills that header
 * from the map. The same map, loaded once, also feeds the My Info dialog, the change-password flow
 * and past rides. showMessage builds the styled confirmation and error dialogs, and the show/hide
 * action bar methods fade the toolbar and logo together.
 */
package com.zalralio.wifycab.Activities.MainPageUser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalralio.wifycab.Activities.AboutActivity;
import com.zalralio.wifycab.Activities.EditProfileActivity;
import com.zalralio.wifycab.Activities.EmergencyContactsActivity;
import com.zalralio.wifycab.Activities.LoginActivity;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.Activities.OTPChangePassActivity;
import com.zalralio.wifycab.Activities.PastRideActivity;
import com.zalralio.wifycab.Activities.PromOffersActivity;
import com.zalralio.wifycab.Activities.ReferAndEarnActivity;
import com.zalralio.wifycab.Activities.RideLaterActivity;
import com.zalralio.wifycab.Backend.Utilities.ActionBarDrawerToggleCustom;
import com.zalralio.wifycab.Backend.Utilities.HorizontalLoader;
import com.zalralio.wifycab.R;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class DrawerClass implements NavigationView.OnNavigationItemSelectedListener{
    DrawerLayout mDrawerLayout;
    RelativeLayout mContentFrame;
    Toolbar toolbar;
    ImageView toolbarLogo;
    Context context;
    StorageManager storageManager;
    /**
     * Replaced by the map from initStorage and read with the keys "photo", "name", "rating",
     * "mobile" and "email"; a key that is absent yields null.
     */
    Map<String,String> profileData=new HashMap<>();
    View mHeaderLayout;
    CircleImageView hImage;
    TextView hName,hRating;
    RatingBar hratingBar;

    /**
     * The context must be an AppCompatActivity whose content view already holds the drawer,
     * toolbar and navigation view, because every lookup casts it and calls findViewById.
     */
    public DrawerClass(Context context){
        this.context=context;
        initialize();
    }

    /**
     * initStorage must come before initHeader so profileData is filled, and init before initHeader
     * because it sets mHeaderLayout.
     */
    private void initialize() {
        initStorage();
        init();
        initHeader();
    }

    private void init() {
        mContentFrame=(RelativeLayout) getActivity().findViewById(R.id.content_frame);
        mDrawerLayout=(DrawerLayout) getActivity().findViewById(R.id.drawer_layout_main);
        toolbar=(Toolbar) getActivity().findViewById(R.id.toolbar_main);
        toolbarLogo=(ImageView) getActivity().findViewById(R.id.main_toolbar_wify_logo);
        // Installs the toolbar as the support action bar; the home-as-up slot shows the menu icon
        // and the title is blanked.
        getActivity().setSupportActionBar(toolbar);
        final ActionBar ab=getActivity().getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setTitle("");

        ActionBarDrawerToggle mToolbarToggle=new ActionBarDrawerToggleCustom(getActivity(), mContentFrame,mDrawerLayout,
                R.string.open_drawer, R.string.close_drawer);
        // The toggle is registered as a drawer listener and synced so its indicator matches the
        // drawer's current open or closed state.
        mDrawerLayout.addDrawerListener(mToolbarToggle);
        mToolbarToggle .setDrawerIndicatorEnabled(true);
        mToolbarToggle .syncState();
        // A transparent scrim means the content behind the open drawer is not dimmed.
        mDrawerLayout.setScrimColor(getActivity().getResources().getColor(android.R.color.transparent));
        NavigationView nav=(NavigationView) getActivity().findViewById(R.id.nav_view);

        nav.setNavigationItemSelectedListener(this);
        nav.bringToFront();
        // Needs the navigation view to declare at least one header; initHeader looks up all its
        // widgets inside this view.
        mHeaderLayout=nav.getHeaderView(0);
    }

    private void initHeader() {
        hImage=(CircleImageView) mHeaderLayout.findViewById(R.id.img_profile);
        hName=(TextView) mHeaderLayout.findViewById(R.id.name_profile);
        hratingBar=(RatingBar) mHeaderLayout.findViewById(R.id.my_rating_bar);
        hRating=(TextView) mHeaderLayout.findViewById(R.id.my_rating);

        final String image=profileData.get("photo");
        String name=profileData.get("name");
        String rating=profileData.get("rating");

        // On load failure the placeholder drawable is set again, so the header keeps the default
        // picture.
        Picasso.with(context).load(URLs.home+URLs.data+image).placeholder(R.drawable.profile_image).into(hImage, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                hImage.setImageResource(R.drawable.profile_image);
            }
        });
        hName.setText(name);
        // A missing or non-numeric rating leaves the bar at its current value, while the text view
        // below still shows the stored rating string as is.
        try {
            hratingBar.setRating(Float.parseFloat(rating));
        }catch (NumberFormatException | NullPointerException e){}
        hRating.setText(rating);

        // Tapping the header opens the same My Info dialog as the menu entry and closes the
        // drawer.
        mHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMyInfo();
                closeDrawer();
            }
        });
    }

    private void initStorage(){
        storageManager=new StorageManager(context);
        profileData=storageManager.LoadProfile();
    }

    public void openDrawer(){
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawer(){
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Closes first, then locks, so swipes cannot reopen the drawer until enableDrawer unlocks it.
     */
    public void disableDrawer(){
        closeDrawer();
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void enableDrawer(){
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Ids not listed fall through with no action, but the drawer is still closed and true is
        // returned, which marks the item as selected.
        switch (item.getItemId()){
            case R.id.nav_myinfo:
                startMyInfo();
                break;
            case R.id.nav_change_password:
                showChangePassword();
                break;
            case R.id.nav_past_rides:
                startPastRides();
                break;
            case R.id.nav_pending_rides:
                startPendingRides();
                break;
            case R.id.nav_call_emergency:
                startEmergencyContacts();
                break;
            case R.id.nav_call_refer:
                startReferAndEarn();
                break;
            case R.id.nav_call_promo:
                startPromotions();
                break;
            case R.id.nav_about:
                showAbout();
                break;
            case R.id.nav_rate_us:
                showRateUs();
                break;
            case R.id.nav_call_admin:
                showAdmin();
                break;
            case R.id.nav_logout:
                startLogout();
                break;
        }

        // Closing is deferred by 150 ms, so it happens after the chosen dialog has been shown or
        // activity launched.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        },150);
        return true;
    }

    /**
     * Two-step flow: a confirmation dialog, then Connector.getOTP for the stored mobile; on
     * success OTPChangePassActivity starts with the profile map, OTP and mobile, and this activity
     * finishes.
     */
    private void showChangePassword() {
        final String mobile=profileData.get("mobile");
        showMessage("Are you sure you want to change password?",
                "Send OTP to the number "+profileData.get("mobile"),
                "SEND OTP", new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                Connector connector=new Connector(context);
                connector.getOTP(profileData.get("mobile"), new Connector.OnOtpListener() {
                    @Override
                    public void onOTPSuccess(String OTP) {
                        // Intent extras need a Serializable, hence the cast; it relies on
                        // LoadProfile returning a HashMap, and this freshly loaded copy goes in
                        // rather than profileData.
                        HashMap<String,String> pMap= (HashMap<String, String>) storageManager.LoadProfile();
                        Intent i=new Intent(context, OTPChangePassActivity.class);
                        i.putExtra("profile_map",pMap);
                        i.putExtra("otp",OTP);
                        i.putExtra("mobile",mobile);
                        context.startActivity(i);
                        ((Activity)context).finish();
                    }

                    // Both failure callbacks show an error dialog with only a DISMISS button; the
                    // Volley path passes its message through as the description.
                    @Override
                    public void onOTPFailure() {
                        showMessage("Error","Something went wrong","DISMISS", new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        },null,null,null,null);
                    }

                    @Override
                    public void onVolleyError(String message) {
                        showMessage("Error",message,"DISMISS", new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        },null,null,null,null);
                    }
                } );
            }
        }, "NO I'M NOT", new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        },null,null);
    }

    /**
     * Inflates the contact layout and shows it in a styled dialog at once, while the WebView setup
     * and page load are posted 500 ms later; the horizontal loader covers the wait.
     */
    private void showAdmin() {
        final View dialogView=((Activity)context).getLayoutInflater().inflate(R.layout.contact_us_layout,null);
        final View horLayout=dialogView.findViewById(R.id.hor_lay);
        final HorizontalLoader loader=new HorizontalLoader(context,horLayout);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final WebView webView = (WebView) dialogView.findViewById(R.id.about_us_webview);
                webView.clearCache(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setBuiltInZoomControls(false);
                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        // The checks use contains, so any URL holding "mailto:" goes to a mail app
                        // and any holding "tel:" to the dialer with the number prefilled; other
                        // URLs load in this same WebView. Returning true stops the WebView from
                        // also loading the original request.
                        if (request.getUrl().toString().contains("mailto:")){
                            Intent intent = new Intent(Intent.ACTION_SENDTO, request.getUrl());
                            context.startActivity(intent);
                        }else if (request.getUrl().toString().contains("tel:")){
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(request.getUrl());
                            context.startActivity(intent);
                        }else {
                            view.loadUrl(request.getUrl().toString());
                        }
                        return true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // The loader shows for every page start, including links followed inside
                        // the view, and hides when that page finishes.
                        loader.showLoader();
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // The WebView is set visible here, once a page has finished loading.
                        webView.setVisibility(View.VISIBLE);
                        loader.hideLoader();
                        super.onPageFinished(view, url);
                    }
                });
                webView.loadUrl(URLs.about_us);
            }
        },500);

        new MaterialStyledDialog.Builder(context)
                .setCustomView(dialogView)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.mipmap.ic_launcher)
                .withDialogAnimation(true, Duration.FAST)
                .setTitle(null)
                .setDescription(null)
                .setHeaderDrawable(R.drawable.dialog_background)
                .show();
    }

    /**
     * Builds the profile dialog from profileData each time it opens, so it reflects the map loaded
     * at construction rather than any later storage change.
     */
    private void startMyInfo() {
        View dialogView= ((Activity)context).getLayoutInflater().inflate(R.layout.profile_dialog,null);
        final CircleImageView image;
        final TextView nameText,mobileText,emailText,closeText,editText,ratingText;
        final RatingBar ratingBar;

        image=(CircleImageView) dialogView.findViewById(R.id.myinfo_image);
        nameText=(TextView) dialogView.findViewById(R.id.myinfo_name);
        mobileText=(TextView) dialogView.findViewById(R.id.myinfo_mobile);
        emailText=(TextView) dialogView.findViewById(R.id.myinfo_email);
        ratingBar=(RatingBar) dialogView.findViewById(R.id.myinfo_rating);
        ratingText=(TextView) dialogView.findViewById(R.id.myinfo_ratingtext);
        closeText=(TextView) dialogView.findViewById(R.id.myinfo_close);
        editText=(TextView) dialogView.findViewById(R.id.myinfo_edit);

        String photo=profileData.get("photo");
        // The name is normalised for display, e.g. "jOHN doe" becomes "John Doe".
        String name=toCamelCase(profileData.get("name"));
        String mobile=profileData.get("mobile");
        String mail=profileData.get("email");
        // Defaults to 0 when the rating is missing or not a number, so the bar is empty and the
        // text reads "0.0".
        float rating=0;
        try {
            rating = Float.parseFloat(profileData.get("rating"));
        }catch (NumberFormatException | NullPointerException e){}
        Picasso.with(context).load(URLs.home+URLs.data+photo).placeholder(R.drawable.profile_image).into(image, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                image.setImageResource(R.drawable.profile_image);
            }
        });
        nameText.setText("Name : "+name);
        mobileText.setText("Mobile : "+mobile);
        // The literal text "null" and an empty string both count as no email; a dimmed white
        // prompt (alpha 100 of 255) is shown instead.
        if (mail.equalsIgnoreCase("null")||mail.equalsIgnoreCase("")){
            emailText.setText("No mail set, Set one...");
            emailText.setTextColor(Color.argb(100,255,255,255));
        }else {
            emailText.setText("Email : "+mail);
        }
        ratingBar.setRating(rating);
        // Float to string always carries a decimal, e.g. 4 shows as "4.0" and 4.5 as "4.5".
        ratingText.setText(""+rating);

        final MaterialStyledDialog dialog=new MaterialStyledDialog.Builder(context)
                .setCustomView(dialogView)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.mipmap.ic_launcher)
                .withDialogAnimation(true, Duration.FAST)
                .setTitle(null)
                .setDescription(null)
                .setHeaderDrawable(R.drawable.dialog_background)
                .show();

        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the label red just before the dialog closes.
                closeText.setTextColor(Color.RED);
                dialog.dismiss();
            }
        });

        // Passes a HashMap copy of profileData to EditProfileActivity, then finishes this activity
        // and dismisses the dialog; the local context shadows the field.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity context=((Activity)DrawerClass.this.context);
                Intent i=new Intent(DrawerClass.this.context, EditProfileActivity.class);
                i.putExtra("profile_map",new HashMap<>(profileData));
                context.startActivity(i);
                context.finish();
                dialog.dismiss();
            }
        });
    }

    private void startEmergencyContacts() {
        context.startActivity(new Intent(context, EmergencyContactsActivity.class));
    }

    /**
     * On confirmation, clears the stored data through StorageManager, finishes this activity and
     * opens LoginActivity; the negative button only dismisses.
     */
    private void startLogout() {
        showMessage("Are you sure?", "You want to logout...", "YES I DO", new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                StorageManager storageManager=new StorageManager(context);
                storageManager.clearStorage();
                Activity ac=(Activity) context;
                ac.finish();
                context.startActivity(new Intent(context,LoginActivity.class));
            }
        }, "NO I AM NOT", new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }, null,null);
    }

    private void startPromotions() {
        context.startActivity(new Intent(context, PromOffersActivity.class));
    }

    private void startReferAndEarn() {
        context.startActivity(new Intent(context, ReferAndEarnActivity.class));
    }

    /**
     * PastRideActivity receives the stored mobile number as the "mobile" extra.
     */
    private void startPastRides() {
        Intent i=new Intent(context,PastRideActivity.class);
        i.putExtra("mobile",profileData.get("mobile"));
        getActivity().startActivity(i);
    }

    private void startPendingRides() {
        context.startActivity(new Intent(context, RideLaterActivity.class));
    }

    private AppCompatActivity getActivity(){
        return (AppCompatActivity) context;
    }

    /**
     * Capitalises the first letter of each space-separated word and lowercases the rest, keeping
     * the input's length and spacing: a space is appended after each split piece until the builder
     * reaches the input length. Trace "a  b": split gives "a", "", "b"; "A" (1 of 4) adds a space,
     * the empty piece (2 of 4) adds another, "B" reaches 4 and stops, giving "A  B". Trailing
     * spaces are dropped by split but restored the same way.
     */
    private String toCamelCase(String s){
        if (s == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(s.length());
        for (String string:s.split(" ")) {
            if(!string.isEmpty()){
                builder.append(string.substring(0,1).toUpperCase());
                builder.append(string.substring(1).toLowerCase());
            }
            if (builder.length()!=s.length())
                builder.append(" ");
        }
        return builder.toString();
    }

    /**
     * Builds and shows a header-with-icon dialog with up to three buttons and returns it already
     * showing; callers here pass null for the neutral or negative text and callback they do not
     * use.
     */
    public MaterialStyledDialog showMessage(
            String title,
            String desc,
            String positiveText,
            MaterialDialog.SingleButtonCallback positiveCallBack,
            String neutral,
            MaterialDialog.SingleButtonCallback neutralCallBack,
            String negative,
            MaterialDialog.SingleButtonCallback negativeCallBack
    ){
        MaterialStyledDialog dialog=new MaterialStyledDialog.Builder(context)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.mipmap.ic_launcher)
                .withDialogAnimation(true, Duration.FAST)
                .setTitle(title)
                .setDescription(desc)
                .setHeaderDrawable(R.drawable.dialog_background)
                .onPositive(positiveCallBack)
                .setPositiveText(positiveText)
                .onNeutral(neutralCallBack)
                .setNeutralText(neutral)
                .onNegative(negativeCallBack)
                .setNegativeText(negative)
                .show();
        return dialog;
    }

    /**
     * Fades the toolbar and logo to transparent over 500 ms, then sets both GONE through separate
     * Handler posts timed to the end of the fade, so the views stop taking layout space.
     */
    public void hideActionBar(){
        toolbar.animate().alpha(0f).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toolbar.setVisibility(View.GONE);
            }
        },500);

        toolbarLogo.animate().alpha(0f).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toolbarLogo.setVisibility(View.GONE);
            }
        },500);
    }

    /**
     * Hides at once; alpha is zeroed as well, so a later showActionBar fades in from transparent.
     */
    public void hideActionBarNoAnim(){
        toolbar.setAlpha(0f);
        toolbar.setVisibility(View.GONE);

        toolbarLogo.setAlpha(0f);
        toolbarLogo.setVisibility(View.GONE);
    }

    /**
     * Visibility is set before animating, so the fade from the current alpha up to 1 is seen.
     */
    public void showActionBar(){
        toolbar.setVisibility(View.VISIBLE);
        toolbar.animate().alpha(1f).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();

        toolbarLogo.setVisibility(View.VISIBLE);
        toolbarLogo.animate().alpha(1f).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
    }

    private void showAbout() {
        Intent intent = new Intent(context, AboutActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Tries the store app's market URI first; if no activity handles it, ActivityNotFoundException
     * triggers the same listing opened as a web page.
     */
    private void showRateUs() {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }
}
