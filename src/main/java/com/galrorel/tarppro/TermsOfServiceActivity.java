/*
 * Shows the terms of service and, on first use, offers an accept button. When the launching intent
 * has IsFirstTimeLoading set to false, the bottom accept area is hidden, so the terms can only be
 * read. Pressing accept records acceptance in the default shared preferences and opens
 * MainActivity. The activity itself serves as the button's click listener.
 */
package com.galrorel.tarppro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class TermsOfServiceActivity extends Activity implements View.OnClickListener{

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_of_service_activity);

        Button agreementButton = (Button) findViewById(R.id.terms_accept_button);
        agreementButton.setOnClickListener(this);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // The intent must carry extras or b is null; a missing key reads as false, which hides the
        // accept area.
        Boolean firstTimeLoading = b.getBoolean("IsFirstTimeLoading");

        if(!firstTimeLoading){
            RelativeLayout bottomSubmitButtonLayout = (RelativeLayout) findViewById(R.id.bottom_submit_button_layout);
            bottomSubmitButtonLayout.setVisibility(View.GONE);

        }
    }

    @Override
    public void onClick(View v) {
        Log.d("First Time loading", "agreement pressed" );
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        // Saved under IsFirstTime, a different key from the IsFirstTimeLoading extra read in
        // onCreate.
        editor.putBoolean("IsFirstTime", true);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();

        Intent intent = new Intent(this, MainActivity.class);
        // This activity is not finished, so it stays on the back stack behind MainActivity.
        startActivity(intent);
    }
}
