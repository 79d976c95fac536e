/*
 * Turns a schedule response into a flat list of program slots. The response object carries five
 * header values alongside one array per date key. A first pass reads the headers, and a second
 * pass walks the remaining keys, treating each as a date. Every slot gets a copy of the headers, a
 * flag marking whether it opens a new day group, and a Date built from its day key and start time.
 */
package com.galrorel.tarppro.model;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramReservation {

    /**
     * Copied from the response's last_data_flg header into every slot. It stays an empty string
     * when that header is absent.
     */
    public String isMoreDataFlg;

    /**
     * False only for the first slot of a day whose program_date_jp differs from the selected date,
     * so it can mark where a new day starts.
     */
    public boolean isDateSame;

    public String topic_name;
    public String program_schedule_url;

    public String program_schedule_text;
    public String program_guide_text;

    public String program_date_jp;

    /**
     * Built from the date key plus program_start_time. It is null when that text does not match
     * the parse pattern.
     */
    public Date dateTime;


    public String program_no;
    public String program_name;
    public String instructor_name;
    public String program_start_time;
    public String program_end_time;
    public String program_status;
    public String capacity_status;
    public String people_cnt;
    public String mail_send_flg;
    public String reservation_kubun;

    /**
     * Works in two passes over responseObject. The first captures the headers so that the second
     * can stamp them onto each slot. Slots follow the order in which keys() yields the date keys,
     * and within a day they keep the array order.
     */
    public static ArrayList<ProgramReservation> getProgramReservationListFromJSOn(JSONObject responseObject, Context context , String selectedDate) {
         boolean isDateSame = false;
        String isMoreDataFlagVaule = "";
        ArrayList<ProgramReservation> programReservationArrayList = new ArrayList<ProgramReservation>();
        String scheduleUrl = "";
        String scheduleText = "";
        String guideText = "";
        String topicsText = "";

     // A JSONException while reading any header skips the remaining header lookups. Those headers
     // stay empty strings, but slot parsing still runs.
     try {
         // Each header value is searched from the first key, since key order is not fixed
         //getting program_schedule_url
         Iterator iterator = responseObject.keys();
         // An absent header key leaves only its own value empty.
         String key = null;
         while (iterator.hasNext()) {
             key = (String) iterator.next();
             if (key.equals("program_schedule_url")){
                 scheduleUrl = responseObject.getString(key);
                 break;
             }
         }

         //getting program_schedule_text

         iterator = responseObject.keys();
         while (iterator.hasNext()) {
             key = (String) iterator.next();
             if (key.equals("program_schedule_text")){
                 scheduleText = responseObject.getString(key);
                 break;
             }
         }

         //getting program_guide_text
         iterator = responseObject.keys();
         while (iterator.hasNext()) {
             key = (String) iterator.next();
             if (key.equals("program_guide_text")){
                 guideText = responseObject.getString(key);
                 break;
             }
         }

         //getting topic_name
         iterator = responseObject.keys();
         while (iterator.hasNext()) {
             key = (String) iterator.next();
             if (key.equals("topic_name")){
                 topicsText = responseObject.getString(key);
                 break;
             }
         }

            //getting flag more item
            iterator = responseObject.keys();
            while (iterator.hasNext()) {
             key = (String) iterator.next();
             if (key.equals("last_data_flg")){
             isMoreDataFlagVaule = responseObject.getString(key);
             break;
             }
         }

         }catch (JSONException e) {
         e.printStackTrace();
     }

        try {



            Iterator iterator = responseObject.keys();
            String key = null;
            while (iterator.hasNext()) {
                key = (String) iterator.next();

                // These five keys are headers. Skipping them leaves only the date keys, each
                // expected to map to an array.
                if (key.equals("program_schedule_url") || key.equals("topic_name") || key.equals("program_schedule_text") || key.equals("program_guide_text") || key.equals("last_data_flg")) {
                    continue;
                }

                    // Every other key is a date holding that day's programs
                    JSONArray responseArray = responseObject.getJSONArray(key);
                // Logs each date key as it is processed.
                Log.i("KEY" , "Key="+key);

                        // A slot missing any field throws. The outer catch then ends all parsing
                        // and returns the slots built so far, including those from earlier days.
                        for (int i = 0; i < responseArray.length(); i++) {
                            ProgramReservation programReservation = new ProgramReservation();
                            programReservation.program_schedule_url = scheduleUrl;
                            programReservation.program_schedule_text = scheduleText;
                            programReservation.program_guide_text = guideText;
                            programReservation.topic_name = topicsText;
                            programReservation.isMoreDataFlg = isMoreDataFlagVaule;
                            Log.d("Program URL:" , "After getting value:  Program guide text" + scheduleUrl+guideText);

                            // isDateSame is true for every item after the first of a day, and for
                            // the first only when its program_date_jp equals selectedDate. So it
                            // is false only at the first item of a day other than the selected
                            // one.
                            if (i > 0 ){
                                isDateSame = true;
                            }else {
                                isDateSame = false;
                            }

                            // selectedDate is compared with this field, not with the date key. A
                            // null selectedDate never matches, so only the i > 0 rule can set the
                            // flag.
                            programReservation.program_date_jp = responseArray.getJSONObject(i).getString("program_date_jp");

                            if (programReservation.program_date_jp.equals(selectedDate)){
                                isDateSame = true;
                            }
                            programReservation.isDateSame = isDateSame;

                            programReservation.program_no = responseArray.getJSONObject(i).getString("program_no");
                            programReservation.program_name = responseArray.getJSONObject(i).getString("program_name");
                            programReservation.instructor_name = responseArray.getJSONObject(i).getString("instructor_name");
                            programReservation.program_start_time = responseArray.getJSONObject(i).getString("program_start_time");
                            programReservation.program_end_time = responseArray.getJSONObject(i).getString("program_end_time");
                            programReservation.program_status = responseArray.getJSONObject(i).getString("program_status");
                            programReservation.capacity_status = responseArray.getJSONObject(i).getString("capacity_status");
                            programReservation.people_cnt = responseArray.getJSONObject(i).getString("people_cnt");
                            programReservation.mail_send_flg = responseArray.getJSONObject(i).getString("mail_send_flg");
                            programReservation.reservation_kubun = responseArray.getJSONObject(i).getString("reservation_kubun");

                            // Built separately for each slot, so no formatter instance is shared
                            // across iterations.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                            // Joins the date key and the start time with a space, so the key must
                            // be in yyyy-MM-dd form and the time in HH:mm form for the parse to
                            // succeed.
                            String strDate = key + " " + programReservation.program_start_time;

                            Date date = null;
                            // A parse failure is only printed. dateTime stays null and the slot is
                            // still added.
                            try {
                                date = sdf.parse(strDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            programReservation.dateTime = date;
                            programReservationArrayList.add(programReservation);

                        }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        return programReservationArrayList;

    }
}
