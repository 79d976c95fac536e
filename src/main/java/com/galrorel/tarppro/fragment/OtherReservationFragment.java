/*
 * Shows a reservation web page inside a WebView after asking the server for a connection id that
 * the page URL needs. When the view is built, a logo image URL is read from default shared
 * preferences and loaded into the header icon. Each time the fragment resumes with a data
 * connection, it sends a POST carrying the stored access token and club id. A 200 reply with a
 * non-empty app_connection_id builds the page URL and passes it to loadWebViewUsingURL. That
 * method sets up the WebView, hands mail, phone and social links to other apps, and shows a
 * progress dialog while pages load.
 */
package com.galrorel.tarppro.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.galrorel.tarppro.R;
import com.galrorel.tarppro.http.BasicAsyncHttpHandler;
import com.galrorel.tarppro.listener.RequestStatusListener;
import com.galrorel.tarppro.util.Connectivity;
import com.galrorel.tarppro.util.Utility;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherReservationFragment extends Fragment {

    /**
     * Both helpers are created in onActivityCreated, which runs before onResume, so they are ready
     * when onResume first uses them.
     */
    BasicAsyncHttpHandler basicAsyncHttpHandler;
    Connectivity connectivity;
    View view;
    ImageView clubLogoIcon;

    WebView otherReservationWebView;
    String webURLString;

    /**
     * Replaced on each loadWebViewUsingURL call; the WebViewClient shows it when a page starts and
     * dismisses it when the page finishes or fails.
     */
    public ProgressDialog progressDialog;


    public OtherReservationFragment() {
    }

    public static OtherReservationFragment newInstance() {
        OtherReservationFragment otherReservationFragment = new OtherReservationFragment();
        return otherReservationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.other_reservation_layout, container, false);

        clubLogoIcon = (ImageView) view.findViewById(R.id.club_logo_icon);
        // The image URL is read from the preference stored under "access_tok"; the empty default
        // skips Picasso, so the icon keeps whatever the layout gives it.
        String club_logo_url_png = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("access_tok", "");
        if (!club_logo_url_png.isEmpty()) {
            // The placeholder is shown while the image loads.
            Picasso.with(getContext()).load(club_logo_url_png).placeholder(R.mipmap.club_no_image).into(clubLogoIcon);
        }

        otherReservationWebView = (WebView) view.findViewById(R.id.other_reservation_webView);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        basicAsyncHttpHandler = new BasicAsyncHttpHandler(getContext());
        connectivity = new Connectivity(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning to this fragment sends the request again and
        // reloads the page on success.
        if (connectivity.isDataConnected()) {
            // The listener is set before the request is sent so the reply is routed to it.
            basicAsyncHttpHandler.setRequestStatusListener(new RequestStatusListener() {
                @Override
                public void onSuccess(int code, JSONArray data) {
                }

                @Override
                public void onSuccess(int status_code, JSONObject data) throws JSONException {
                    Log.d("onSuccess", "data: " + ((data == null) ? "null" : data.toString()));
                    Log.d("onSuccess", "code: " + status_code);

                    switch (status_code) {
                        case 200:
                            // Only status 200 is handled; any other success code is logged and
                            // ignored.
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());

                            String club_id = sharedPref.getString("club_id", "");
                            // getString throws JSONException when the key is absent, and this
                            // method passes it on to the caller; an empty value stops here and no
                            // page is loaded.
                            String app_connection_id = data.getString("app_connection_id");
                            if (app_connection_id.isEmpty()) {
                                return;
                            }
                            // For example, club_id "12" and app_connection_id "abc" give a URL
                            // ending in "?club_id=12&app_id=abc"; an unset club_id leaves
                            // "club_id=" with nothing after it.
                            String url_link = "https://reservations.example/user/rental/?club_id=" + club_id + "&app_id=" + app_connection_id;
                            Log.d("url:", url_link);

                            loadWebViewUsingURL(url_link);
                            break;
                    }
                }

                @Override
                public void onFailure(int status_code, JSONArray data) {
                }

                @Override
                public void onFailure(int status_code, JSONObject data) {
                    Log.d("onFailture", "data: " + ((data == null) ? "null" : data.toString()));
                    Log.d("onFailure", "code: " + status_code);
                    String dataString;
                    try {
                        // A null body gets a fixed message saying the server could not be reached;
                        // otherwise the server's error.error_msg is shown.
                        if (data == null) {
                            Utility.showAlertMessage("Information", "サーバーに接続できませんでした。しばらくしてからもう一度お試しください。", getActivity());
                        } else {
                            dataString = data.getJSONObject("error").getString("error_msg");
                            Utility.showAlertMessage("Information", dataString, getActivity());
                            Log.d("onFailure", "dataString: " + dataString);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            String url = "https://reservations.example/user/mSystem/api/v2/user/my_page/change_email/";
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
            String access_token = pref.getString("access_token", "");
            String club_id = pref.getString("club_id", "");

            // The POST carries the access token and club id from default shared preferences, with
            // empty strings when either is unset.
            RequestParams params = new RequestParams();
            params.put("access_token", access_token);
            params.put("club_id", club_id);
            basicAsyncHttpHandler.executePostRequest(url, params);

        } else {
            // Without a data connection no request is sent, and only this alert appears.
            Utility.showAlertMessage("インターネット接続エラー",
                    "インターネット接続を確認してもう一度お試しください。", getActivity());
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadWebViewUsingURL(String webURLString) {
        // JavaScript is enabled and the cache, including disk files, is cleared before each load.
        WebSettings settings = otherReservationWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        otherReservationWebView.clearCache(true);
        // Indeterminate mode shows a spinner with no progress value.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        otherReservationWebView.setWebViewClient(new WebViewClient() {
            // Mail, phone and social links are handed to external apps
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("ContentValues", "url= " + url);
                Intent intent;
                // Checks run in order: mailto and tel links open with ACTION_VIEW. After that, any
                // URL containing "twitter", "facebook.com" or "line.me", or starting with "line:",
                // stops the current load and opens the same way. Returning true keeps these URLs
                // out of the WebView.
                if (url.startsWith("mailto:")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("tel:")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.indexOf("twitter") != -1 || url.indexOf("facebook.com") != -1 || url.indexOf("line.me") != -1 || url.startsWith("line:")) {
                    otherReservationWebView.stopLoading();
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // Returning false lets the WebView load every URL not handed to another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("ContentValues", "onPageStarted");
                // The dialog is shown on each page start, including pages reached by following
                // links.
                progressDialog.show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("ContentValues", "onPageFinished");
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Dismissing here as well keeps the dialog from staying up after a failed load.
                progressDialog.dismiss();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        otherReservationWebView.loadUrl(webURLString);
        // Overview mode and wide viewport make the page fit the screen width.
        otherReservationWebView.getSettings().setLoadWithOverviewMode(true);
        otherReservationWebView.getSettings().setUseWideViewPort(true);
    }
}
