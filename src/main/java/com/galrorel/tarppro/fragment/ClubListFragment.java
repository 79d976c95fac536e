/*
 * Shows a list of clubs read from a JSON array string stored in default shared preferences under
 * "ClubListStringKey". Tapping a row opens that club's official URL in another app. onCreateView
 * inflates the layout and wires the click listener, and onActivityCreated then parses the stored
 * string and attaches the adapter, so the ListView already exists when the data arrives.
 */
package com.galrorel.tarppro.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrorel.tarppro.R;
import com.galrorel.tarppro.adapter.ClubListItemAdapter;
import com.galrorel.tarppro.model.ClubItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ClubListFragment extends Fragment {
    /**
     * Set to an empty list in onCreateView and replaced only when the stored array has at least
     * one entry.
     */
    ArrayList<ClubItem> clubItemsArrayList;
    ClubListItemAdapter adapter;
    private ListView mListView;

    public static ClubListFragment newInstance() {
        ClubListFragment fragment = new ClubListFragment();
        return fragment;
    }

    public ClubListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.clublist_layout, container, false);
        clubItemsArrayList = new ArrayList<>();
        //Intialie with ID
        mListView = (ListView) rootView.findViewById(R.id.clubitem_list_view);
        //Set a listener on mListView
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's item comes from the list's adapter, and ACTION_VIEW lets the
                // system pick the app that opens its official URL.
                ClubItem clubItem = (ClubItem) mListView.getItemAtPosition(position);
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(clubItem.getUrl_official()));
                startActivity(intent);

            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String clubListStringFromPreference = getClubListStringFromPreference();
        try {
            // If the stored text is not a valid JSON array, this throws JSONException, which is
            // caught below and leaves the list with no adapter.
            JSONArray clubListArray  = new JSONArray(clubListStringFromPreference);
            // An empty array also skips the adapter, so the ListView stays blank.
            if (clubListArray.length() > 0) {
                clubItemsArrayList =  ClubItem.getClubItemListFromJSOn(clubListArray,getActivity());
                Log.d("ClubList Array", "onActivityCreated: " +clubItemsArrayList);
               adapter = new ClubListItemAdapter(getActivity(),clubItemsArrayList);
                mListView.setAdapter(adapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //This is used to get ClubListString
    public String getClubListStringFromPreference() {
        String clubListString;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Gives "" when the key was never written.
        clubListString = prefs.getString("ClubListStringKey", "");
        Log.d("ClubList String", "onActivityCreated: " +clubListString);
        return clubListString;
    }



}
