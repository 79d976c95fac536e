/*
 * Tests the club selection flow on MainActivity against the test server. The list fills with two
 * clubs and the raw reply is cached in preferences. Tapping a row starts LoginActivicity with that
 * club's id and logo, and use without login then opens that club's member site. Further tests
 * check that a club with an empty logo value still shows an image, and the offline path, where a
 * single message row and an alert replace the server list.
 */
package com.galrorel.tarppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrorel.tarppro.adapter.ClubListAdapter;
import com.galrorel.tarppro.model.ClubItem;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class ClubListTest extends ClubServerTest {

    /**
     * Runs before each test and sets IsFirstTime to true, the state in which MainActivity shows
     * the club list that these tests read.
     */
    @Before
    public void termsAccepted() {
        preferences().edit().putBoolean("IsFirstTime", true).commit();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void clubsFromServerAndTapOpensLoginForThatClub() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.clubselection_list_view);
        // The reply is handled on the main looper, so the test polls until the adapter holds both
        // clubs.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("さくらスポーツクラブ", text(row, R.id.clubName_textView));
        assertEquals("駅前の総合スポーツクラブ", text(row, R.id.clubDetail_textView));
        // The same reply is stored as a JSON array string under ClubListStringKey, and its length
        // must match the two rows shown.
        assertEquals(2, new JSONArray(preferences().getString("ClubListStringKey", "")).length());

        // Row 1 is the second club, so the intent must carry club id 2 and that club's logo URL.
        clickItem(list, 1);
        Intent login = lastStartedActivity();
        assertEquals(LoginActivicity.class.getName(), login.getComponent().getClassName());
        assertEquals("2", login.getStringExtra("club_id"));
        assertEquals("https://clubapp.example/logo/2.png", login.getStringExtra("clubImageURL"));
        assertEquals("https://clubapp.example/logo/2.png", preferences().getString("access_tok", ""));

        // Use without login opens the member site of the club that was tapped.
        LoginActivicity loginActivity = Robolectric.buildActivity(LoginActivicity.class, login).setup().get();
        loginActivity.findViewById(R.id.use_without_login_button).performClick();
        // The member site opened here is that of club 2, which was passed on from the tapped row.
        assertEquals("https://clubapp.example/club/2/member/", lastStartedActivity().getDataString());
    }

    @Test
    public void clubWithoutLogoShowsPlaceholderImage() {
        ClubItem club = new ClubItem();
        club.setDescription("駅前の総合スポーツクラブ");
        club.setClub_logo("");
        ArrayList<ClubItem> clubs = new ArrayList<>();
        clubs.add(club);
        // The adapter is built directly, with no list view as parent, so only the row-building
        // code runs.
        View row = new ClubListAdapter(RuntimeEnvironment.getApplication(), clubs).getView(0, null, null);
        assertNotNull(((ImageView) row.findViewById(R.id.club_image)).getDrawable());
    }

    @Test
    public void offlineShowsPlaceholderRowAndAlert() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the app skip the server entirely.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.clubselection_list_view);
        // Exactly one row remains, and it holds a message instead of a club.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("サーバーに接続できませんでした。しばらくしてからもう一度お試しください。",
                text(list.getAdapter().getView(0, null, list), R.id.clubName_textView));
        assertEquals("インターネット接続を確認してもう一度お試しください。", alertMessage());
    }
}
