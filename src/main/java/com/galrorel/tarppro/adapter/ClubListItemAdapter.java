/*
 * Fills clublist_item rows from ClubItem objects, showing the club name, its description and a
 * logo. Rows are recycled: a view is inflated only when none is offered, and its three child views
 * are kept in a ViewHolder tag for later binds. Each bind overwrites both texts and the image.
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

public class ClubListItemAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ClubItem> mDataSource;

    public ClubListItemAdapter(Context context, ArrayList<ClubItem> data) {

        mContext = context;
        mDataSource = data;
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
        // Position doubles as the id, so ids do not follow items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            // attachToRoot false takes layout parameters from the parent but leaves adding the row
            // to the list view.
            convertView = mInflater.inflate(R.layout.clublist_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.clubImageView = (ImageView) convertView.findViewById(R.id.clublistitem_imageview);
            viewHolder.clubNameTextView = (TextView) convertView.findViewById(R.id.clubName_textView);
            viewHolder.clubDetailTextView = (TextView) convertView.findViewById(R.id.clubDetail_textView);

            convertView.setTag(viewHolder);

        } else {
            // Reading the holder from the tag relies on every recycled view having been inflated
            // here, since only those carry a ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ClubItem clubItem = (ClubItem) getItem(position);
        viewHolder.clubNameTextView.setText(clubItem.getClub_name());
        viewHolder.clubDetailTextView.setText(clubItem.getDescription());
        // A non-empty logo string is loaded through Picasso with club_no_image as placeholder; an
        // empty one sets that image directly. A null logo would make length() throw, so the model
        // must return at least an empty string.
        if (clubItem.getClub_logo().length() > 0)
            Picasso.with(mContext).load(clubItem.getClub_logo()).placeholder(R.mipmap.club_no_image).into(viewHolder.clubImageView);
        else
            viewHolder.clubImageView.setImageResource(R.mipmap.club_no_image);

        return convertView;
    }


    private static class ViewHolder {

        public ImageView clubImageView;
        public TextView clubNameTextView;
        public TextView clubDetailTextView;
    }

}
