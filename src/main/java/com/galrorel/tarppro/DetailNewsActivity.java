/*
 * Shows one web page, whose address comes from the launching Intent's "URLString" extra, inside a
 * WebView that has JavaScript on and starts with an empty cache. A WebViewClient sends mailto
 * links to a compose app and tel links to the dialer. It sends Twitter, Facebook and LINE links to
 * an external viewer, and any other link loads in place. One ProgressDialog is shown when a page
 * starts and dismissed when it finishes or fails. onCreate has to assign detailWebView before it
 * calls loadWebViewUsingURL, because that method configures the view.
 */
package com.galrorel.tarppro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DetailNewsActivity extends Activity {

    private final static String TAG = "Detail News Activity";
    WebView detailWebView;
    String webURLString;
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_news_webview_activity);
        detailWebView = (WebView) findViewById(R.id.news_webView);

        Bundle extras = getIntent().getExtras();
        // The launching Intent must carry extras holding "URLString", because getExtras returns
        // null when an Intent has none.
        webURLString = extras.getString("URLString");

        loadWebViewUsingURL(webURLString);
    }

    public void loadWebViewUsingURL(String URLString) {
        detailWebView.getSettings().setJavaScriptEnabled(true);

        // Passing true also deletes the cached files on disk, so each opening fetches the page
        // again rather than reusing stored copies.
        detailWebView.clearCache(true);

        // A new dialog is made on each call, and the client callbacks below read this field, so
        // they always show and dismiss the most recent one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);

        detailWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d(TAG,"url= "+url);
                // The check is by prefix, so only URLs that begin with the scheme are handed off.
                // Returning true keeps the WebView from trying to load the link itself.
                if (url.startsWith(MailTo.MAILTO_SCHEME)) {

                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                    // After the compose or dial app is started, the current page is reloaded in
                    // the WebView.
                    view.reload();
                    return true;
                }else  if ( url.startsWith(WebView.SCHEME_TEL)) {
                    Intent intent = new Intent( Intent.ACTION_DIAL, Uri.parse( url ) );
                    startActivity( intent );
                    view.reload();
                    return true;
                }
                else if ((url.indexOf("twitter") != -1) || (url.indexOf("facebook.com") != -1) || (url.indexOf("line.me") != -1) || url.startsWith("line:")) {
                    // Any load already in progress is stopped before the link is opened by
                    // whatever app handles ACTION_VIEW.
                    detailWebView.stopLoading();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                    return true;
                }
                // Links handed to another app return true above; the WebView loads every other URL.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted");
                // The dialog is indeterminate, so it shows a spinner with no percentage.
                progressDialog.show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished");
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
                // Dismissing here as well keeps the spinner from staying up when a load fails
                // without the page ever finishing.
                progressDialog.dismiss();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        detailWebView.loadUrl(URLString);
        // Overview mode together with a wide viewport zooms out so the full width of the page fits
        // the screen.
        detailWebView.getSettings().setLoadWithOverviewMode(true);
        detailWebView.getSettings().setUseWideViewPort(true);
    }
}
