/*
 * Lists the user's program history fetched from the server. All setup happens in onCreateView:
 * views are looked up, the HTTP handler and its listener are created, and a POST with the stored
 * access token is sent. A 200 reply with a JSON array is turned into ProgramHistory items and
 * shown through ProgramHistoryAdapter. Only the array-form callbacks act; the object-form ones
 * just log.
 */
package com.galrorel.tarppro.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrorel.tarppro.R;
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

public class ProgramHistoryFragment extends Fragment{

    BasicAsyncHttpHandler basicAsyncHttpHandler;
    Connectivity connectivity;

    ArrayList<ProgramHistory> programHistoryArrayList;
    ProgramHistoryAdapter adapter;

    /**
     * Shown as the list header only once at least one history item has arrived.
     */
    final String programListTitle = "過去1年分の履歴を表示しています";
    TextView headerTitleListTextView;

    private ListView mListView;
    public ProgramHistoryFragment() {
    }

    public static ProgramHistoryFragment newInstance() {
        ProgramHistoryFragment programHistoryFragment = new ProgramHistoryFragment();
        return programHistoryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.program_history_layout, container, false);

        mListView = (ListView) view.findViewById(R.id.program_history_list_view);

        headerTitleListTextView = (TextView) view.findViewById(R.id.title_header_program_history_textView);

        basicAsyncHttpHandler = new BasicAsyncHttpHandler(getActivity());

        connectivity = new Connectivity(getActivity());

        programHistoryArrayList = new ArrayList<>();

        // The alert does not return, so the request below is still sent without a connection.
        if (!connectivity.isDataConnected()) {
            Utility.showAlertMessage("インターネット接続エラー",
                    "インターネット接続を確認してもう一度お試しください。", getActivity());
        }

        // The listener must be attached before executePostRequest so the reply reaches it.
        basicAsyncHttpHandler.setRequestStatusListener(new RequestStatusListener() {
            @Override
            public void onSuccess(int code, JSONArray data) {
                Log.d("onSuccess", "data: " + ((data == null) ? "null" : data.toString()));
                Log.d("onSuccess", "code: " + code);

                switch (code) {
                    case 200:
                        // The parsed list replaces the one created above. If it is empty, neither
                        // the header text nor the adapter is set, so the screen keeps its layout
                        // defaults.
                        programHistoryArrayList = ProgramHistory.getProgramHistoryListFromJSOn(data, getActivity());
                        if (programHistoryArrayList.size() > 0) {
                            Log.i("ITEMSIZE", "size=" + programHistoryArrayList.size());
                            headerTitleListTextView.setText(programListTitle);
                            adapter = new ProgramHistoryAdapter(getActivity(), programHistoryArrayList);
                            // A new adapter is made for each successful reply rather than updating
                            // an existing one.
                            mListView.setAdapter(adapter);
                        }
                        break;
                }
            }

            @Override
            public void onSuccess(int code, JSONObject data) {
                Log.d("onSuccess", "data: " + ((data == null) ? "null" : data.toString()));
            }


            @Override
            public void onFailure(int code, JSONArray data) {
                // Only code 0 gets an alert; any other failure code is just logged.
                Log.d("onFailure", "data: " + ((data == null) ? "null" : data.toString()));
                Log.d("onFailure", "code: " + code);
                // Code 0 means the server could not be reached
                if (code == 0) {
                    Utility.showAlertMessage("Information", "サーバーに接続できませんでした。しばらくしてからもう一度お試しください。", getActivity());
                }
            }

            @Override
            public void onFailure(int code, JSONObject data) {
                Log.d("onFailure", "data: " + ((data == null) ? "null" : data.toString()));
            }
        });

        // An empty token is only logged; the request is still sent with an empty access_token
        // value.
        String access_token = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("access_token", "");
        if (access_token.equalsIgnoreCase("")){
            Log.d("Access Tocken", "onActivityCreated: Accee token is not available" );
        }

        RequestParams params = new RequestParams();
        params.put("access_token", access_token);
        String url = "https://reservations.example/user/mSystem/api/v2/user/my_page/program_history/";
        // The request goes out once per view creation, so recreating the view fetches the history
        // again.
        basicAsyncHttpHandler.executePostRequest(url, params);

        return view;
    }
}
