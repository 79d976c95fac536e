/*
 * Tests the My Page tab of TabbarActivity after a real login. Covered are the member card segment
 * with name, points, barcode and reload, and the my page segment with member data and change
 * email. Its menu leads into reserved programs and program history. Further tests cover
 * ProgramHistoryActivity and the club list segment fed from the clubs that MainActivity stored.
 * Each test logs in through openTabs, and values are read back from the activity's views once the
 * server's replies have arrived.
 */
package com.galrorel.tarppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrorel.tarppro.fragment.MemberIDFragment;
import com.galrorel.tarppro.fragment.MyPageChildFragment;
import com.galrorel.tarppro.fragment.ProgramHistoryFragment;
import com.galrorel.tarppro.fragment.ReservationFragment;
import com.galrorel.tarppro.model.ProgramReservation;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MyPageTest extends ClubServerTest {

    /**
     * Set by openMyPage or openTabs at the start of each test; text reads views from it.
     */
    private TabbarActivity tabs;

    private void openMyPage() {
        tabs = openTabs();
        selectTab(tabs, R.id.action_mypage);
    }

    private String text(int id) {
        return ((TextView) tabs.findViewById(id)).getText().toString();
    }

    /**
     * A segment click switches the pager. idle lets the resulting fragment work run before the
     * test asserts.
     */
    private void tapSegment(int id) {
        tabs.findViewById(id).performClick();
        idle();
    }

    @Test
    public void memberCardShowsNameAndBarcodeAndReloads() throws Exception {
        openMyPage();
        ViewPager pager = tabs.findViewById(R.id.viewPager);
        // Opening the tab lands on the first segment, which is the member card at pager position
        // 0.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(tabs.findViewById(R.id.seg_one).isSelected());
        waitFor(() -> text(R.id.member_name_TextView).equals("山田 太郎 様"));
        assertEquals("120", text(R.id.member_point_TextView));
        // A BitmapDrawable shows that the barcode was drawn into a bitmap instead of being left
        // empty.
        assertTrue(((ImageView) tabs.findViewById(R.id.barCode_imageView)).getDrawable() instanceof BitmapDrawable);

        ((TextView) tabs.findViewById(R.id.member_name_TextView)).setText("");
        // The name was cleared just before, so the wait below only passes if the reload fetched
        // the member again.
        tabs.findViewById(R.id.reload_mypage_button).performClick();
        waitFor(() -> text(R.id.member_name_TextView).equals("山田 太郎 様"));

        // A reply without a member ID leaves the card as it is.
        Fragment myPage = tabs.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // The first child of the My Page fragment is the member card, which is the first page the
        // segment adapter builds.
        Fragment card = myPage.getChildFragmentManager().getFragments().get(0);
        assertTrue(card instanceof MemberIDFragment);
        // Hands the card's listener a reply with every member field except the member ID. The
        // shown name must stay the one loaded earlier.
        listenerOf(card).onSuccess(200, new JSONObject().put("member_point", "0").put("name_last", "佐藤")
                .put("member_type", "正会員").put("email", TARO).put("name_first", "花子"));
        assertEquals("山田 太郎 様", text(R.id.member_name_TextView));

        tapSegment(R.id.seg_three);
        // The third segment maps to pager position 2, the club list, and the selected state moves
        // with it.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.findViewById(R.id.seg_three).isSelected());
        assertFalse(tabs.findViewById(R.id.seg_one).isSelected());
    }

    @Test
    public void myPageShowsMemberDataAndChangeEmailOpensBrowser() {
        openMyPage();
        tapSegment(R.id.seg_two);
        waitFor(() -> text(R.id.member_mail_address_textview).equals(TARO));
        assertEquals("正会員", text(R.id.member_type_textview));

        // Drains intents started so far, so the next one read is the browser page opened by change
        // email.
        lastStartedActivity();
        tabs.findViewById(R.id.change_emailAddress_button).performClick();
        assertEquals("https://app-server.example/user/reset_email/?club_id=1&id=a1b2c3", waitForStartedActivity().getDataString());
    }

    @Test
    public void changeEmailTappedBeforeMemberDataArriveThenPageLeft() {
        // The page is added by hand and removed right after the tap, before its member data
        // arrive. The browser must still open with the full reset address, and the email view must
        // still be filled when the reply lands.
        tabs = openTabs();
        MyPageChildFragment page = MyPageChildFragment.newInstance();
        tabs.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        TextView email = page.getView().findViewById(R.id.member_mail_address_textview);
        lastStartedActivity();
        page.getView().findViewById(R.id.change_emailAddress_button).performClick();
        tabs.getSupportFragmentManager().beginTransaction().remove(page).commitNow();

        assertEquals("https://app-server.example/user/reset_email/?club_id=1&id=a1b2c3", waitForStartedActivity().getDataString());
        waitFor(() -> email.getText().toString().equals(TARO));
    }

    @Test
    public void myPageMenuOpensReservedProgramsAndHistory() {
        openMyPage();
        tapSegment(R.id.seg_two);
        ListView menu = tabs.findViewById(R.id.mypage_list_view);
        // Menu row 0 opens the reserved programs fragment in mypage_layout_all, with its search
        // icon hidden.
        clickItem(menu, 0);
        idle();
        Fragment reserved = tabs.getSupportFragmentManager().findFragmentById(R.id.mypage_layout_all);
        assertTrue(reserved instanceof ReservationFragment);
        View view = reserved.getView();
        assertEquals("予約済みプログラム", ((TextView) view.findViewById(R.id.title_reservation_header)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.search_icon).getVisibility());
        ListView programs = view.findViewById(R.id.reservation_list_view);
        waitFor(() -> programs.getAdapter().getCount() > 0);
        for (int i = 0; i < programs.getAdapter().getCount(); i++) {
            // No listed reservation may have a reservation_kubun of 1.
            assertFalse(((ProgramReservation) programs.getAdapter().getItem(i)).reservation_kubun.equals("1"));
        }

        // Returns to the menu so that row 1, program history, can be tapped.
        tabs.getSupportFragmentManager().popBackStackImmediate();
        clickItem(menu, 1);
        idle();
        Fragment history = tabs.getSupportFragmentManager().findFragmentById(R.id.mypage_layout_all);
        assertTrue(history instanceof ProgramHistoryFragment);
        ListView rows = history.getView().findViewById(R.id.program_history_list_view);
        waitFor(() -> rows.getAdapter() != null);
        // The logged-in member has two history entries on the server, and the header states the
        // one-year range.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("過去1年分の履歴を表示しています",
                ((TextView) history.getView().findViewById(R.id.title_header_program_history_textView)).getText().toString());
    }

    @Test
    public void programHistoryActivityListsThePastYearNewestFirst() {
        logIn();
        ProgramHistoryActivity history = Robolectric.buildActivity(ProgramHistoryActivity.class).setup().get();
        ListView rows = history.findViewById(R.id.program_history_list_view);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getCount());
        View newest = rows.getAdapter().getView(0, null, rows);
        // Row 0 is the newest entry, so it must show the most recent program.
        assertEquals("水泳教室", ((TextView) newest.findViewById(R.id.program_history_detail_textview)).getText().toString());
    }

    @Test
    public void clubListSegmentShowsStoredClubsAndOpensOfficialSite() {
        // Runs the club list flow first so that ClubListStringKey holds the two clubs the club
        // list segment reads. The main activity is then finished before the tabs open.
        preferences().edit().putBoolean("IsFirstTime", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !preferences().getString("ClubListStringKey", "").isEmpty());
        main.finish();

        openMyPage();
        tapSegment(R.id.seg_three);
        ListView clubs = tabs.findViewById(R.id.clubitem_list_view);
        assertNotNull(clubs.getAdapter());
        assertEquals(2, clubs.getAdapter().getCount());
        // Drains earlier intents so that only the official site opened by the tap is read.
        lastStartedActivity();
        clickItem(clubs, 0);
        assertEquals("https://clubapp.example/club/1/", lastStartedActivity().getDataString());
    }
}
