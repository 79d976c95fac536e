/*
 * Binds NewsInfo items to news_item rows showing the title and release date, and marks unread
 * ones. Each bind sets the background and both typefaces in either branch of the read check, which
 * matters because rows are recycled: a view that last showed an unread item must be reset to white
 * and normal text when it shows a read one.
 */
package com.galrorel.tarppro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrorel.tarppro.R;
import com.galrorel.tarppro.model.NewsInfo;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<NewsInfo> mDataSource;

    public NewsListAdapter(Context context, ArrayList<NewsInfo> data) {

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
        // Position is used as the id, so ids do not stay with items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.news_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.newsDetailTextView = (TextView) convertView.findViewById(R.id.news_detail_textView);
            viewHolder.newsDateTextView = (TextView) convertView.findViewById(R.id.news_date_textView);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        NewsInfo newsInfoItem = (NewsInfo) getItem(position);
        viewHolder.newsDetailTextView.setText(newsInfoItem.getTitle());
        viewHolder.newsDateTextView.setText(newsInfoItem.getReleased_at_jp());
        // Only a read value of exactly 0 counts as unread and gets a grey background with bold
        // text; any other value, including ones above 1, shows as read.
        if (newsInfoItem.getRead() == 0) {
            convertView.setBackgroundColor(Color.parseColor("#CCCCCC"));
            viewHolder.newsDetailTextView.setTypeface(null, Typeface.BOLD);
            viewHolder.newsDateTextView.setTypeface(null, Typeface.BOLD);
        } else {
            convertView.setBackgroundColor(Color.WHITE);
            viewHolder.newsDetailTextView.setTypeface(null, Typeface.NORMAL);
            viewHolder.newsDateTextView.setTypeface(null, Typeface.NORMAL);
        }
        return convertView;
    }


    /**
     * Caches the title and date views of a row; one instance is stored as each row's tag and
     * reused on every rebind.
     */
    private static class ViewHolder {
        public TextView newsDetailTextView;
        public TextView newsDateTextView;

    }

}
