/*
 * Builds the pages of a fragment pager by position: 0 gives MemberIDFragment, 1 gives
 * MyPageChildFragment, and any other position gives ClubListFragment. getCount fixes the count at
 * three, so the pager only asks for positions 0 to 2.
 */
package com.galrorel.tarppro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galrorel.tarppro.fragment.ClubListFragment;
import com.galrorel.tarppro.fragment.MemberIDFragment;
import com.galrorel.tarppro.fragment.MyPageChildFragment;

/**
 * The three pages under MyPageFragment's segments, in segment order: member card, my page and
 * club list.
 */
public class SegmentAdapter extends FragmentPagerAdapter {

    public SegmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return MemberIDFragment.newInstance();
            case 1:
                return MyPageChildFragment.newInstance();
            // Position 2 reaches the default case. Raising getCount without adding a case would
            // make every new page another ClubListFragment.
            default:
                return ClubListFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
