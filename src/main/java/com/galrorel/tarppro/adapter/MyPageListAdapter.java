/*
 * Shows a list of plain strings, one per mypage_item row, by setting each string as the text of
 * the row's single TextView. A view is inflated only when the list offers none to recycle, and its
 * TextView is kept in a ViewHolder tag so later binds skip the lookup.
 */
package com.galrorel.tarppro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrorel.tarppro.R;

import java.util.ArrayList;

public class MyPageListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> mDataSource;

    public MyPageListAdapter(Context context, ArrayList<String> data) {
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
        // Returns the string at the position; the cast in getView holds because the typed list can
        // contain only strings.
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it does not stay with an item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.mypage_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.contentItemTextView = (TextView) convertView.findViewById(R.id.content_item_TextView);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The text is overwritten on every bind, so a recycled row never keeps its previous
        // string.
        TextView contentItemTextView = viewHolder.contentItemTextView;

        String item = (String) getItem(position);
        contentItemTextView.setText(item);

        return convertView;
    }


    private static class ViewHolder {

        public TextView contentItemTextView;
    }

}
