/*
 * Shows one news page in a WebView, with the club logo above it. The page URL comes from the
 * fragment arguments under "URLString", and the logo URL comes from default shared preferences.
 * loadWebViewUsingURL enables JavaScript, clears the cache and installs a client that sends mail,
 * phone and social links to other apps. The same client shows an indeterminate progress dialog
 * while a page loads.
 */
package com.galrorel.tarppro.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.galrorel.tarppro.R;
import com.squareup.picasso.Picasso;

public class DetailNewsFragment extends Fragment {
    WebView detailWebView;
    public ProgressDialog progressDialog;
    private static final String TAG = "Detail News Activity";
    String webURLString;
    ImageView clubLogoIcon;

    public static DetailNewsFragment newInstance() {
        DetailNewsFragment fragment = new DetailNewsFragment();
        return fragment;
    }

    public DetailNewsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.detail_news_layout, container, false);
        clubLogoIcon = (ImageView) rootView.findViewById(R.id.club_logo_icon);
        //The club logo URL is stored under the "access_tok" key
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String club_logo_URL = prefs.getString("access_tok", "");
        // With no stored logo URL the image view keeps whatever the layout gives it, and Picasso
        // shows the placeholder only while a real URL loads.
        if (!club_logo_URL.isEmpty()){
            Picasso.with(getContext()).load(club_logo_URL).placeholder(R.mipmap.club_no_image).into(clubLogoIcon);

        }
        detailWebView = (WebView) rootView.findViewById(R.id.news_webView);
        // newInstance sets no arguments, so the caller must supply a Bundle holding "URLString"
        // before this view is created.
        webURLString = getArguments().getString("URLString");
        loadWebViewUsingURL(webURLString);
        return rootView;
    }

    @Override
    public void onResume() {
        Log.d("OnResume", "OnResume From News Details News");
        super.onResume();
    }
    //This is used to load given its url which is selected by user
    public void loadWebViewUsingURL(String urlString) {
        detailWebView.getSettings().setJavaScriptEnabled(true);
        // Passing true also removes cached files on disk, so each page is fetched fresh.
        detailWebView.clearCache(true);
        // A new dialog is made on every call and shared by the client callbacks below:
        // onPageStarted shows it, and onPageFinished or onReceivedError dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        detailWebView.setWebViewClient(new WebViewClient() {
            // Returns true for a URL handed to another app, so the WebView loads only the others.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "url= " + url);
                if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                else  if ((url.indexOf("twitter") != -1) || (url.indexOf("facebook.com") != -1) || (url.indexOf("line.me") != -1) || url.startsWith("line:")){
                    detailWebView.stopLoading();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // False lets the WebView load every other URL itself.
                return false;
            }
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //started
                Log.d(TAG, "onPageStarted");
                progressDialog.show();
                super.onPageStarted(view, url, favicon);
            }
            public void onPageFinished(WebView view, String url) {

                Log.d(TAG, "onPageFinished");
                //finished the progress
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Dismissing here keeps the dialog from staying on screen when a load fails.
                progressDialog.dismiss();
                super.onReceivedError(view, errorCode, description, failingUrl);

            }


        });
        detailWebView.loadUrl(urlString);
        // These settings let the page use its own viewport width and start zoomed out to fit the
        // screen.
        detailWebView.getSettings().setLoadWithOverviewMode(true);
        detailWebView.getSettings().setUseWideViewPort(true);
    }

}
