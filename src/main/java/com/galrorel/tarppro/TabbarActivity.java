/*
 * Hosts a bottom navigation bar that swaps four fragments in frame_layout, and shows an
 * unread-news badge on its third item. ReservationFragment is shown at start. The news fragment is
 * created once and reused, while the others are created fresh on every selection. The badge count
 * comes from the local news database through addBadge and is recomputed whenever the news tab is
 * chosen. If the database holds no news, loadNewsData fetches news from the server and hands the
 * reply to NewsInfo together with the database helper.
 */
package com.galrorel.tarppro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galrorel.tarppro.fragment.MyPageFragment;
import com.galrorel.tarppro.fragment.NewsFramgment;
import com.galrorel.tarppro.fragment.OtherReservationFragment;
import com.galrorel.tarppro.fragment.ReservationFragment;
import com.galrorel.tarppro.http.BasicAsyncHttpHandler;
import com.galrorel.tarppro.listener.RequestStatusListener;
import com.galrorel.tarppro.model.NewsInfo;
import com.galrorel.tarppro.util.Connectivity;
import com.galrorel.tarppro.util.NewsSQLiteDBHelper;
import com.galrorel.tarppro.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabbarActivity extends AppCompatActivity {
    BasicAsyncHttpHandler basicAsyncHttpHandler;
    Connectivity connectivity;
    private BottomNavigationView bottomNavigationView;
    /**
     * A single instance is kept for the activity's lifetime and given this activity through
     * setMainActivityHandler, so the same object is reused on every news tab selection.
     */
    NewsFramgment newsFramgment;
    /**
     * Supplies both the unviewed count for the badge and the empty check that decides whether news
     * is fetched.
     */
    NewsSQLiteDBHelper dbHelper = null;
    /**
     * Lives inside the badge layout that is inflated into the third navigation item.
     */
    TextView notificationTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        basicAsyncHttpHandler =new BasicAsyncHttpHandler(this);
        connectivity = new Connectivity(this);
        newsFramgment = NewsFramgment.newInstance();
        newsFramgment.setMainActivityHandler(this);
        setContentView(R.layout.activity_tab_layout);

        dbHelper = new NewsSQLiteDBHelper(this);
        this.bottomNavigationView = (BottomNavigationView) findViewById(R.id.navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                        Fragment fragment = null;

                        // Every branch except news builds a new fragment through newInstance, so
                        // those tabs start from scratch each time.
                        switch (item.getItemId()) {
                            case R.id.action_reservation:
                                fragment = ReservationFragment.newInstance();
                                break;
                            case R.id.action_others_reservation:
                                fragment = OtherReservationFragment.newInstance();
                                break;
                            case R.id.action_mypage:
                                fragment = MyPageFragment.newInstance();
                                break;
                            case R.id.action_news:
                                // Recounts unviewed news from the database before the news
                                // fragment is shown.
                                refreshBadgeView();
                                fragment = newsFramgment;
                                break;
                        }

                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.frame_layout, fragment);
                        fragmentTransaction.commit();
                        return true;
                    }
                });
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Puts the initial fragment in place directly, without going through the selection
        // listener.
        fragmentTransaction.replace(R.id.frame_layout, ReservationFragment.newInstance());
        fragmentTransaction.commit();
        // The cast depends on the menu view being the first child of BottomNavigationView; index 2
        // below is the third menu item.
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView)this.bottomNavigationView.getChildAt(0);
        BottomNavigationItemView v = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(2);
        // With attachToRoot true, inflate returns the parent v, so the findViewById below searches
        // the whole item view for the badge.
        View badge = LayoutInflater.from(this).inflate(R.layout.bottom_notification_badge, v, true);
        notificationTextView = (TextView) badge.findViewById(R.id.notifications_badge);

        // Runs before any fetch, so on a first launch with an empty database the badge starts
        // hidden.
        addBadge();

        // Fetches from the server only when the local store is empty; otherwise the stored rows
        // drive the badge.
        if(dbHelper.getAllNews().size() <= 0){
            loadNewsData();
        }


    }
    public void addBadge(){
        // A count of 3 shows "3"; a count of 0 hides the badge completely.
        int count = dbHelper.totalUnViewedNews();
        if(count > 0 ){
            notificationTextView.setText(String.valueOf(count));
            notificationTextView.setVisibility(View.VISIBLE);
        }else{
            notificationTextView.setVisibility(View.GONE);
        }
    }

    public void loadNewsData(){
        if(!connectivity.isDataConnected()){
            Utility.showAlertMessage("インターネット接続エラー","インターネット接続を確認してもう一度お試しください。",this);
            return;
        }
        // Object replies and all failures fall into empty handlers and are ignored.
        basicAsyncHttpHandler.setRequestStatusListener(new RequestStatusListener() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) throws JSONException {

            }

            @Override
            public void onSuccess(int statusCode, JSONArray response) {
                Log.d("onSuccess", "data: " + (response == null ? "null" : response.toString()));
                Log.d("onSuccess", "code: " + statusCode);
                if (statusCode == 200) {
                    // Storing happens through dbHelper, but the badge is not recounted here; it
                    // updates the next time addBadge runs.
                    NewsInfo.getNewsItemListFromJSOn(response, null,dbHelper);
                }
            }

            @Override
            public void onFailure(int statusCode, JSONObject errorResponse) {

            }

            @Override
            public void onFailure(int statusCode, JSONArray errorResponse) {

            }
        });
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String clubID = pref.getString("club_id", "");
        Log.d("Club Id", "onActivityCreated: " + clubID);
        // The club id goes in the query string of a GET; if none is stored, this yields "club_id="
        // with no value.
        String url = "https://reservations.example/user/mSystem/api/v2/user/news/?club_id=" + clubID;
        basicAsyncHttpHandler.executeGetRequest(url);
    }

    /**
     * Public entry that recounts the badge by calling addBadge.
     */
    public void refreshBadgeView(){
        addBadge();
    }
}
