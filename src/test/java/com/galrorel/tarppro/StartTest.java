package com.galrorel.tarppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ClubServerTest {

    @Test
    public void firstRunGoesFromSplashToTermsWithAcceptArea() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = nextStartedActivity(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent terms = nextStartedActivity(mainActivity);
        assertEquals(TermsOfServiceActivity.class.getName(), terms.getComponent().getClassName());
        assertTrue(terms.getBooleanExtra("IsFirstTimeLoading", false));

        TermsOfServiceActivity termsActivity = Robolectric.buildActivity(TermsOfServiceActivity.class, terms).setup().get();
        assertEquals(View.VISIBLE, termsActivity.findViewById(R.id.bottom_submit_button_layout).getVisibility());
        termsActivity.findViewById(R.id.terms_accept_button).performClick();
        assertTrue(preferences().getBoolean("IsFirstTime", false));
        assertEquals(MainActivity.class.getName(), nextStartedActivity(termsActivity).getComponent().getClassName());
    }
}
