/*
 * Shows one program's details from the server and lets the user send a reservation request for it.
 * onCreate reads program_no from the launching intent, binds the views and calls
 * getProgramDetailData. That method posts the access token, program number and club id, then fills
 * the views from the reply. The submit button posts the same three values to the reservation
 * endpoint and, on a 200 reply, reloads the details so the button shows the new state. Both
 * requests share the single basicAsyncHttpHandler, and each installs its own listener on it just
 * before executing, so whichever listener was set last handles the reply.
 */
package com.galrorel.tarppro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrorel.tarppro.http.BasicAsyncHttpHandler;
import com.galrorel.tarppro.listener.RequestStatusListener;
import com.galrorel.tarppro.model.ProgramReservation;
import com.galrorel.tarppro.model.ProgramReservationDetail;
import com.galrorel.tarppro.util.Connectivity;
import com.galrorel.tarppro.util.Utility;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramDetailActivity extends AppCompatActivity {

    private TextView programTitle;
    private TextView instructorName;
    private TextView dateTime;
    private TextView capacity;
    private TextView programDetail;
    private TextView titleHeader;
    private Button submitButton;
    Connectivity connectivity;
    ArrayList<ProgramReservation> reservationItemArray;
    /**
     * Replaced by each successful detail reply and read only inside that success handler.
     */
    private ProgramReservationDetail reservationItem;
    /**
     * Set once in onCreate and sent with both the detail request and the reservation request.
     */
    private String program_no;

    /**
     * Shared by both requests; its listener is swapped before every post, so the order "set
     * listener, then execute" must be kept.
     */
    BasicAsyncHttpHandler basicAsyncHttpHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_detail);

        Intent intent = getIntent();
        // The activity must be started with extras; with none, b is null and the next line throws.
        Bundle b = intent.getExtras();
        program_no = b.getString("program_no");
        Log.d("Reservation Item", "Program No:"+program_no);
        titleHeader = (TextView) findViewById(R.id.title_program_name);
        programTitle = (TextView) findViewById(R.id.program_name_textView_response);
        instructorName = (TextView) findViewById(R.id.program_instructor_name_resppmse);
        dateTime = (TextView) findViewById(R.id.program_date_time_response);
        capacity = (TextView) findViewById(R.id.program_capacity_response);
        programDetail = (TextView) findViewById(R.id.program_detail_reponse);
        submitButton = (Button) findViewById(R.id.reservation_confirmation_button);

        basicAsyncHttpHandler= new BasicAsyncHttpHandler(this);
        connectivity = new Connectivity(this);

        // Sends the first detail request before the button has any listener, so the first reply is
        // rendered by the detail handler.
        getProgramDetailData();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, isInternetConnected has already shown its alert, so the click just
                // ends without sending anything.
                if(!isInternetConnected()) return;

                // This replaces the detail listener set by getProgramDetailData, so the reply to
                // the reservation post is handled here.
                basicAsyncHttpHandler.setRequestStatusListener(new RequestStatusListener() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        if (statusCode == 200) {
                            // getProgramDetailData installs the detail listener again, so the
                            // reload's reply fills the views instead of coming back into this
                            // handler.
                            getProgramDetailData();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONArray response) {
                        Log.d("onSuccess", "data: " + (response == null ? "null" : response.toString()));
                        Log.d("onSuccess", "code: " + statusCode);
                    }

                    @Override
                    public void onFailure(int statusCode, JSONObject errorResponse) {
                        Log.d("onFailure", "data: " + (errorResponse == null ? "null" : errorResponse.toString()));

                        try {
                            // A null error body is treated as no contact with the server and gets
                            // the generic connection alert.
                            if(errorResponse == null){
                                Utility.showAlertMessage("Information", "サーバーに接続できませんでした。しばらくしてからもう一度お試しください。", ProgramDetailActivity.this);
                                return;
                            }
                            // Expects a body shaped like {"error":{"error_msg":"..."}}; a missing
                            // key throws JSONException, which is only printed, so no alert
                            // appears.
                            JSONObject  error = errorResponse.getJSONObject("error");
                            String errorMessage = error.getString("error_msg");
                            Utility.showAlertMessage("Information", errorMessage, ProgramDetailActivity.this);
                            Log.d("onFailure", "dataString: " + errorMessage);
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, JSONArray errorResponse) {
                        Log.d("onFailure", "data: " + (errorResponse == null ? "null" : errorResponse.toString()));
                        Log.d("onFailure", "code: " + statusCode);
                        // Only status 0 (no response at all) raises an alert here; any other array
                        // failure is just logged.
                        if (statusCode == 0){
                            Utility.showAlertMessage("Information", "サーバーに接続できませんでした。しばらくしてからもう一度お試しください。", ProgramDetailActivity.this);
                        }
                    }
                });

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ProgramDetailActivity.this);
                String accessToken = pref.getString("access_token", "");
                Log.d("Access Tocken", "onActivityCreated");
                // An empty token is only logged; the request below still goes out with an empty
                // value.
                if (accessToken.equalsIgnoreCase("")) {
                    Log.d("Access Tocken", "onActivityCreated: Accee token is not available");
                }

                // Falls back to an empty string when no club id has been stored.
                String clubID = pref.getString("club_id", "");


                RequestParams requestParams = new RequestParams();
                requestParams.put("access_token", accessToken);
                requestParams.put("program_no", program_no);
                requestParams.put("club_id", clubID);
                basicAsyncHttpHandler.executePostRequest("https://reservations.example/user/mSystem/api/v2/user/reservaion/reservation/", requestParams);
            }
        });

    }

    /**
     * Loads the details for program_no and renders them, or shows the message from an error reply.
     */
    public void getProgramDetailData(){
        if(!isInternetConnected()) return;

        basicAsyncHttpHandler.setRequestStatusListener(new RequestStatusListener() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (statusCode == 200) {
                    reservationItem = ProgramReservationDetail.getProgramReservationDetailFromJSOn(response, ProgramDetailActivity.this);
                    titleHeader.setText(reservationItem.getProgram_name());
                    programTitle.setText(reservationItem.getProgram_name());
                    instructorName.setText(reservationItem.getInstructor_name());
                    // Joins the date, start time and end time as "date start - end".
                    dateTime.setText(reservationItem.getProgram_date_jp() + " " + reservationItem.getProgram_start_time() + " - " + reservationItem.getProgram_end_time());
                    capacity.setText(reservationItem.getCapacity());
                    programDetail.setText(reservationItem.getProgram_explanation());

                    // Any value other than 1 gets the cancel label on a gray background; 1 gets
                    // the confirm label, and the checks below may still hide the button.
                    if(Integer.parseInt(reservationItem.getReservation_kubun()) != 1){
                        submitButton.setText("キャンセル");
                        submitButton.setBackgroundResource(R.drawable.program_capacity_gray_button);

                    }else{
                        submitButton.setBackgroundResource(R.drawable.program_capacity_button);
                        submitButton.setText("予約を確定する");
                        // The cutoff is one hour after now. At 10:00 the cutoff is 11:00, so a
                        // reservation time of 10:30 hides the button and 11:30 keeps it.
                        Calendar c = Calendar.getInstance();
                        // Calendar.HOUR shifts the current time by exactly one hour, so the
                        // comparison below works on full timestamps.
                        c.add(Calendar.HOUR, 1);
                        Date oneHourLater = c.getTime();

                        // Status 3 hides the button whatever the reservation time is. A time that
                        // could not be read does not hide it.
                        if(Integer.parseInt(reservationItem.getProgram_status()) == 3 || (reservationItem.getReservationDateTime() != null && oneHourLater.after(reservationItem.getReservationDateTime()))){
                            submitButton.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONArray response) {
                Log.d("onSuccess", "data: " + (response == null ? "null" : response.toString()));
                Log.d("onSuccess", "code: " + statusCode);
            }

            @Override
            public void onFailure(int statusCode, JSONObject errorResponse) {
                Log.d("onFailure", "data: " + (errorResponse == null ? "null" : errorResponse.toString()));

                try {
                    if(errorResponse == null){
                        Utility.showAlertMessage("Information", "サーバーに接続できませんでした。しばらくしてからもう一度お試しください。", ProgramDetailActivity.this);
                        return;
                    }
                    // Same error body layout as in the reservation handler; a JSONException here
                    // also ends without an alert.
                    JSONObject  error = errorResponse.getJSONObject("error");
                    String errorMessage = error.getString("error_msg");
                    Utility.showAlertMessage("Information", errorMessage, ProgramDetailActivity.this);
                    Log.d("onFailure", "dataString: " + errorMessage);
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, JSONArray errorResponse) {
                Log.d("onFailure", "data: " + (errorResponse == null ? "null" : errorResponse.toString()));
                Log.d("onFailure", "code: " + statusCode);
                // Status 0 means no response arrived, so the generic connection alert is shown.
                if (statusCode == 0){
                    Utility.showAlertMessage("Information", "サーバーに接続できませんでした。しばらくしてからもう一度お試しください。", ProgramDetailActivity.this);
                }
            }
        });

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String accessToken = pref.getString("access_token", "");
        Log.d("Access Tocken", "onActivityCreated");
        if (accessToken.equalsIgnoreCase("")) {
            Log.d("Access Tocken", "onActivityCreated: Accee token is not available");
        }

        // The club id and program number go with the token so the server can resolve this program
        // for this user.
        String clubID = pref.getString("club_id", "");
        RequestParams requestParams = new RequestParams();
        requestParams.put("access_token", accessToken);
        requestParams.put("program_no", program_no);
        requestParams.put("club_id", clubID);
        basicAsyncHttpHandler.executePostRequest("https://reservations.example/user/mSystem/api/v2/user/reservaion/program_detail/", requestParams);

    }
    /**
     * Returns connectivity.isDataConnected(); when it is false, an internet connection error alert
     * is shown before returning.
     */
    public boolean isInternetConnected(){
        if(connectivity.isDataConnected() ){
            return true;
        }else{
            Utility.showAlertMessage("インターネット接続エラー","インターネット接続を確認してもう一度お試しください。",this);
            return false;
        }
    }
}
