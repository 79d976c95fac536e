/*
 * Loads the signed-in user's program history from the server once, in onCreate, and lists it. It
 * first checks the data connection, then installs a listener on the handler and posts the stored
 * access token. A 200 array reply is parsed into ProgramHistory items. If any items arrive, the
 * header text is set and a new adapter is bound to the list view. Object replies and object
 * failures are only logged.
 */
package com.galrorel.tarppro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.galrorel.tarppro.adapter.ProgramHistoryAdapter;
import com.galrorel.tarppro.http.BasicAsyncHttpHandler;
import com.galrorel.tarppro.listener.RequestStatusListener;
import com.galrorel.tarppro.model.ProgramHistory;
import com.galrorel.tarppro.util.Connectivity;
import com.galrorel.tarppro.util.Utility;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramHistoryActivity extends Activity {

    ArrayList<ProgramHistory> programHistoryArrayList;
    /**
     * Shown in the header only after at least one history entry has arrived.
     */
    final String programListTitle = "過去1年分の履歴を表示しています";
    private ListView mListView;
    TextView headerTitleListTextView;

    BasicAsyncHttpHandler basicAsyncHttpHandler;
    ProgramHistoryAdapter adapter;
    Connectivity connectivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_history);
        mListView = (ListView) findViewById(R.id.program_history_list_view);
        headerTitleListTextView = (TextView) findViewById(R.id.title_header_program_history_textView);

        basicAsyncHttpHandler= new BasicAsyncHttpHandler(this);
        connectivity = new Connectivity(this);
        // Starts empty so the field is non-null before any reply, including when the offline
        // branch returns early.
        programHistoryArrayList = new ArrayList<>();
        // Offline: alert and return, so no request is sent and the list view never gets an
        // adapter.
        if(!connectivity.isDataConnected() ){

            Utility.showAlertMessage("インターネット接続エラー","インターネット接続を確認してもう一度お試しください。",this);
            return;
        }

        basicAsyncHttpHandler.setRequestStatusListener(new RequestStatusListener() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("onSuccess", "data: " + (response == null ? "null" : response.toString()));
            }

            @Override
            public void onSuccess(int statusCode, JSONArray response) {
                Log.d("onSuccess", "data: " + (response == null ? "null" : response.toString()));
                Log.d("onSuccess", "code: " + statusCode);
                if (statusCode == 200) {
                    // The parsed list replaces the field rather than being appended to it.
                    programHistoryArrayList =  ProgramHistory.getProgramHistoryListFromJSOn(response, ProgramHistoryActivity.this);

                    // An empty result leaves both the header and the list view untouched.
                    if(programHistoryArrayList.size() > 0) {
                        Log.i("ITEMSIZE", "size="+programHistoryArrayList.size());
                        headerTitleListTextView.setText(programListTitle);

                        adapter= new ProgramHistoryAdapter(ProgramHistoryActivity.this, programHistoryArrayList);
                        mListView.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, JSONObject errorResponse) {
                Log.d("onFailure", "data: " + (errorResponse == null ? "null" : errorResponse.toString()));
            }

            @Override
            public void onFailure(int statusCode, JSONArray errorResponse) {
                Log.d("onFailure", "data: " + (errorResponse == null ? "null" : errorResponse.toString()));
                Log.d("onFailure", "code: " + statusCode);
                // Only status 0 (no response) alerts the user; other failure codes are only
                // logged.
                if (statusCode == 0){
                    Utility.showAlertMessage("Information", "サーバーに接続できませんでした。しばらくしてからもう一度お試しください。", ProgramHistoryActivity.this);
                }
            }
        });

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String accessToken = pref.getString("access_token", "");
        Log.d("Access Tocken", "onActivityCreated");
        if (accessToken.equalsIgnoreCase("")) {
            Log.d("Access Tocken", "onActivityCreated: Accee token is not available");
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("access_token", accessToken);
        // Only the token is sent; unlike the detail screen, no club id goes with it.
        basicAsyncHttpHandler.executePostRequest("https://reservations.example/user/mSystem/api/v2/user/my_page/program_history/", requestParams);

    }




}
