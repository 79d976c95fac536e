/*
 * Holds the full detail of one program reservation: name, instructor, capacity, two date strings,
 * start and end times, explanation, status and reservation kubun. It also holds a Date combining
 * the date and the start time. A static parser fills these from a single JSON object, setting the
 * string fields first and then deriving the Date from two of them.
 */
package com.galrorel.tarppro.model;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ProgramReservationDetail {

    private String program_name,
            instructor_name,
            capacity,
            program_date,
            program_date_jp,
            program_start_time,
            program_end_time,
            program_explanation,
            program_status,
            reservation_kubun;

    public Date getReservationDateTime() {
        return reservationDateTime;
    }

    public void setReservationDateTime(Date reservationDateTime) {
        this.reservationDateTime = reservationDateTime;
    }

    /**
     * Derived from program_date and program_start_time. It is null when parsing fails or when
     * parsing stops before this point.
     */
    private Date reservationDateTime;


    public String getProgram_name() {
        return program_name;
    }

    public void setProgram_name(String program_name) {
        this.program_name = program_name;
    }

    public String getInstructor_name() {
        return instructor_name;
    }

    public void setInstructor_name(String instructor_name) {
        this.instructor_name = instructor_name;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getProgram_date() {
        return program_date;
    }

    public void setProgram_date(String program_date) {
        this.program_date = program_date;
    }

    public String getProgram_date_jp() {
        return program_date_jp;
    }

    public void setProgram_date_jp(String program_date_jp) {
        this.program_date_jp = program_date_jp;
    }

    public String getProgram_end_time() {
        return program_end_time;
    }

    public void setProgram_end_time(String program_end_time) {
        this.program_end_time = program_end_time;
    }

    public String getProgram_explanation() {
        return program_explanation;
    }

    public void setProgram_explanation(String program_explanation) {
        this.program_explanation = program_explanation;
    }

    public String getProgram_status() {
        return program_status;
    }

    public void setProgram_status(String program_status) {
        this.program_status = program_status;
    }

    public String getReservation_kubun() {
        return reservation_kubun;
    }

    public void setReservation_kubun(String reservation_kubun) {
        this.reservation_kubun = reservation_kubun;
    }

    public String getProgram_start_time() {
        return program_start_time;
    }

    public void setProgram_start_time(String program_start_time) {
        this.program_start_time = program_start_time;
    }

    /**
     * Always returns a non-null object. On any exception the fields already set keep their values,
     * later ones stay null, and reservationDateTime stays null. For example, a missing
     * "program_status" leaves program_status, reservation_kubun and reservationDateTime null while
     * the earlier fields stay filled.
     */
    public static ProgramReservationDetail getProgramReservationDetailFromJSOn(JSONObject responseObject, Context context) {

        ProgramReservationDetail programReservationDetail = new ProgramReservationDetail();


        try {
            programReservationDetail = new ProgramReservationDetail();
            programReservationDetail.setProgram_name(responseObject.getString("program_name"));
            programReservationDetail.setInstructor_name(responseObject.getString("instructor_name"));
            programReservationDetail.setCapacity(responseObject.getString("capacity"));
            programReservationDetail.setProgram_date(responseObject.getString("program_date"));
            programReservationDetail.setProgram_date_jp(responseObject.getString("program_date_jp"));
            programReservationDetail.setProgram_start_time(responseObject.getString("program_start_time"));
            programReservationDetail.setProgram_end_time(responseObject.getString("program_end_time"));
            programReservationDetail.setProgram_explanation(responseObject.getString("program_explanation"));
            programReservationDetail.setProgram_status(responseObject.getString("program_status"));
            programReservationDetail.setReservation_kubun(responseObject.getString("reservation_kubun"));


            // The pattern expects program_date as yyyy-MM-dd and program_start_time as HH:mm,
            // joined with a single space.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            // Must run after both setters above, since it reads the values back through the
            // getters.
            String strDate = programReservationDetail.getProgram_date() +" "+ programReservationDetail.getProgram_start_time();

            Date date = null;
            // A ParseException is caught here, so every string field stays set and only the Date
            // is null.
            try {
                date = sdf.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            programReservationDetail.setReservationDateTime(date);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return programReservationDetail;


    }


}
