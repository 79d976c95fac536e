/*
 * Tests LoginActivicity against the test server. A correct login stores the token, club id and
 * topic name, subscribes to the club's topic and starts TabbarActivity. A wrong password shows the
 * server's message and stores nothing. Invalid fields raise an alert before any request is sent.
 * Further tests cover the reset-password link, use without login when no site is stored, and the
 * read-only terms screen.
 */
package com.galrorel.tarppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends ClubServerTest {

    @Test
    public void memberLogsInSubscribesTopicAndOpensTabs() {
        LoginActivicity login = startLogin("1");
        typeCredentials(login, TARO, TARO_PASSWORD);
        // Polls until the reply has been handled, which shows as a non-empty access token.
        waitFor(() -> !preferences().getString("access_token", "").isEmpty());
        assertEquals("1", preferences().getString("club_id", ""));
        // The topic name is club_ followed by the club id, so club 1 gives club_1, and the same
        // name must be subscribed with Firebase.
        assertEquals("club_1", preferences().getString("topic_name", ""));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("club_1"));
        assertEquals(TabbarActivity.class.getName(), startedClass());
    }

    @Test
    public void wrongPasswordShowsServersMessage() {
        LoginActivicity login = startLogin("1");
        typeCredentials(login, TARO, "wrong");
        waitFor(() -> alertMessage() != null);
        assertEquals("メールアドレスまたはパスワードが正しくありません。", alertMessage());
        assertEquals("", preferences().getString("access_token", ""));
        // No activity was started, so the member stays on the login screen.
        assertNull(lastStartedActivity());
    }

    @Test
    public void fieldChecksAlertAndSendNothing() {
        LoginActivicity login = startLogin("1");
        // The first attempt fails the email check. The second uses a valid email and fails on the
        // empty password.
        typeCredentials(login, "taro", TARO_PASSWORD);
        assertEquals("メールアドレスを入力してください", alertMessage());
        typeCredentials(login, TARO, "");
        assertEquals("パスワードを入力してください", alertMessage());
        // The flag is still true, so neither failed check started a request or showed the progress
        // dialog.
        assertTrue(login.basicAsyncHttpHandler.isProgressDialogStopped);
    }

    @Test
    public void forgotPasswordOpensClubsResetPage() {
        LoginActivicity login = startLogin("2");
        login.findViewById(R.id.forget_password_button).performClick();
        Intent browser = lastStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The club id of the login screen, 2 here, is appended as the club_id query parameter.
        assertEquals("https://clubapp.example/user/reset_password/?club_id=2", browser.getDataString());
    }

    @Test
    public void useWithoutLoginDoesNothingWithoutStoredSite() {
        LoginActivicity login = startLogin("1");
        login.findViewById(R.id.use_without_login_button).performClick();
        // No club site has been stored yet, so the button starts nothing.
        assertNull(lastStartedActivity());
    }

    @Test
    public void termsFromLoginAreReadOnly() {
        startLogin("1").findViewById(R.id.term_of_service_button).performClick();
        TermsOfServiceActivity terms = Robolectric.buildActivity(TermsOfServiceActivity.class, lastStartedActivity()).setup().get();
        assertTrue(showsTerms(terms));
        // Opened from login, the terms screen hides its submit bar, so it can only be read.
        assertEquals(View.GONE, terms.findViewById(R.id.bottom_submit_button_layout).getVisibility());
    }
}
