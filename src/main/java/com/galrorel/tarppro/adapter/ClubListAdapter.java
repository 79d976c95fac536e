/*
 * Binds a list of ClubItem objects to rows inflated from club_item, each showing the item's
 * description text beside a logo image. getView inflates a row only when the list offers no
 * recycled view, caches its two child views in a ViewHolder stored as the row's tag, and on later
 * calls reads them back from that tag, so rebinding skips the view lookups. The adapter keeps a
 * reference to the caller's list rather than its own copy, so the row count follows that list.
 */
package com.galrorel.tarppro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrorel.tarppro.R;
import com.galrorel.tarppro.model.ClubItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ClubListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ClubItem> mDataSource;

    public ClubListAdapter(Context context, ArrayList<ClubItem> data) {

        mContext = context;
        mDataSource = data;
        // The inflater is fetched once here and reused for every row that getView inflates.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not tied to an item and shifts if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            // Passing parent with attachToRoot false gives the row the parent's layout parameters
            // while leaving the attaching to the list view.
            convertView = mInflater.inflate(R.layout.club_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.clubLogoImageView = (ImageView) convertView.findViewById(R.id.club_image);
            viewHolder.clubNameTextView = (TextView) convertView.findViewById(R.id.club_name);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageView clubLogoImageView = viewHolder.clubLogoImageView;
        TextView clubNameTextView = viewHolder.clubNameTextView;

        ClubItem clubItem = (ClubItem) getItem(position);
        clubNameTextView.setText(clubItem.getDescription());
        // Picasso shows club_no_image until the logo arrives; loading into a recycled ImageView
        // replaces that view's earlier request. An empty logo string shows club_no_image directly.
        if (clubItem.getClub_logo().length() > 0)
            Picasso.with(mContext).load(clubItem.getClub_logo())
                    .placeholder(R.mipmap.club_no_image).into(clubLogoImageView);
        else
            clubLogoImageView.setImageResource(R.mipmap.club_no_image);
        return convertView;
    }


    /**
     * Caches a row's child views so a recycled row can be rebound without searching its hierarchy
     * again; each row carries one instance as its tag.
     */
    private static class ViewHolder {

        public ImageView clubLogoImageView;
        public TextView clubNameTextView;
    }

}
