/*
 * Hosts three segment labels above a ViewPager whose pages come from SegmentAdapter; paging is
 * disabled, so pages change only through the labels. Each label's tag holds its page index: a tap
 * parses that tag, and setSelectedUnselected marks only that label selected and jumps the pager
 * there without animation. The club logo is loaded with Picasso from the URL stored under the
 * preference key access_tok, with club_no_image shown while it loads.
 */
package com.galrorel.tarppro.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrorel.tarppro.R;
import com.galrorel.tarppro.adapter.SegmentAdapter;
import com.galrorel.tarppro.util.NonSwipeableViewPager;
import com.squareup.picasso.Picasso;

public class MyPageFragment extends Fragment {

    /**
     * Fixed at three; its length bounds both loops, so the layout must supply seg_one to
     * seg_three.
     */
    TextView[] segViews = new TextView[3];
    NonSwipeableViewPager pager;
    View view;
    ImageView clubLogoIcon;

    public static MyPageFragment newInstance() {
        return new MyPageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mypage_layout, container, false);
        clubLogoIcon = (ImageView)view.findViewById(R.id.club_logo_icon);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String clubLogoString = preferences.getString("access_tok", "");
        // With no stored URL, no load is started and the ImageView keeps whatever the layout gives
        // it.
        if (!clubLogoString.isEmpty()) {
            Picasso.with(getContext()).load(clubLogoString).placeholder(R.mipmap.club_no_image).into(clubLogoIcon);
        }

        pager = (NonSwipeableViewPager) view.findViewById(R.id.viewPager);
        pager.setEnabled(false);
        pager.setAdapter(new SegmentAdapter(getChildFragmentManager()));
        Log.d("May Page:", "onCreateView: ");

        segViews[0] = (TextView) view.findViewById(R.id.seg_one);
        segViews[1] = (TextView) view.findViewById(R.id.seg_two);
        segViews[2] = (TextView) view.findViewById(R.id.seg_three);

        for (int i = 0; i < segViews.length; i++) {
            // The loop index is not captured. The tag must parse as an int, e.g. tag "2" selects
            // segViews[2] and page 2, while a missing or non-numeric tag throws.
            segViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the segment index is stored in the view's tag
                    int i = Integer.parseInt(v.getTag().toString());
                    setSelectedUnselected(i);
                }
            });
        }
        // Starts on the first segment so the label state and the shown page agree from the start.
        setSelectedUnselected(0);
        return view;
    }

    private void setSelectedUnselected(int index) {
        for (int i = 0; i < segViews.length; i++) {
            if (i == index)
                segViews[i].setSelected(true);
            else
                segViews[i].setSelected(false);
        }
        pager.setCurrentItem(index, false);
    }
}
