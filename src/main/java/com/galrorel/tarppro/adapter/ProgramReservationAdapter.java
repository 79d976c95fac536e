/*
 * Builds the rows of a program reservation list and lets the user send a request from each row.
 * getView fills a recycled reservation_program_item row from a ProgramReservation: date header,
 * times, title, instructor, status badge, capacity label, reservation badge, mail icon and a
 * submit button whose wording depends on reservation_kubun. Tapping the title opens
 * ProgramDetailActivity; tapping the button checks connectivity, asks for confirmation, then posts
 * the access token, program number and club id from default shared preferences through the shared
 * BasicAsyncHttpHandler. An empty JSON object in a 200 reply makes the owning ReservationFragment
 * reload its list, while an error object is shown as an alert.
 */
package com.galrorel.tarppro.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrorel.tarppro.ProgramDetailActivity;
import com.galrorel.tarppro.R;
import com.galrorel.tarppro.fragment.ReservationFragment;
import com.galrorel.tarppro.http.BasicAsyncHttpHandler;
import com.galrorel.tarppro.listener.RequestStatusListener;
import com.galrorel.tarppro.model.ProgramReservation;
import com.galrorel.tarppro.util.Connectivity;
import com.galrorel.tarppro.util.Utility;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramReservationAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ProgramReservation> mDataSource;
    /**
     * One handler serves every row; the listener for a request is attached to it only when the
     * user confirms, just before the post.
     */
    BasicAsyncHttpHandler basicAsyncHttpHandler;
    Connectivity connectivity;
    /**
     * The owning fragment, asked to reload its list after a 200 reply with an empty object.
     */
    private final ReservationFragment fragment;
    /**
     * Calendar reused by every getView call; it is reset to the current time before each use, so
     * an earlier value never leaks into the cutoff.
     */
    Calendar cal;

    /**
     * All helpers are created once per adapter from the given context, which also starts
     * activities and builds dialogs, so it must be one that can show a dialog.
     */
    public ProgramReservationAdapter(Context context, ArrayList<ProgramReservation> data, ReservationFragment myfragment) {
        mContext = context;
        mDataSource = data;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        basicAsyncHttpHandler = new BasicAsyncHttpHandler(mContext);
        connectivity = new Connectivity(mContext);
        fragment = myfragment;
        cal = Calendar.getInstance();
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

            // New rows are made only when the list has no view to recycle; most views below are
            // set on each call so a reused row shows the new item.
            convertView = mInflater.inflate(R.layout.reservation_program_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.dateTitleTextView = (TextView) convertView.findViewById(R.id.section_header_title);
            viewHolder.programStartTimeTextView = (TextView) convertView.findViewById(R.id.program_start_time);
            viewHolder.programEndTimeTextView = (TextView) convertView.findViewById(R.id.program_end_time);
            viewHolder.programTitleTextView = (TextView) convertView.findViewById(R.id.program_title);
            viewHolder.programInstructorTextView = (TextView) convertView.findViewById(R.id.program_intructor_name);
            viewHolder.programSubmitButtonTextView = (TextView) convertView.findViewById(R.id.program_submit_button);
            viewHolder.programStatusButtonTextView = (TextView) convertView.findViewById(R.id.program_status_button);
            viewHolder.programCapacityButtonTextView = (TextView) convertView.findViewById(R.id.program_capacity_button);
            viewHolder.programReservationStatusButtonTextView = (TextView) convertView.findViewById(R.id.program_reservation_status_button);
            viewHolder.mailSendImageView = (ImageView) convertView.findViewById(R.id.program_mail_status_button);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Final so the click listeners below can capture the item bound to this row.
        final ProgramReservation reservationItem = (ProgramReservation) getItem(position);
        // The date header shows only when isDateSame is false, so a run of rows on the same date
        // shares one header.
        if (reservationItem.isDateSame) {
            viewHolder.dateTitleTextView.setVisibility(View.GONE);
        } else {
            viewHolder.dateTitleTextView.setVisibility(View.VISIBLE);
            viewHolder.dateTitleTextView.setText(reservationItem.program_date_jp);
        }

        viewHolder.programStartTimeTextView.setText(reservationItem.program_start_time);
        viewHolder.programEndTimeTextView.setText(reservationItem.program_end_time);
        viewHolder.programTitleTextView.setText(reservationItem.program_name);
        viewHolder.programInstructorTextView.setText(reservationItem.instructor_name);

        // Integer.parseInt throws NumberFormatException on a null or non-numeric string, so
        // program_status and the other numeric fields read below must hold integer text. A status
        // of 3 shows the 中止 badge; any other value hides it.
        if (Integer.parseInt(reservationItem.program_status) == 3) {
            viewHolder.programStatusButtonTextView.setVisibility(View.VISIBLE);
            viewHolder.programStatusButtonTextView.setText("中止");
        } else {
            viewHolder.programStatusButtonTextView.setVisibility(View.GONE);
        }

        // capacity_status chooses the capacity label and its background. Example: status 2 with
        // people_cnt "5" reads 残り5人 on the regular capacity background.
        switch (Integer.parseInt(reservationItem.capacity_status)) {
            case 1: {
                viewHolder.programCapacityButtonTextView.setText("余裕あり");
                viewHolder.programCapacityButtonTextView.setBackgroundResource(R.drawable.program_capacity_button);
            }
            break;
            case 2: {
                int rCount = Integer.parseInt(reservationItem.people_cnt);
                viewHolder.programCapacityButtonTextView.setText("残り" + rCount + "人");
                viewHolder.programCapacityButtonTextView.setBackgroundResource(R.drawable.program_capacity_button);
            }
            break;
            case 3: {
                // A positive people_cnt is appended, so "3" gives キャンセル待ち3人, while zero or a
                // negative value shows the bare text. The background then follows
                // reservation_kubun: gray for 1, regular for 2, and any other value keeps the
                // background the view already had.
                if (Integer.parseInt(reservationItem.people_cnt) > 0) {
                    int rCount = Integer.parseInt(reservationItem.people_cnt);
                    viewHolder.programCapacityButtonTextView.setText("キャンセル待ち" + rCount + "人");
                } else {
                    viewHolder.programCapacityButtonTextView.setText("キャンセル待ち");
                }
                if (Integer.parseInt(reservationItem.reservation_kubun) == 1) {
                    viewHolder.programCapacityButtonTextView.setBackgroundResource(R.drawable.program_capacity_gray_button);
                } else if (Integer.parseInt(reservationItem.reservation_kubun) == 2) {
                    viewHolder.programCapacityButtonTextView.setBackgroundResource(R.drawable.program_capacity_button);
                }
            }
            break;
            case 4: {
                int rCount = Integer.parseInt(reservationItem.people_cnt);
                // Here people_cnt is shown as a position, so "2" reads キャンセル待ち2番目 on the gray
                // background.
                viewHolder.programCapacityButtonTextView.setText("キャンセル待ち" + rCount + "番目");
                viewHolder.programCapacityButtonTextView.setBackgroundResource(R.drawable.program_capacity_gray_button);
            }
            break;
            // Any other capacity_status leaves the label's text and background as they were.
            default: {
            }
            break;
        }

        // Hidden first so only reservation_kubun 2 or 3 brings the badge back; otherwise a
        // recycled row would keep the badge of its previous item.
        viewHolder.programReservationStatusButtonTextView.setVisibility(View.GONE);
        switch (Integer.parseInt(reservationItem.reservation_kubun)) {
            case 2: {
                viewHolder.programReservationStatusButtonTextView.setText("予約済み");
                viewHolder.programReservationStatusButtonTextView.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                viewHolder.programReservationStatusButtonTextView.setText("キャンセル待ち");
                viewHolder.programReservationStatusButtonTextView.setVisibility(View.VISIBLE);
                break;
            }
        }

        // Same reset pattern: INVISIBLE keeps the icon's space in the layout, and the icon shows
        // only when mail_send_flg is above 0.
        viewHolder.mailSendImageView.setVisibility(View.INVISIBLE);
        if (Integer.parseInt(reservationItem.mail_send_flg) > 0) {
            viewHolder.mailSendImageView.setVisibility(View.VISIBLE);
        }

        // reservation_kubun 1 gets the reserve styling; every other value falls to the cancel
        // styling in the else branch.
        if (Integer.parseInt(reservationItem.reservation_kubun) == 1) {
            viewHolder.programSubmitButtonTextView.setText("予約する");
            viewHolder.programSubmitButtonTextView.setBackgroundResource(R.drawable.program_submit_button);
            viewHolder.programSubmitButtonTextView.setTextColor(Color.parseColor("#337AB7"));
            // one hour after the current time
            cal.setTime(new Date());
            // Example: at 10:00 the cutoff is 11:00. A program at 10:30 is before it and shows
            // 予約終了, while one at 11:30 still shows 予約する. Only the text changes here; the
            // background, color and click handler stay as set for reserving.
            cal.add(Calendar.HOUR, 1);
            // Computed on every bind of a kubun 1 row, so the cutoff moves with the clock each
            // time the row is redrawn.
            Date dateTimeOneHourLater = cal.getTime();
            // A row with no dateTime (its start time could not be read) is not closed by time.
            if (reservationItem.dateTime != null && dateTimeOneHourLater.after(reservationItem.dateTime))
                Log.d("Date Time System", "One hour later: " + dateTimeOneHourLater);

            // Either condition alone is enough: a program_status of 3 closes the row regardless of
            // its time.
            if ((Integer.parseInt(reservationItem.program_status) == 3) || (reservationItem.dateTime != null && dateTimeOneHourLater.after(reservationItem.dateTime)))
                viewHolder.programSubmitButtonTextView.setText("予約終了");
        } else {
            // Any non-1 kubun lands here, so the button reads キャンセル with a gray background and
            // white text.
            viewHolder.programSubmitButtonTextView.setText("キャンセル");
            viewHolder.programSubmitButtonTextView.setBackgroundResource(R.drawable.program_capacity_gray_button);
            viewHolder.programSubmitButtonTextView.setTextColor(Color.WHITE);
        }

        // Listeners are set on every bind, replacing the ones left from the row's earlier item,
        // and each captures this position's reservationItem.
        viewHolder.programTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProgramDetailActivity.class);
                // The detail screen receives the program number under the key program_no.
                intent.putExtra("program_no", reservationItem.program_no);
                mContext.startActivity(intent);
            }
        });

        viewHolder.programSubmitButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at tap time, not when the row is bound; without a
                // connection only the error alert appears and no dialog opens.
                if (connectivity.isDataConnected()) {
                    String title;
                    // The question follows the same split as the button text: kubun 1 asks to
                    // reserve, anything else asks to cancel.
                    if (Integer.parseInt(reservationItem.reservation_kubun) == 1)
                        title = "予約しますか？";
                    else
                        title = "キャンセルしますか？";

                    AlertDialog.Builder builder;
                    // From Lollipop on the Material alert theme is applied; older versions use the
                    // default dialog theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(mContext);
                    }
                    builder.setMessage(title)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The listener must be set on the shared handler before
                                    // executePostRequest so the reply reaches these callbacks.
                                    basicAsyncHttpHandler.setRequestStatusListener(new RequestStatusListener() {
                                        @Override
                                        public void onSuccess(int code, JSONArray data) {
                                            Log.d("onSuccess", "data: " + ((data == null) ? "null" : data.toString()));
                                            Log.d("onSuccess", "code: " + code);
                                        }

                                        @Override
                                        public void onSuccess(int code, JSONObject data) throws JSONException {
                                            Log.d("onSuccess jo", "data: " + ((data == null) ? "null" : data.toString()));
                                            // Only a 200 reply is handled. An empty object is
                                            // treated as success and reloads the fragment with
                                            // argument 0; a non-empty one must hold an error
                                            // object with error_msg, which is shown as an alert.
                                            // getJSONObject and getString throw JSONException when
                                            // those keys are missing, which this method declares.
                                            if (code == 200) {
                                                if (data.length() == 0) {
                                                    fragment.reloadProgramResevationListView(0);
                                                    return;
                                                }
                                                JSONObject jsonObject = data.getJSONObject("error");
                                                String dataString = jsonObject.getString("error_msg");
                                                Utility.showAlertMessage("Information", dataString, mContext);
                                                Log.d("onFailure", "dataString: " + dataString);
                                            }
                                        }

                                        @Override
                                        public void onFailure(int code, JSONArray data) {
                                            Log.d("onFailure ja", "data: " + ((data == null) ? "null" : data.toString()));
                                            Log.d("onFailure", "code: " + code);
                                        }

                                        @Override
                                        public void onFailure(int code, JSONObject data) {
                                            Log.d("onFailure jo", "data: " + ((data == null) ? "null" : data.toString()));
                                            // A failure with code 0 shows the server-connection
                                            // alert; other codes are only logged.
                                            if (code == 0) {
                                                String dataString = "サーバーに接続できませんでした。しばらくしてからもう一度お試しください。";
                                                Utility.showAlertMessage("Information", dataString, mContext);
                                            }
                                        }
                                    });

                                    // Token and club id come from default shared preferences, each
                                    // defaulting to an empty string; an empty token is logged and
                                    // the request is still sent.
                                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                                    String accessToken = preferences.getString("access_token", "");
                                    if (accessToken.equalsIgnoreCase(""))
                                        Log.d("Access Tocken", "onActivityCreated: Accee token is not available");
                                    String club_id = preferences.getString("club_id", "");
                                    final String url = "https://api.example/user/mSystem/api/v2/user/reservaion/reservation/";
                                    // The POST body carries three fields: access_token, the tapped
                                    // row's program_no, and club_id.
                                    RequestParams params = new RequestParams();
                                    params.put("access_token", accessToken);
                                    params.put("program_no", reservationItem.program_no);
                                    params.put("club_id", club_id);
                                    basicAsyncHttpHandler.executePostRequest(url, params);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .show();
                } else {
                    String titleTextString = "インターネット接続エラー";
                    String messageTextString = "インターネット接続を確認してもう一度お試しください。";
                    Utility.showAlertMessage(titleTextString, messageTextString, mContext);
                }
            }
        });

        return convertView;
    }

    /**
     * One holder per row, stored as its tag; it caches all ten child views so rebinding a recycled
     * row needs no lookups.
     */
    private static class ViewHolder {
        public TextView programStartTimeTextView;
        public TextView programEndTimeTextView;
        public TextView programTitleTextView;
        public TextView programInstructorTextView;
        public TextView programSubmitButtonTextView;
        public TextView dateTitleTextView;
        public TextView programStatusButtonTextView;
        public TextView programCapacityButtonTextView;
        public TextView programReservationStatusButtonTextView;
        public ImageView mailSendImageView;

    }

}
