/*
 * Shows a paged list of program reservations fetched from a remote API and lets the user filter it
 * by category. onCreateView reads a one-shot "MyPage" preference flag to choose my-page mode (no
 * search icon or guide header, category "99") or normal mode, and wires the search icon to fetch
 * the category list once and then show a single-choice dialog. onActivityCreated must run before
 * any load, because it builds the HTTP handler, the connectivity checker, the backing list and the
 * adapter; onResume then reloads from page zero. Each load sets a fresh listener on the shared
 * handler, posts the current category and page number, appends the sorted rows and installs a
 * scroll listener that asks for the next page at the list bottom. The first non-empty page also
 * syncs the Firebase topic subscription and the guide header.
 */
package com.galrorel.tarppro.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrorel.tarppro.R;
import com.galrorel.tarppro.adapter.ProgramReservationAdapter;
import com.galrorel.tarppro.http.BasicAsyncHttpHandler;
import com.galrorel.tarppro.listener.RequestStatusListener;
import com.galrorel.tarppro.model.ProgramCategory;
import com.galrorel.tarppro.model.ProgramReservation;
import com.galrorel.tarppro.util.Connectivity;
import com.galrorel.tarppro.util.NoScrollTextView;
import com.galrorel.tarppro.util.Utility;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ReservationFragment extends Fragment implements BackHandlerFragment.BackHandlerInterface {


    /**
     * Receives a plain-text copy of the guide HTML so that its line count can size
     * titleHeaderTextView.
     */
    private TextView sampleTextView;

    public String myPageString;
    /**
     * True until the first non-empty successful page of this view, so topic sync and header setup
     * run once per onCreateView.
     */
    Boolean isFirstTime;
    /**
     * Set in onCreateView from the MyPage flag; keeps the guide header hidden even after
     * setHeaderTextWithURL fills it.
     */
    Boolean isMyPageActive;
    Boolean isLoading;
    /**
     * Backing list shared with the adapter; reloads clear it and each page is appended to it.
     */
    ArrayList<ProgramReservation> reservationArrayList;
    ProgramReservationAdapter adapter;
    Connectivity connectivity;
    /**
     * One handler serves the program, paging and category requests, and each request sets a new
     * listener on it just before posting.
     */
    BasicAsyncHttpHandler basicAsyncHttpHandler;
    private NoScrollTextView titleHeaderTextView;
    /**
     * Empty until the category request succeeds; after that the search icon reuses it without
     * another request.
     */
    ArrayList<ProgramCategory> categoryArray;
    /**
     * Item checked when the category dialog opens; reset to 0 on each onCreateView.
     */
    int categorySelectedIndex;
    private ListView mListView;
    private BackHandlerFragment selectedFragment;
    /**
     * Page number sent as display_no: 0 on a fresh load and incremented before each next-page
     * request.
     */
    int displayNumber;
    ImageView searchIconImageView;
    ImageView clubLogoIcon;
    /**
     * Latest scroll state, first visible row and visible row count, written by the scroll listener
     * and read by isScrollCompleted.
     */
    int scrollState;
    /**
     * Copied from isMoreDataFlg of the first row of each page; paging only runs when it is 0, and
     * reloads set it to 1 so no paging fires before the first response.
     */
    int isMoreFlg;
    int currentVisibleItemCount;
    int firstVisibleItem;
    /**
     * Category code sent as category_kubun: empty in normal mode until a category is picked, "99"
     * in my-page mode, otherwise the picked category's kubun.
     */
    String reservation_kubun;

    TextView title_reservation_header;

    /**
     * Takes no arguments; all state is set up in onCreateView and onActivityCreated.
     */
    public static ReservationFragment newInstance() {
        ReservationFragment fragment = new ReservationFragment();
        return fragment;
    }
    public ReservationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen drops loaded pages and starts again
        // from page zero; it relies on onActivityCreated having created the list, adapter and
        // handler.
        this.reloadProgramResevationListView(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.reservation_layout, container, false);
        // A new view starts with no categories, so the first search tap fetches them again.
        categoryArray = new ArrayList<>();
        title_reservation_header = (TextView)view.findViewById(R.id.title_reservation_header);
        mListView = (ListView)view.findViewById(R.id.reservation_list_view);
        searchIconImageView = (ImageView)view.findViewById(R.id.search_icon);
        this.titleHeaderTextView = (NoScrollTextView)view.findViewById(R.id.title_header_reservation_textView);
        this.sampleTextView = (TextView)view.findViewById(R.id.title_header_reservation_textView1);
        clubLogoIcon = (ImageView)view.findViewById(R.id.club_logo_icon);
        displayNumber = 0;
        isMoreFlg = 1;
        isFirstTime = true;
        isMyPageActive = false;
        isLoading = false;

        // The MyPage flag is read and then cleared at once, so it applies only to this creation; a
        // later creation shows normal mode unless the flag is set again.
        SharedPreferences sharedpreferences =  PreferenceManager.getDefaultSharedPreferences(getContext());

        String pageString = sharedpreferences.getString("MyPage","");
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("MyPage", "");
        editor.apply();
        reservation_kubun = "";
        if (pageString.equals("MyPage")){
            Log.d("This is from my page","From My Page String : "+pageString);
            title_reservation_header.setText(getResources().getString(R.string.title_mypage_reservation_header_layout));
            searchIconImageView.setVisibility(View.GONE);
            titleHeaderTextView.setVisibility(View.GONE);
            isMyPageActive = true;
            reservation_kubun = "99";
        } else {
            title_reservation_header.setText(getResources().getString(R.string.title_activity_reservation_layout));
            searchIconImageView.setVisibility(View.VISIBLE);
            titleHeaderTextView.setVisibility(View.VISIBLE);
            // The club logo URL is read from the "access_tok" preference; an empty value skips
            // Picasso and leaves the layout's own image.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            String imageString = sharedPreferences.getString("access_tok","");
            if (!imageString.isEmpty()){
                Picasso.with(getContext()).load(imageString).placeholder(R.mipmap.club_no_image).into(clubLogoIcon);
            }

        }
        Log.d("From My Page", "MyPage String:" + pageString);
        categorySelectedIndex = 0;
        searchIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Categories are requested only while the cached list is empty; the else branch
                // shows the dialog straight away.
                if (categoryArray.isEmpty()){
                    if (!isInternetConnected()){
                        return;
                    }
                    // This listener replaces the one set by the last program load, so the response
                    // goes to the category path.
                    basicAsyncHttpHandler.setRequestStatusListener(new RequestStatusListener() {
                        @Override
                        public void onSuccess(int httpCode, JSONArray data) {
                            Log.d("onSuccess", "data: " + (data == null ? "null" : data.toString()));
                            Log.d("onSuccess", "code: " + httpCode);
                            // Parses the array into categories, caches them in categoryArray and
                            // opens the dialog with them.
                            categoryArray = ProgramCategory.getProgramCategoryListFromJSOn(data,getActivity());
                            searchIconPressed(categoryArray);
                        }

                        @Override
                        public void onSuccess(int httpCode, JSONObject data) {
                            Log.d("onSuccess", "data: " + (data == null ? "null" : data.toString()));
                        }

                        @Override
                        public void onFailure(int httpCode, JSONArray data) {
                            Log.d("onFailure", "data: " + (data == null ? "null" : data.toString()));
                            Log.d("onFailure", "code: " + httpCode);
                            // Code 0 is treated as no reply from the server and raises an alert;
                            // other failure codes are only logged.
                            if(httpCode == 0) {
                                Utility.showAlertMessage("Information","サーバーに接続できませんでした。しばらくしてからもう一度お試しください。",getActivity());
                            }
                        }

                        @Override
                        public void onFailure(int httpCode, JSONObject data) {
                            Log.d("onFailure", "data: " + (data == null ? "null" : data.toString()));
                            if(httpCode == 0) {
                                Utility.showAlertMessage("Information","サーバーに接続できませんでした。しばらくしてからもう一度お試しください。",getActivity());
                            }
                        }
                    });

                    final JSONObject request = new JSONObject();
                    StringEntity entity = null;
                    try {
                        entity = new StringEntity(request.toString());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
                    // club_id is sent as an empty string when the preference is missing.
                    String clubID = sharedPref.getString("club_id","");
                    RequestParams params = new RequestParams();
                    params.put("club_id",clubID);
                    basicAsyncHttpHandler.executePostRequest("https://api.example/user/mSystem/api/v2/user/reservaion/category_list/", params);

                } else {
                    searchIconPressed(categoryArray);
                }
            }
        });

        return view;


    }

    /**
     * Returns the Connectivity result; on false it also shows an alert, so callers just return
     * without requesting.
     */
    public boolean isInternetConnected() {
        if (connectivity.isDataConnected()){
            return true;
        }else {
            Utility.showAlertMessage("インターネット接続エラー","インターネット接続を確認してもう一度お試しください。",getActivity());
            return false;
        }
    }

    /**
     * Renders the guide HTML with clickable links, then sizes the header from a plain-text twin:
     * for example 3 lines at a 40 px line height gives a 120 px header.
     */
    private void setHeaderTextWithURL(String htmlStr, String url) {

        AsyncHttpClient.log.d("ReservationFragment", "Html string :: " + htmlStr);
        this.titleHeaderTextView.setText(Html.fromHtml(htmlStr));
        this.titleHeaderTextView.setMovementMethod(LinkMovementMethod.getInstance());
        this.sampleTextView.setText(Html.fromHtml(htmlStr).toString().trim());
        int heightToBeSetforTextView = this.sampleTextView.getLineCount() * this.sampleTextView.getLineHeight();

        this.titleHeaderTextView.setHeight(heightToBeSetforTextView);
        // In my-page mode the header stays hidden even though the caller has just made it visible.
        if (isMyPageActive == true){
            this.titleHeaderTextView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler, connectivity checker, list and adapter are created here, after
        // onCreateView, because loads and the search icon use them.
        basicAsyncHttpHandler = new BasicAsyncHttpHandler(getContext());
        connectivity = new Connectivity(getContext());

        reservationArrayList = new ArrayList<ProgramReservation>();
        adapter = new ProgramReservationAdapter(getActivity(), reservationArrayList, this);
        mListView.setAdapter(adapter);

    }

    /**
     * Resets paging state and empties the list before requesting page zero, so rows from earlier
     * loads are not kept.
     */
    public void reloadProgramResevationListView(int currentCount){
        displayNumber = 0;
        isMoreFlg = 1;
        this.reservationArrayList.clear();
        this.loadReservationProgramData(0);
    }


    /**
     * currentCount is the list position selected once results arrive: 0 for a fresh list, or the
     * previous list size for a next page so the first new row comes to the top.
     */
    public void loadReservationProgramData(final int currentCount) {

        // Without a connection nothing is posted and the list keeps its current rows.
        if (!isInternetConnected()){
            return;
        }


        this.basicAsyncHttpHandler.setRequestStatusListener(new RequestStatusListener() {
            @Override
            public void onSuccess(int httpCode, JSONArray data) {
                Log.d("onSuccess", "data: " + (data == null ? "null" : data.toString()));
                Log.d("onSuccess", "code: " + httpCode);


            }

            @Override
            public void onSuccess(int httpCode, JSONObject data) {
                Log.d("onSuccess", "data: " + (data == null ? "null" : data.toString()));
                // Only code 200 updates the list; other success codes leave it unchanged.
                if (httpCode == 200) {
                    ArrayList<ProgramReservation> reservationlist = new ArrayList<>();
                    // The parser is handed program_date_jp of the last row already held, or an
                    // empty string for a fresh list.
                    String oldStartDate = "";
                    if (reservationArrayList.size() > 0) {
                        oldStartDate = reservationArrayList.get(reservationArrayList.size() - 1).program_date_jp;
                    }
                    reservationlist = ProgramReservation.getProgramReservationListFromJSOn(data,getActivity(),oldStartDate);
                    if (reservationlist.size() > 0){
                        ProgramReservation item = reservationlist.get(0);
                        // Integer.valueOf throws NumberFormatException if the flag is not a
                        // numeric string.
                        isMoreFlg = Integer.valueOf(item.isMoreDataFlg);
                        if (isFirstTime){
                            Log.d("Reservation fragment", "Topic name:: " + item.topic_name);
                            checkTopicNameIsChangedToNewSubscription(item.topic_name);
                            // An empty guide text hides the header; otherwise it is shown and
                            // filled from the HTML.
                            if (item.program_guide_text.isEmpty()){
                                titleHeaderTextView.setVisibility(View.GONE);
                            } else {
                                titleHeaderTextView.setVisibility(View.VISIBLE);
                                setHeaderTextWithURL(item.program_guide_text,item.program_schedule_url);
                            }
                            isFirstTime = false;
                        }

                        // Sorts only the rows of this page by dateTime, ascending; pairs with a
                        // null dateTime compare equal, and the stable sort keeps their order. The
                        // page is then appended after the rows already held.
                        Collections.sort(reservationlist, new Comparator<ProgramReservation>() {
                            @Override
                            public int compare(ProgramReservation lhs, ProgramReservation rhs) {
                                if(lhs.dateTime != null && rhs.dateTime != null) {
                                    return lhs.dateTime.compareTo(rhs.dateTime);
                                } else {
                                    return 0;
                                }
                            }
                        });
                    }

                    reservationArrayList.addAll(reservationlist);
                    Log.i("ITEMSIZE", "size=" + reservationArrayList.size());
                    // Runs even for an empty page, so the list always refreshes after a 200 reply.
                    adapter.notifyDataSetChanged();



                    mListView.setSelection(currentCount);
                    // Now you check it has reached the bottom of the page or not by comparing the firstVisibleItem, visibleItemCount and totalItemCount

                    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            ReservationFragment.this.scrollState = scrollState;
                            // Paging is only checked when the handler's isProgressDialogStopped
                            // flag is set, so scrolling during a request does not start a second
                            // request.
                            if (basicAsyncHttpHandler.isProgressDialogStopped) {
                                isScrollCompleted();
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            Log.d("Reservation Fragment", "current Visible item count ::" + firstVisibleItem + "CurrentCount" + visibleItemCount + "Total count" + totalItemCount);
                            ReservationFragment.this.firstVisibleItem = firstVisibleItem;
                            ReservationFragment.this.currentVisibleItemCount = visibleItemCount;


                        }



                        private void isScrollCompleted() {
                            Log.d("Reservation Fragment", "current Visible item count ::" + currentVisibleItemCount);
                            // Paging fires only when the last row is on screen, the list is idle
                            // and the last response set
                            // isMoreFlg to 0. For example, firstVisibleItem 12 plus 8 visible rows
                            // reaches a size of 20 and requests the next page.
                            if (ReservationFragment.this.currentVisibleItemCount + ReservationFragment.this.firstVisibleItem >= reservationArrayList.size()) {
                                /*** In this way I detect if there's been a scroll which has completed ***/
                                /*** do the work for load more date! ***/
                                if (ReservationFragment.this.scrollState == SCROLL_STATE_IDLE && isMoreFlg == 0) {
                                    // After a first page of 20 rows this sends display_no 1 and
                                    // selects row 20 when the new page arrives.
                                    displayNumber++;
                                    loadReservationProgramData(reservationArrayList.size());
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int httpCode, JSONArray data) {
                Log.d("onFailure", "data: " + (data == null ? "null" : data.toString()));
                Log.d("onFailure", "code: " + httpCode);
                if(httpCode == 0) {
                    Utility.showAlertMessage("Information","サーバーに接続できませんでした。しばらくしてからもう一度お試しください。",getActivity());
                }
            }

            // A null body gives a generic alert; otherwise error.error_msg is shown. A body
            // without those keys throws JSONException, which is only printed, so no alert appears.
            @Override
            public void onFailure(int httpCode, JSONObject data) {
                Log.d("onFailure", "data: "+(data == null ? "null" : data.toString()));
                try {
                    if (data == null) {
                        Utility.showAlertMessage("Information","サーバーに接続できませんでした。しばらくしてからもう一度お試しください。",getActivity());
                    } else {
                        JSONObject errorJSON = data.getJSONObject("error");
                        String message = errorJSON.getString("error_msg");
                        Utility.showAlertMessage("Information", message,getActivity());
                        Log.d("onFailure", "dataString: " + message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // A missing access token is only logged; the request is still sent with an empty
        // access_token.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        String accessToken = sharedPref.getString("access_token","");
        String clubID = sharedPref.getString("club_id","");
        Log.d("Access Tocken", "onActivityCreated: " + (accessToken.isEmpty() ? "" : "available"));
        if (accessToken.equalsIgnoreCase("")){
            Log.d("Access Tocken", "onActivityCreated: Accee token is not available");
        }
        RequestParams params = new RequestParams();
        params.put("access_token",accessToken);
        params.put("club_id",clubID);
        params.put("category_kubun", reservation_kubun);
        params.put("display_no", displayNumber);
        this.basicAsyncHttpHandler.executePostRequest("https://api.example/user/mSystem/api/v2/user/reservaion/program_list/", params);
    }

    /**
     * Compares the topic from the first page with the stored topic_name; on a change it
     * unsubscribes the stored topic (which may be empty), subscribes the new one and stores it.
     */
    public void checkTopicNameIsChangedToNewSubscription(String topicNameString) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String topicNameFromSharedPreference = sharedpreferences.getString("topic_name","");
        if (topicNameString != null){
            if (topicNameString.equals(topicNameFromSharedPreference)) {
                Log.d("Topic tag:", "Topics are similar" + topicNameFromSharedPreference + topicNameString);
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topicNameFromSharedPreference);
                FirebaseMessaging.getInstance().subscribeToTopic(topicNameString);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("topic_name", topicNameString);
                editor.apply();
            }
        } else if (!topicNameFromSharedPreference.isEmpty() && topicNameFromSharedPreference.length() != 0) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topicNameFromSharedPreference);
        }

    }

    /**
     * Builds dialog labels in list order, so the index picked maps straight back to
     * categoryArrayList.
     */
    public void searchIconPressed(final ArrayList<ProgramCategory> categoryArrayList){

        final CharSequence[] categoryArray = new CharSequence[categoryArrayList.size()];
        for (int i = 0; i < categoryArrayList.size();i++){
            categoryArray[i] = categoryArrayList.get(i).getCategory_name();
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle("Search");
        dialogBuilder.setSingleChoiceItems(categoryArray, categorySelectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking a category stores its index and kubun, resets paging and loads page zero
                // of that category, then closes the dialog; the next opening pre-checks the same
                // item.
                categorySelectedIndex = which;
                reservation_kubun = categoryArrayList.get(which).getCategory_kubun();
                reservationArrayList.clear();
                isMoreFlg = 1;
                displayNumber = 0;
                loadReservationProgramData(0);
                dialog.cancel();
            }
        }).setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.create().show();

    }

    @Override
    public void onBackPressed() {
        // Back presses are passed to the child registered through setSelectedFragment; with none
        // registered the press is only logged.
        if(selectedFragment == null || !selectedFragment.onBackPressed()) {
            Log.d("Back Button Pressedd", "Back button from my page:" );
            if (selectedFragment != null) {
                selectedFragment.onBackPressed();
            }
        }
        Log.d("Back Button Pressedd", "Back button from my page:" );
    }

    @Override
    public void setSelectedFragment(BackHandlerFragment backHandlerFragment) {
        this.selectedFragment = backHandlerFragment;
    }
}
