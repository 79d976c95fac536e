/*
 * Launch screen and router. A stored access token sends the user straight to TabbarActivity.
 * Otherwise, when the "IsFirstTime" preference is not true, the terms screen opens. Failing both,
 * a club list is fetched by POSTing an empty JSON object. A 200 JSON-array reply becomes a
 * ClubItem list, its raw JSON is saved to preferences, and the list is shown. Tapping a row saves
 * that club's member-site URL and opens LoginActivicity with its ID and logo. When offline, or
 * when the request fails with code 0, a single placeholder row carrying the error text is shown
 * along with an alert.
 */
package com.galrorel.tarppro;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrorel.tarppro.adapter.ClubListItemAdapter;
import com.galrorel.tarppro.http.BasicAsyncHttpHandler;
import com.galrorel.tarppro.listener.RequestStatusListener;
import com.galrorel.tarppro.model.ClubItem;
import com.galrorel.tarppro.util.Connectivity;
import com.galrorel.tarppro.util.Utility;
import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {

    // ListView for club selection
    private ListView mListView;
    ClubListItemAdapter adapter;
    BasicAsyncHttpHandler basicAsyncHttpHandler;
    /**
     * The click listener indexes this list by row position, so it is reassigned together with the
     * adapter whenever rows are shown.
     */
    ArrayList<ClubItem> clubItemList;
    Connectivity connectivity;
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (checkIsAlreadyLogged()) {
            Intent intent = new Intent(MainActivity.this, TabbarActivity.class);
            startActivity(intent);
            // Finishing here keeps Back from returning to this routing screen; the terms branch
            // below does the same.
            finish();
        } else {
            // True unless the stored "IsFirstTime" flag is true, so a fresh install with no
            // preferences goes to the terms screen.
            if (checkIsFirstTimeLoading()) {
                Intent intentForTermsSreen = new Intent(this, TermsOfServiceActivity.class);
                intentForTermsSreen.putExtra("IsFirstTimeLoading", true);
                this.startActivity(intentForTermsSreen);
                finish();
            } else {
                setContentView(R.layout.activity_main);
                mListView = (ListView) findViewById(R.id.clubselection_list_view);
                mListView.setDividerHeight(0);
                basicAsyncHttpHandler = new BasicAsyncHttpHandler(MainActivity.this);
                connectivity = new Connectivity(MainActivity.this);
                clubItemList = new ArrayList<>();

                // This return comes before the click listener is attached, so the offline
                // placeholder row cannot be tapped.
                if (!connectivity.isDataConnected()) {
                    createClubItemDesignForDefault();
                    String errorTitle = "インターネット接続エラー";
                    String errorMessage = "インターネット接続を確認してもう一度お試しください。";
                    Utility.showAlertMessage(errorTitle, errorMessage, MainActivity.this);
                    return;
                }

                basicAsyncHttpHandler.setRequestStatusListener(new RequestStatusListener() {

                    @Override
                    public void onSuccess(int code, JSONObject data) {
                        Log.d("onSuccess", "data: " + (data == null ? "null" : data.toString()));
                    }

                    @Override
                    public void onSuccess(int code, JSONArray data) {
                        Log.d("onSuccess", "data: " + (data == null ? "null" : data.toString()));
                        Log.d("onSuccess", "code: " + code);

                        // Only code 200 fills the list. An empty array saves nothing and leaves
                        // the ListView empty.
                        if (code == 200) {
                            clubItemList = ClubItem.getClubItemListFromJSOn(data, MainActivity.this);
                            if (clubItemList.size() > 0) {
                                //Save the club list into the preferences.
                                String clubListString = data.toString();
                                // The raw JSON array string is stored under "ClubListStringKey",
                                // not the parsed items.
                                saveClubList(clubListString, MainActivity.this);

                                Log.i("ITEMSIZE", "size=" + clubItemList.size());
                                adapter = new ClubListItemAdapter(MainActivity.this, clubItemList);
                                mListView.setAdapter(adapter);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, JSONObject data) {
                        Log.d("onFailure", "data: " + (data == null ? "null" : data.toString()));
                    }

                    @Override
                    public void onFailure(int code, JSONArray data) {
                        Log.d("onFailure", "data: " + (data == null ? "null" : data.toString()));
                        Log.d("onFailure", "code: " + code);
                        // Only code 0, a failure with no HTTP status, shows the placeholder and
                        // alert; other failure codes are only logged.
                        if (code == 0) {
                            createClubItemDesignForDefault();
                            String errorTitle = "Information";
                            String errorMessage = "サーバーに接続できませんでした。しばらくしてからもう一度お試しください。";
                            Utility.showAlertMessage(errorTitle, errorMessage, MainActivity.this);
                        }
                    }
                });

                JSONObject jsonObject = new JSONObject();
                StringEntity requestBody = null;
                try {
                    // The body is the two characters "{}". If encoding fails, requestBody stays
                    // null and is still passed to the request.
                    requestBody = new StringEntity(jsonObject.toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                basicAsyncHttpHandler.executePostRequest("https://clubapp.example/user/mSystem/api/v2/user/club_list/", requestBody);

                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ClubItem selectedClubItem = clubItemList.get(position);
                        Intent intent = new Intent(MainActivity.this, LoginActivicity.class);
                        intent.putExtra("clubImageURL", selectedClubItem.getClub_logo_small());

                        // The numeric club ID is turned into a string because LoginActivicity
                        // reads it with getStringExtra.
                        intent.putExtra("club_id", String.valueOf(selectedClubItem.getClub_id()));
                        String memberURL = selectedClubItem.getUrl_member_site();

                        AsyncHttpClient.log.d("member", "Member URL :" + memberURL);

                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        SharedPreferences.Editor editor = settings.edit();

                        // LoginActivicity's use-without-login button reads this key to open the
                        // member site.
                        editor.putString("url_member_site", memberURL);
                        // This key, "access_tok", is separate from "access_token", which
                        // checkIsAlreadyLogged reads, so storing it does not count as being logged
                        // in.
                        editor.putString("access_tok", selectedClubItem.getClub_logo_small());
                        editor.apply();
                        startActivity(intent);
                    }
                });

            }
        }
    }

    /**
     * Needs mListView, so it is only called after setContentView has run.
     */
    public void createClubItemDesignForDefault() {
        clubItemList = getClubItemListForDefault();
        adapter = new ClubListItemAdapter(MainActivity.this, clubItemList);
        mListView.setAdapter(adapter);
    }

    /**
     * Builds a one-item list whose club name holds the connection-error text, with an empty
     * description and logo, so the adapter can show the message as a row.
     */
    public static ArrayList<ClubItem> getClubItemListForDefault() {
        ArrayList<ClubItem> arrayList = new ArrayList<>();
        ClubItem defaultClubItem = new ClubItem();
        defaultClubItem.setClub_name("サーバーに接続できませんでした。しばらくしてからもう一度お試しください。");
        defaultClubItem.setDescription("");
        defaultClubItem.setClub_logo("");

        arrayList.add(defaultClubItem);
        return arrayList;
    }

    /**
     * apply writes in the background, so the returned true does not confirm the write.
     */
    public boolean saveClubList(String clubListString, Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("ClubListStringKey", clubListString);
        editor.apply();

        return true;
    }

    public boolean checkIsAlreadyLogged() {
        Boolean isLogged = false;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String accessToken = settings.getString("access_token", "");

        // The "" default means a missing key counts as logged out, the same as a stored empty
        // token.
        if (accessToken == null || accessToken.isEmpty() || accessToken.equals("")) {
            isLogged = false;
        } else {
            isLogged = true;
        }

        return isLogged;
    }

    public boolean checkIsFirstTimeLoading() {
        Boolean isFirstTimeLoading = false;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        isFirstTimeLoading = settings.getBoolean("IsFirstTime", false);

        // Inverts the stored flag: a stored true returns false, and a stored false or missing flag
        // returns true.
        if (isFirstTimeLoading == true) {
            isFirstTimeLoading = false;
        } else {
            isFirstTimeLoading = true;
        }
        return isFirstTimeLoading;
    }


    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this screen.
        moveTaskToBack(false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
