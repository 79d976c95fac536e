/*
 * Holds one past program entry: number, name and two date strings. A static parser builds a list
 * of these from a JSON array.
 */
package com.galrorel.tarppro.model;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ProgramHistory {

    /**
     * All four values are kept as strings exactly as the server sends them. Nothing here parses
     * the dates.
     */
    private String program_no , program_name , program_date , program_date_jp;

    public String getProgram_no() {
        return program_no;
    }

    public void setProgram_no(String program_no) {
        this.program_no = program_no;
    }

    public String getProgram_name() {
        return program_name;
    }

    public void setProgram_name(String program_name) {
        this.program_name = program_name;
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

    /**
     * Each element needs all four keys. The first missing one throws JSONException, which ends the
     * loop, and the method returns only the entries fully read before it. For example, a 4-element
     * array whose element 3 lacks program_date_jp yields 3 entries. An empty array gives an empty
     * list.
     */
    public static ArrayList<ProgramHistory> getProgramHistoryListFromJSOn(JSONArray responseArray, Context context) {
        ArrayList<ProgramHistory> programHistoryArrayList = new ArrayList<ProgramHistory>();
        try {
            for (int i = 0; i < responseArray.length(); i++) {
                ProgramHistory programHistory = new ProgramHistory();
                programHistory.setProgram_no(responseArray.getJSONObject(i).getString("program_no"));
                programHistory.setProgram_name(responseArray.getJSONObject(i).getString("program_name"));
                programHistory.setProgram_date(responseArray.getJSONObject(i).getString("program_date"));
                programHistory.setProgram_date_jp(responseArray.getJSONObject(i).getString("program_date_jp"));
                programHistoryArrayList.add(programHistory);


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return programHistoryArrayList;

    }
}
