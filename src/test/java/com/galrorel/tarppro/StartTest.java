/*
 * Follows start-up routing. The splash hands on to MainActivity, which sends a first run to the
 * terms screen, sends a stored token to the tabs, and otherwise stays on the club list. Each next
 * activity is built from the intent its predecessor started.
 */
package com.galrorel.tarppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ClubServerTest {

    @Test
    public void firstRunGoesFromSplashToTermsAndAcceptingOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts MainActivity and finishes itself.
        Intent main = lastStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // With no token stored and the terms not yet accepted, MainActivity starts the terms
        // screen.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent terms = lastStartedActivity();
        assertEquals(TermsOfServiceActivity.class.getName(), terms.getComponent().getClassName());

        TermsOfServiceActivity termsActivity = Robolectric.buildActivity(TermsOfServiceActivity.class, terms).setup().get();
        assertTrue(showsTerms(termsActivity));
        assertEquals(View.VISIBLE, termsActivity.findViewById(R.id.bottom_submit_button_layout).getVisibility());
        termsActivity.findViewById(R.id.terms_accept_button).performClick();
        // Accepting stores IsFirstTime as true and starts MainActivity again; that flag is what
        // later lets MainActivity stay on the club list.
        assertTrue(preferences().getBoolean("IsFirstTime", false));
        assertEquals(MainActivity.class.getName(), startedClass());
    }

    @Test
    public void mainActivityRoutesByTokenThenTerms() {
        // A stored token opens the tabs even before the terms were accepted.
        preferences().edit().putString("access_token", "stored").commit();
        // With a token, MainActivity starts the tabs and finishes itself.
        MainActivity withToken = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(withToken.isFinishing());
        assertEquals(TabbarActivity.class.getName(), startedClass());

        // Accepted terms and no token: the club list stays.
        preferences().edit().putString("access_token", "").putBoolean("IsFirstTime", true).commit();
        MainActivity clubList = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(clubList.isFinishing());
        // A null here means MainActivity started nothing, so it stays on the club list.
        assertNull(lastStartedActivity());
    }
}
