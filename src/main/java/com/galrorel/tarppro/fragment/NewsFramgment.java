/*
 * Shows the club's news list: first the copy cached through NewsSQLiteDBHelper, then a refresh
 * from the news endpoint for the stored club_id. The DB helper is created in onCreate and the
 * views are bound in onCreateView. onActivityCreated then creates the HTTP handler and runs the DB
 * load before the network load, so both the helper and the list view exist when either load runs.
 * A successful response is followed by a fresh read from the DB. Tapping a row marks it read in
 * the DB and in memory, refreshes the tab badge through the TabbarActivity given to
 * setMainActivityHandler, and opens DetailNewsFragment.
 */
package com.galrorel.tarppro.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrorel.tarppro.R;
import com.galrorel.tarppro.TabbarActivity;
import com.galrorel.tarppro.adapter.NewsListAdapter;
import com.galrorel.tarppro.http.BasicAsyncHttpHandler;
import com.galrorel.tarppro.listener.RequestStatusListener;
import com.galrorel.tarppro.model.NewsInfo;
import com.galrorel.tarppro.util.Connectivity;
import com.galrorel.tarppro.util.NewsSQLiteDBHelper;
import com.galrorel.tarppro.util.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFramgment extends Fragment {

    /**
     * Set through setMainActivityHandler; it must be non-null before any row is tapped, because
     * the click handler calls refreshBadgeView on it.
     */
    TabbarActivity tabbarActivity;
    NewsListAdapter adapter;
    private ListView mListView;
    private TextView titleHeaderTextView;
    BasicAsyncHttpHandler basicAsyncHttpHandler;
    Connectivity connectivity;
    ArrayList<NewsInfo> newsInfoArrayList;
    ImageView clubLogoIcon;

    NewsSQLiteDBHelper dbHelper = null;

    public static NewsFramgment newInstance() {
        NewsFramgment fragment = new NewsFramgment();
        return fragment;
    }

    public void setMainActivityHandler(TabbarActivity tabbarActivity) {
        this.tabbarActivity = tabbarActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter stays null until the DB returns at least one row, hence the check; the refresh
        // redraws rows whose read flag changed, e.g. after coming back from a detail page.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new NewsSQLiteDBHelper(getContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_layout, container, false);
        mListView = (ListView) view.findViewById(R.id.news_list_view);
        titleHeaderTextView = (TextView) view.findViewById(R.id.title_header_news_textView);
        clubLogoIcon = (ImageView)view.findViewById(R.id.club_logo_icon);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String clubLogoString = preferences.getString("access_tok", "");
        if (!clubLogoString.isEmpty()) {
            Picasso.with(getContext()).load(clubLogoString).placeholder(R.mipmap.club_no_image).into(clubLogoIcon);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                DetailNewsFragment detailNews = new DetailNewsFragment();
                Bundle args = new Bundle();
                NewsInfo newsInfo = (NewsInfo) mListView.getItemAtPosition(position);
                // Sets the read state to 1 and writes it through updateNews before replacing the
                // in-memory entry, so the row stays read on the next DB load.
                newsInfo.setRead(1);
                dbHelper.updateNews(newsInfo);
                newsInfoArrayList.set(position, newsInfo);
                adapter.notifyDataSetChanged();
                // The detail page gets the stored URL with &apps=1 appended, e.g. ...?id=5 becomes
                // ...?id=5&apps=1; the leading & joins it to an existing query string.
                args.putString("URLString", newsInfo.getUrl_detail() + "&apps=1");
                detailNews.setArguments(args);
                tabbarActivity.refreshBadgeView();
                // Replaces news_layout and adds a back-stack entry, so the back key returns to the
                // list.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.news_layout, detailNews, "findThisFragment").addToBackStack(null).commit();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before the two loads below, since loadNewsData uses basicAsyncHttpHandler.
        basicAsyncHttpHandler = new BasicAsyncHttpHandler(getContext());
        connectivity = new Connectivity(getContext());
        // Cached rows are shown first; the network call then reloads the list from the DB once it
        // succeeds.
        loadNewsDataFromDB();
        loadNewsData();
    }


    public void loadNewsDataFromDB() {
        if (newsInfoArrayList == null) {
            newsInfoArrayList = new ArrayList<>();

        } else
            newsInfoArrayList.clear();
        // The list made or cleared above is replaced at once by getAllNews's result, so that
        // branch only touches the previous list object.
        newsInfoArrayList = dbHelper.getAllNews();
        // With zero rows, no adapter is set and the header is not changed, so the list view keeps
        // whatever it showed before.
        if (newsInfoArrayList.size() > 0) {
            titleHeaderTextView.setText("最新のお知らせ20件を表示しています");
            adapter = new NewsListAdapter(getActivity(), newsInfoArrayList);
            mListView.setAdapter(adapter);
        }
    }

    public void loadNewsData() {
        basicAsyncHttpHandler.setRequestStatusListener(new RequestStatusListener() {
            @Override
            public void onSuccess(int code, JSONArray data) {
                Log.d("onSuccess", "data: "
                        + (data == null ? "null" : data.toString()));
                Log.d("onSuccess", "code: " + code);
                if (code == 200) {
                    // The parser is handed dbHelper. Whatever list it returns is replaced by
                    // loadNewsDataFromDB, which reads the table again and builds a new adapter.
                    newsInfoArrayList = NewsInfo
                            .getNewsItemListFromJSOn(data, getActivity(), dbHelper);
                    loadNewsDataFromDB();
                }
            }

            @Override
            public void onSuccess(int code, JSONObject data) {
                Log.d("onSuccess", "data: " + (data == null ? "null" : data.toString()));
            }

            @Override
            public void onFailure(int code, JSONArray data) {
                Log.d("onFailure News", "data: "
                        + (data == null ? "null" : data.toString()));
                Log.d("onFailure Array", "code: " + code);
                // For array failures, only a missing body triggers the alert; a failure that
                // carries a body is just logged.
                if (data == null) {
                    String errorMessage = "サーバーに接続できませんでした。しばらくしてからもう一度お試しください。";
                    Utility.showAlertMessage("Information", errorMessage,
                            getActivity());
                }
            }

            @Override
            public void onFailure(int code, JSONObject data) {
                Log.d("onFailure News", "data Object: "
                        + (data == null ? "null" : data.toString()));
                // Object failures alert only for code 0; every other code is only logged.
                if (code == 0) {
                    String errorMessage = "サーバーに接続できませんでした。しばらくしてからもう一度お試しください。";
                    Utility.showAlertMessage("Information", errorMessage,
                            getActivity());
                }

            }

        });

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String club_id = preferences.getString("club_id", "");
        Log.d("Club Id", "onActivityCreated: " + club_id);
        // The club id is sent as a query parameter on a GET, and the reply reaches the listener
        // set above.
        String loadURL = "https://app-server.example/user/mSystem/api/v2/user/news/?club_id=" + club_id;
        basicAsyncHttpHandler.executeGetRequest(loadURL);
    }

}
