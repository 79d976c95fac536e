/*
 * Tests news handling. After login, the news store fills with three items, and unread rows show
 * bold text on a gray background. Tapping a row marks it read, lowers the badge count and opens
 * the detail page in a WebView, whose client takes over mailto links but leaves web links to the
 * page. Further tests check that storing the same reply twice keeps the read flag, and that
 * DetailNewsActivity loads its URLString extra and hands tel links to the dialer.
 */
package com.galrorel.tarppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrorel.tarppro.fragment.DetailNewsFragment;
import com.galrorel.tarppro.model.NewsInfo;
import com.galrorel.tarppro.util.NewsSQLiteDBHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NewsTest extends ClubServerTest {

    @Test
    public void unreadNewsAreBoldAndTapMarksReadAndOpensPage() {
        TabbarActivity tabs = openTabs();
        NewsSQLiteDBHelper news = new NewsSQLiteDBHelper(tabs);
        // News are fetched into the SQLite store after login. The tab is only selected once all
        // three are stored, so the list is built from complete data.
        waitFor(() -> news.getAllNews().size() == 3);
        selectTab(tabs, R.id.action_news);
        ListView list = tabs.findViewById(R.id.news_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        View unread = list.getAdapter().getView(0, null, list);
        TextView title = unread.findViewById(R.id.news_detail_textView);
        assertEquals("プールの点検のお知らせ", title.getText().toString());
        assertTrue(isBold(title));
        // Unread rows use the 0xFFCCCCCC background, and read rows turn white below.
        assertEquals(0xFFCCCCCC, ((ColorDrawable) unread.getBackground()).getColor());

        clickItem(list, 0);
        // Three unread news minus the one tapped leaves 2, which the badge shows as text.
        assertEquals(2, news.totalUnViewedNews());
        assertEquals("2", ((TextView) tabs.findViewById(R.id.notifications_badge)).getText().toString());
        // The row is built again from the adapter so that it reflects the new read flag.
        View read = list.getAdapter().getView(0, null, list);
        assertFalse(isBold(read.findViewById(R.id.news_detail_textView)));
        assertEquals(Color.WHITE, ((ColorDrawable) read.getBackground()).getColor());

        waitFor(() -> tabs.getSupportFragmentManager().findFragmentById(R.id.news_layout) instanceof DetailNewsFragment);
        WebView page = tabs.getSupportFragmentManager().findFragmentById(R.id.news_layout).getView().findViewById(R.id.news_webView);
        assertEquals("https://clubapp.example/news/detail/?news_id=13&apps=1", shadowOf(page).getLastLoadedUrl());

        // Drains earlier intents so that only the app's handling of the mailto link is seen.
        lastStartedActivity();
        assertTrue(tapLink(page, "mailto:info@example.com"));
        assertEquals("mailto:info@example.com", lastStartedActivity().getDataString());
        // A web link stays in the WebView: shouldOverrideUrlLoading returns false and nothing is
        // started.
        assertFalse(tapLink(page, "https://clubapp.example/news/timeline/"));
        assertNull(lastStartedActivity());
    }

    private static boolean isBold(TextView text) {
        // Bold can come either from the paint's fake-bold flag or from a bold typeface, so both
        // are checked.
        return text.getPaint().isFakeBoldText() || (text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0);
    }

    @Test
    public void newsStoreKeepsReadFlagWhenTheSameNewsArriveAgain() throws Exception {
        NewsSQLiteDBHelper store = new NewsSQLiteDBHelper(RuntimeEnvironment.getApplication());
        JSONArray reply = new JSONArray("[{news_id: '2', title: 'b', released_at: '', released_at_jp: '', url_detail: 'b?x'},"
                + "{news_id: '1', title: 'a', released_at: '', released_at_jp: '', url_detail: 'a?x'}]");
        // The first import stores both items as unread, giving a count of 2.
        NewsInfo.getNewsItemListFromJSOn(reply, null, store);
        assertEquals(2, store.totalUnViewedNews());

        NewsInfo newest = store.getAllNews().get(0);
        newest.setRead(1);
        store.updateNews(newest);
        // Importing the same reply again must neither add rows nor reset the flag, which leaves 2
        // rows and 1 unread.
        NewsInfo.getNewsItemListFromJSOn(reply, null, store);
        assertEquals(2, store.getAllNews().size());
        assertEquals(1, store.totalUnViewedNews());
    }

    @Test
    public void detailNewsActivityShowsGivenPageAndDialsPhoneLinks() {
        String url = "https://clubapp.example/news/detail/?news_id=12&apps=1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailNewsActivity.class).putExtra("URLString", url);
        DetailNewsActivity activity = Robolectric.buildActivity(DetailNewsActivity.class, intent).setup().get();
        WebView page = activity.findViewById(R.id.news_webView);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // A tel link is taken over and started as an ACTION_DIAL intent.
        assertTrue(tapLink(page, "tel:0312345678"));
        assertEquals(Intent.ACTION_DIAL, lastStartedActivity().getAction());
        // A web link stays in the page, and no activity is started.
        assertFalse(tapLink(page, "https://clubapp.example/news/online/"));
        assertNull(lastStartedActivity());
    }
}
