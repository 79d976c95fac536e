/*
 * Lists ProgramHistory entries, one program_history_item row each, with the program's date text
 * beside its name. Rows are recycled through a ViewHolder tag, and each bind overwrites both text
 * views, so nothing carries over from the item a reused row showed before.
 */
package com.galrorel.tarppro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrorel.tarppro.R;
import com.galrorel.tarppro.model.ProgramHistory;

import java.util.ArrayList;

public class ProgramHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ProgramHistory> mDataSource;

    public ProgramHistoryAdapter(Context context, ArrayList<ProgramHistory> data) {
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
        // The id is simply the position, so it is not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.program_history_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.programHistotyDateTextView = (TextView) convertView.findViewById(R.id.program_history_date_textview);
            viewHolder.programHistoryDetailTextView = (TextView) convertView.findViewById(R.id.program_history_detail_textview);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The cast holds because getItem returns elements of the typed list passed in; position
        // must lie between 0 and getCount minus one or the list throws.
        ProgramHistory programHistoryItem = (ProgramHistory) getItem(position);
        viewHolder.programHistotyDateTextView.setText(programHistoryItem.getProgram_date_jp());
        viewHolder.programHistoryDetailTextView.setText(programHistoryItem.getProgram_name());

        return convertView;
    }


    /**
     * Holds the date and name views so rebinding a recycled row needs no findViewById; the
     * misspelled field name is referenced as is above.
     */
    private static class ViewHolder {

        public TextView programHistotyDateTextView;
        public TextView programHistoryDetailTextView;
    }

}
