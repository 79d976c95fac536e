/*
 * Builds the member page: it shows the member's email and member type, a two-entry menu, and a
 * button for changing the email address. onCreateView reads access_token and club_id from the
 * default shared preferences and posts both on two calls. One call fetches member information each
 * time the view is created. The other runs on each button tap and returns an app_connection_id,
 * which is opened in the browser as a reset-email URL. Both calls go through the one
 * basicAsyncHttpHandler, each setting its own RequestStatusListener just before posting. Menu taps
 * replace the container R.id.mypage_layout_all with a history or reservation fragment and push
 * that change onto the back stack.
 */
package com.galrorel.tarppro.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galrorel.tarppro.R;
import com.galrorel.tarppro.adapter.MyPageListAdapter;
import com.galrorel.tarppro.http.BasicAsyncHttpHandler;
import com.galrorel.tarppro.listener.RequestStatusListener;
import com.galrorel.tarppro.model.MemberInformation;
import com.galrorel.tarppro.util.Connectivity;
import com.galrorel.tarppro.util.Utility;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPageChildFragment extends Fragment {

    /**
     * Holds the inflated root, which onCreateView returns at its end.
     */
    View view;
    private ListView mListView;
    /**
     * Shared by the member-information load and the change-email tap; each path sets its own
     * listener on this one instance right before executing its POST.
     */
    BasicAsyncHttpHandler basicAsyncHttpHandler;
    Connectivity connectivity;
    MyPageListAdapter adapter;

    /**
     * Menu labels; the item click handler compares list entries to these constants with ==, which
     * matches because menuList is filled with these same instances.
     */
    static final String reservationProgramString = "予約済みプログラム";
    static final String programHistoryString = "参加履歴一覧";

    public static MyPageChildFragment newInstance() {
        MyPageChildFragment fragment = new MyPageChildFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mypage_child_layout, container, false);
        mListView = (ListView) view.findViewById(R.id.mypage_list_view);

        final TextView memberEmailTextView = (TextView) view.findViewById(R.id.member_mail_address_textview);
        final TextView memberTypeTextView = (TextView) view.findViewById(R.id.member_type_textview);
        Button changeEmailAdress = (Button) view.findViewById(R.id.change_emailAddress_button);

        connectivity = new Connectivity(getActivity());
        basicAsyncHttpHandler = new BasicAsyncHttpHandler(getActivity());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Missing keys fall back to an empty string, and both requests below are still sent with
        // whatever value was read.
        final String access_token = preferences.getString("access_token", "");
        final String club_id = preferences.getString("club_id", "");
        Log.d("Access Tocken", "onActivityCreated");
        // A missing token is only logged; it does not disable the button or skip the
        // member-information request.
        if (access_token.equalsIgnoreCase("")) {
            Log.d("Access Tocken", "onActivityCreated: Accee token is not available");
        }

        changeEmailAdress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Log.d("Change Email Address", "Email address will changed here..");
                // Connectivity is checked on every tap, so a tap while offline shows an alert and
                // sends nothing.
                if (!connectivity.isDataConnected()) {
                    Utility.showAlertMessage("インターネット接続エラー",
                            "インターネット接続を確認してもう一度お試しください。", getActivity());
                } else {
                    // Replaces the member-information listener on the shared handler, so the reply
                    // to the change_email POST is handled here.
                    basicAsyncHttpHandler.setRequestStatusListener(new RequestStatusListener() {
                        @Override
                        public void onSuccess(int code, JSONObject data) throws JSONException {
                            Log.d("onSuccess", "data: " + (data == null ? "null" : data.toString()));
                            Log.d("onSuccess", "code: " + code);
                            // Only HTTP 200 acts; any other code that reaches onSuccess is logged
                            // and then ignored.
                            if (code == 200) {
                                // getString throws JSONException when app_connection_id is absent,
                                // and that exception leaves through this method's throws clause
                                // instead of being caught here.
                                String appsConnectionId = data.getString("app_connection_id");
                                Log.d("App Coone point:", "here:" + appsConnectionId);
                                // An empty id stops the flow before a URL is built, so no browser
                                // is opened.
                                if (appsConnectionId.isEmpty()) {
                                    return;
                                }
                                // Both values are joined straight into the query, e.g. club_id 12
                                // and id ab3 give ...reset_email/?club_id=12&id=ab3.
                                String urlString = "https://app-server.example/user/reset_email/?club_id=" + club_id + "&id=" + appsConnectionId;
                                Log.d("URL String:", "here:" + urlString);
                                // ACTION_VIEW with an https URI hands the page to whichever
                                // installed app handles web links.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                                // Started from the button's context, which stays valid after the
                                // user has left this page.
                                v.getContext().startActivity(intent);
                            }
                        }

                        // Array-shaped replies are ignored on this path, in both the success and
                        // failure callbacks.
                        @Override
                        public void onSuccess(int code, JSONArray data) {

                        }

                        @Override
                        public void onFailure(int code, JSONArray data) {

                        }

                        @Override
                        public void onFailure(int code, JSONObject data) {
                            Log.d("onFailture", "data: " + (data == null ? "null" : data.toString()));
                            Log.d("onFailure", "code: " + code);
                            // A null body is treated as no server reply and gets a generic
                            // connection alert; otherwise the server's text is read from
                            // error.error_msg. If that nested field is missing, the JSONException
                            // is caught and only printed, so the user sees no alert.
                            try {
                                if (data == null) {
                                    String errorMessage = "サーバーに接続できませんでした。しばらくしてからもう一度お試しください。";
                                    Utility.showAlertMessage("Information", errorMessage, getActivity());
                                } else {
                                    String dataString = data.getJSONObject("error")
                                            .getString("error_msg");
                                    Utility.showAlertMessage("Information", dataString, getActivity());
                                    Log.d("onFailure", "dataString: " + dataString);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    // Token and club id go as POST parameters, and the reply arrives
                    // asynchronously at the listener set just above.
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("access_token", access_token);
                    requestParams.put("club_id", club_id);
                    basicAsyncHttpHandler.executePostRequest("https://app-server.example/user/mSystem/api/v2/user/my_page/change_email/", requestParams);
                }
            }
        });

        // The insertion order fixes list positions: reservations at 0, history at 1.
        final ArrayList<String> menuList = new ArrayList<String>();
        menuList.add(reservationProgramString);
        menuList.add(programHistoryString);
        adapter = new MyPageListAdapter(getActivity(), menuList);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                String listItemSelected = (String) mListView.getItemAtPosition(position);
                if (listItemSelected == programHistoryString) {
                    ProgramHistoryFragment fragment = new ProgramHistoryFragment();
                    // Replacing mypage_layout_all and adding a back-stack entry named Settings
                    // lets the back key bring this page back.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mypage_layout_all, fragment, "findThisFragment").addToBackStack("Settings").commit();
                } else if (listItemSelected == reservationProgramString) {
                    // Writes the MyPage marker before switching to ReservationFragment; apply()
                    // updates the in-memory preferences at once and writes to disk in the
                    // background.
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("MyPage", "MyPage");
                    editor.apply();
                    ReservationFragment fragment = new ReservationFragment();
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mypage_layout_all, fragment, "findThisFragment").addToBackStack("Settings").commit();
                }
            }
        });

        // Runs once per onCreateView, so member information is fetched again whenever the view is
        // rebuilt, e.g. when this page is popped back from the back stack.
        if (!connectivity.isDataConnected()) {
            Utility.showAlertMessage("インターネット接続エラー",
                    "インターネット接続を確認してもう一度お試しください。", getActivity());
        } else {
            // This listener stays on the shared handler until a tap on the change-email button
            // sets its own.
            basicAsyncHttpHandler.setRequestStatusListener(new RequestStatusListener() {
                @Override
                public void onSuccess(int code, JSONObject data) throws JSONException {
                    Log.d("onSuccess", "data: " + (data == null ? "null" : data.toString()));
                    Log.d("onSuccess", "code: " + code);
                    if (code == 200) {
                        // Parsing is left to MemberInformation; the email and member type are
                        // passed through toString before display, so both getters must return
                        // non-null values.
                        MemberInformation memberInformation = MemberInformation.getMemberInformationFromJSOn(data, getContext());
                        memberEmailTextView.setText(memberInformation.getEmail().toString());
                        memberTypeTextView.setText(memberInformation.getMember_type().toString());
                    }
                }

                @Override
                public void onFailure(int code, JSONObject data) {
                    Log.d("onFailture", "data: " + (data == null ? "null" : data.toString()));
                    Log.d("onFailure", "code: " + code);
                    // Same handling as the change-email failure: a null body gets a generic alert,
                    // error.error_msg is shown otherwise, and a missing field is only printed.
                    try {
                        if (data == null) {
                            String errorMessage = "サーバーに接続できませんでした。しばらくしてからもう一度お試しください。";
                            Utility.showAlertMessage("Information", errorMessage, getActivity());
                        } else {

                            String dataString = data.getJSONObject("error")
                                    .getString("error_msg");
                            Utility.showAlertMessage("Information", dataString, getActivity());
                            Log.d("onFailure", "dataString: " + dataString);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(int code, JSONArray data) {

                }

                @Override
                public void onFailure(int code, JSONArray data) {

                }
            });
            RequestParams requestParams = new RequestParams();
            requestParams.put("access_token", access_token);
            requestParams.put("club_id", club_id);
            basicAsyncHttpHandler.executePostRequest("https://app-server.example/user/mSystem/api/v2/user/my_page/member_information/", requestParams);
        }

        return view;
    }
}
