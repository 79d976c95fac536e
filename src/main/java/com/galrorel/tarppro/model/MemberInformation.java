/*
 * Holds one member's id, names, email, type and point value, all as strings. A static parser fills
 * a new instance from a single JSON object.
 */
package com.galrorel.tarppro.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class : MemberInformation.
 */

public class MemberInformation {
     private String member_id , name_first , email , member_type , name_last , member_point;

    /**
     * Unlike the list parsers, this returns the object even when parsing fails part way. Keys are
     * read in the order listed, so fields set before the failing key keep their values and the
     * rest stay null. For example, if "email" is missing, member_point, name_last and member_type
     * are set, while email, name_first and member_id remain null.
     */
    public static MemberInformation getMemberInformationFromJSOn(JSONObject responseObject , Context context){

        MemberInformation  memberInformation = new MemberInformation();
        try {
            memberInformation.setMember_point(responseObject.getString("member_point"));
            memberInformation.setName_last(responseObject.getString("name_last"));
            memberInformation.setMember_type(responseObject.getString("member_type"));
            memberInformation.setEmail(responseObject.getString("email"));
            memberInformation.setName_first(responseObject.getString("name_first"));
            memberInformation.setMember_id(responseObject.getString("member_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return memberInformation;


    }

    public MemberInformation() {
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getName_first() {
        return name_first;
    }

    public void setName_first(String name_first) {
        this.name_first = name_first;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMember_type() {
        return member_type;
    }

    public void setMember_type(String member_type) {
        this.member_type = member_type;
    }
    public String getName_last() {
        return name_last;
    }

    public void setName_last(String name_last) {
        this.name_last = name_last;
    }

    public String getMember_point() {
        return member_point;
    }

    public void setMember_point(String member_point) {
        this.member_point = member_point;
    }
}
