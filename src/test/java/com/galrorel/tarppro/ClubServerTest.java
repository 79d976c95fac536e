package com.galrorel.tarppro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrorel.tarppro.listener.RequestStatusListener;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: they drive the app's screens against the club server of stubs/, which Maven
 * starts before the tests (members and programs in stubs/club_data.json).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ClubServerTest {

    static final String TARO = "taro@example.com";
    static final String TARO_PASSWORD = "taro1234";

    /** Runs the main looper, where the server's replies arrive, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The message of the newest alert on screen, or null when none shows. */
    static String alertMessage() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            }
        }
        return null;
    }

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The newest activity or browser page the app started, or null when it started none. */
    static Intent lastStartedActivity() {
        Intent last = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    /** Waits for the app to start an activity or browser page, and returns the newest. */
    static Intent waitForStartedActivity() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return lastStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String startedClass() {
        return lastStartedActivity().getComponent().getClassName();
    }

    /** The terms screen's title and text are on screen. */
    static boolean showsTerms(Activity terms) {
        ArrayList<View> views = new ArrayList<>();
        View screen = terms.getWindow().getDecorView();
        screen.findViewsWithText(views, "利用規約", View.FIND_VIEWS_WITH_TEXT);
        screen.findViewsWithText(views, terms.getString(R.string.terms_of_service_text), View.FIND_VIEWS_WITH_TEXT);
        return views.size() == 2 && views.get(0).isShown() && views.get(1).isShown();
    }

    /** Hands a link tapped in the page to the app's WebViewClient; true when the app takes it over. */
    static boolean tapLink(WebView page, String url) {
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    /** The listener that a screen set on its request handler, which the server's reply reaches. */
    static RequestStatusListener listenerOf(Object screen) {
        Object handler = ReflectionHelpers.getField(screen, "basicAsyncHttpHandler");
        return ReflectionHelpers.getField(handler, "requestStatusListener");
    }

    static void clickItem(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    static LoginActivicity startLogin(String clubId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivicity.class);
        intent.putExtra("club_id", clubId);
        intent.putExtra("clubImageURL", "https://clubapp.example/logo/" + clubId + ".png");
        return Robolectric.buildActivity(LoginActivicity.class, intent).setup().get();
    }

    static void typeCredentials(LoginActivicity login, String email, String password) {
        ((EditText) login.findViewById(R.id.user_name_textview)).setText(email);
        ((EditText) login.findViewById(R.id.password_textview)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** Logs Taro in through the login screen, as a member does before the tabs. */
    static void logIn() {
        typeCredentials(startLogin("1"), TARO, TARO_PASSWORD);
        waitFor(() -> !preferences().getString("access_token", "").isEmpty());
        lastStartedActivity();
    }

    /** Logs in and opens the tabs, as the login screen does. */
    static TabbarActivity openTabs() {
        logIn();
        return Robolectric.buildActivity(TabbarActivity.class).setup().get();
    }

    /** Waits until no progress dialog shows, that is until the app's requests have their replies. */
    static void waitForReplies() {
        waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
    }

    /** Taps a tab once the progress dialog, which keeps a member from the tabs while a request runs, is gone. */
    static void selectTab(TabbarActivity tabs, int itemId) {
        waitForReplies();
        ((BottomNavigationView) tabs.findViewById(R.id.navigation)).setSelectedItemId(itemId);
        idle();
    }
}
