/*
 * Checks the tab bar once it is open: four tabs in a fixed order, the reservation fragment shown
 * first with its label highlighted, the news badge counting stored news, and the other-reservation
 * WebView, which hands mail links to another app but keeps ordinary pages.
 */
package com.galrorel.tarppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.BottomNavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrorel.tarppro.fragment.NewsFramgment;
import com.galrorel.tarppro.fragment.ReservationFragment;
import com.galrorel.tarppro.util.NewsSQLiteDBHelper;

import org.junit.Test;

public class TabsTest extends ClubServerTest {

    @Test
    public void tabsOpenOnReservationsAndNewsBadgeCountsUnread() {
        TabbarActivity tabs = openTabs();
        BottomNavigationView navigation = tabs.findViewById(R.id.navigation);
        // The navigation's first child holds the item views. The first item's large label is the
        // selected one, and it takes the highlight color.
        TextView selectedLabel = ((ViewGroup) navigation.getChildAt(0)).getChildAt(0).findViewById(R.id.largeLabel);
        assertEquals(Color.parseColor("#337AB7"), selectedLabel.getCurrentTextColor());
        Menu menu = navigation.getMenu();
        assertEquals(R.id.action_reservation, menu.getItem(0).getItemId());
        assertEquals(R.id.action_others_reservation, menu.getItem(1).getItemId());
        assertEquals(R.id.action_news, menu.getItem(2).getItemId());
        assertEquals(R.id.action_mypage, menu.getItem(3).getItemId());
        assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof ReservationFragment);

        // The database was empty, so the club's news are fetched into it.
        NewsSQLiteDBHelper news = new NewsSQLiteDBHelper(tabs);
        // The news arrive after the tabs open, so the test waits until all three are stored before
        // reading the badge.
        waitFor(() -> news.getAllNews().size() == 3);
        TextView badge = tabs.findViewById(R.id.notifications_badge);
        selectTab(tabs, R.id.action_news);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge shows the unread count, which here is all three fetched news.
        assertEquals("3", badge.getText().toString());
        assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof NewsFramgment);
    }

    @Test
    public void otherReservationTabLoadsRentalPageAndHandsMailLinksOn() {
        TabbarActivity tabs = openTabs();
        selectTab(tabs, R.id.action_others_reservation);
        WebView page = tabs.findViewById(R.id.other_reservation_webView);
        // The page address carries the club id and an app id, and it loads only after the tab's
        // content is set up, so the test waits for it.
        waitFor(() -> "https://reservations.example/user/rental/?club_id=1&app_id=a1b2c3"
                .equals(shadowOf(page).getLastLoadedUrl()));

        // Clears any intent started earlier, so the next check sees only the mail intent.
        lastStartedActivity();
        // tapLink returns true when the app takes the link away from the WebView. For mailto, it
        // starts an ACTION_VIEW intent carrying the same address.
        assertTrue(tapLink(page, "mailto:info@example.com"));
        Intent mail = lastStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:info@example.com", mail.getDataString());

        // An ordinary page whose address holds "line" stays in the WebView.
        assertFalse(tapLink(page, "https://reservations.example/user/online/"));
        // The link stayed in the WebView, so no activity was started.
        assertNull(lastStartedActivity());
    }
}
