package com.galrorel.tarppro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * Base for fragments that register with the hosting activity so it can route back presses to them;
 * subclasses supply onBackPressed and getTagText.
 */
public abstract class BackHandlerFragment extends Fragment {

    //quick and dirty way to relay information from the fragment to the hosting activity
    public interface BackHandlerInterface {
        public abstract void setSelectedFragment(BackHandlerFragment backHandlerFragment);
        public abstract void onBackPressed();
    }

    //defined by any fragment that wants to handle the back button
    public abstract boolean onBackPressed();

    //defined by any fragment that wants to act upon a specific tag
    public abstract String getTagText();

    //reference to the interface implmented by any hosting activity
    protected BackHandlerInterface backHandlerInterface;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        //make sure the hosting activity implements the proper interface
        if (!(getActivity() instanceof BackHandlerInterface)) {
            // Fails here in onCreate rather than later in onStart, where backHandlerInterface is
            // used.
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        } else {
            backHandlerInterface = (BackHandlerInterface) getActivity();
        }
        Log.d("Back Button Pressedd","On Create");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the most recently started fragment becomes the selected one.
        Log.d("Back Button Pressedd","On start");
        //mark this fragment as the selected fragment
        backHandlerInterface.setSelectedFragment(this);
    }


}
