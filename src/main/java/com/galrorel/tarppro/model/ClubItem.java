/*
 * Holds one club's id, name, description, official and member-site URLs and two logo values. A
 * static parser turns a JSON array of club objects into a list of them, filling each new item
 * through its setters. The Context argument is not read by the parser.
 */
package com.galrorel.tarppro.model;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ClubItem {


    private  String club_name , description , url_official , club_logo , club_logo_small , url_member_site;
    private  int club_id;

    /**
     * Reads the elements in order and pulls all seven keys from each. An element is added to the
     * list only after every key has been read. A missing or mistyped key throws JSONException,
     * which ends the loop, and the method returns the clubs parsed before that element. For
     * example, if element 2 of 5 lacks club_logo, the result holds elements 0 and 1. An empty
     * array gives an empty list.
     */
    public static ArrayList<ClubItem> getClubItemListFromJSOn(JSONArray responseArray , Context context){
        ArrayList<ClubItem> clubItemArrayList = new ArrayList<ClubItem>();
        try {
            for (int i = 0; i< responseArray.length(); i++){
                ClubItem clubItem = new ClubItem();
                // getInt accepts a number or a numeric string. Anything else throws and stops the
                // whole parse at this element.
                clubItem.setClub_id(responseArray.getJSONObject(i).getInt("club_id"));
                clubItem.setClub_name(responseArray.getJSONObject(i).getString("club_name"));
                clubItem.setDescription(responseArray.getJSONObject(i).getString("description"));
                clubItem.setUrl_official(responseArray.getJSONObject(i).getString("url_official"));
                clubItem.setUrl_member_site(responseArray.getJSONObject(i).getString("url_member_site"));
                clubItem.setClub_logo(responseArray.getJSONObject(i).getString("club_logo"));
                clubItem.setClub_logo_small(responseArray.getJSONObject(i).getString("club_logo_small"));
                clubItemArrayList.add(clubItem);


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  clubItemArrayList;

    }


    public String getClub_name() {
        return club_name;

    }

    public void setClub_name(String club_name) {
        this.club_name = club_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl_official() {
        return url_official;
    }

    public void setUrl_official(String url_official) {
        this.url_official = url_official;
    }

    public String getClub_logo() {
        return club_logo;
    }

    public void setClub_logo(String club_logo) {
        this.club_logo = club_logo;
    }

    public String getClub_logo_small() {
        return club_logo_small;
    }

    public void setClub_logo_small(String club_logo_small) {
        this.club_logo_small = club_logo_small;
    }

    public String getUrl_member_site() {
        return url_member_site;
    }

    public void setUrl_member_site(String url_member_site) {
        this.url_member_site = url_member_site;
    }

    public int getClub_id() {
        return club_id;
    }

    public void setClub_id(int club_id) {
        this.club_id = club_id;
    }
}
