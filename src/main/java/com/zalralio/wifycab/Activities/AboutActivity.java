/*
 * Shows the app's version name and three buttons that open the terms, privacy policy and software
 * license pages in an embedded WebView. The WebView and the app bar swap visibility: opening a
 * page hides the app bar, and closing it brings the app bar back. Back, from either the hardware
 * key or the toolbar's up arrow, first closes an open page and only leaves the screen when no page
 * is showing.
 */
package com.zalralio.wifycab.Activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zalralio.wifycab.Activities.MainPageUser.URLs;
import com.zalralio.wifycab.R;

public class AboutActivity extends AppCompatActivity {

    TextView versionCode;
    Button termsOfService, privacyPolicy, softwareLicense;
    WebView webView;
    AppBarLayout appBarLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        versionCode = (TextView) findViewById(R.id.about_version_code);
        termsOfService = (Button) findViewById(R.id.about_terms_of_service);
        privacyPolicy = (Button) findViewById(R.id.about_privacy_policy);
        softwareLicense = (Button) findViewById(R.id.about_softare_license);
        webView = (WebView) findViewById(R.id.about_web_view);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_main);

        // Stays empty if the package lookup fails, so the label then shows an empty string.
        String version = "";
        try {
             PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
             version = pInfo.versionName;
             int verCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionCode.setText(version);
        // Starts with the page hidden and blank so the version details are what the screen first
        // shows.
        hideWebView();
        termsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebView(URLs.terms_conditions);
            }
        });

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebView(URLs.privacy_policy);
            }
        });

        softwareLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebView(URLs.software_license);
            }
        });
    }

    /**
     * Each button calls this with its own URL from URLs, and the settings are applied again on
     * every open before the page loads.
     */
    private void openWebView(String url){
        showWebView();
        // Passing true also clears disk-cached files, so each open fetches the page again.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings()
                .setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(false);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }


    private void hideWebView(){
        webView.setVisibility(View.GONE);
        appBarLayout.setVisibility(View.VISIBLE);
        // Unloads the last page so it does not stay loaded while hidden, and a later open starts
        // from a blank view.
        webView.loadUrl("about:blank");
    }

    private void showWebView(){
        webView.setVisibility(View.VISIBLE);
        appBarLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes through onBackPressed so the up arrow also closes an open page before leaving.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The WebView's visibility is the only state that records whether a page is open.
        if(webView.getVisibility() == View.VISIBLE){
            hideWebView();
        } else {
            super.onBackPressed();
        }
    }
}
