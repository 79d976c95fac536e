/*
 * Holds a program category's kubun code and display name. A static parser turns a JSON array of
 * category objects into a list.
 */
package com.galrorel.tarppro.model;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ProgramCategory {

    public String getCategory_kubun() {
        return category_kubun;
    }

    public void setCategory_kubun(String category_kubun) {
        this.category_kubun = category_kubun;
    }

    private String category_kubun , category_name;

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }


    /**
     * Parses the elements in order. A missing key throws JSONException, which stops the loop and
     * returns the categories completed before that element. An empty array gives an empty list.
     */
    public static ArrayList<ProgramCategory> getProgramCategoryListFromJSOn(JSONArray responseArray , Context context){

        ArrayList<ProgramCategory> categoryArrayList = new ArrayList<ProgramCategory>();
        try {
            for (int i = 0; i< responseArray.length(); i++){
                ProgramCategory programCategory = new ProgramCategory();
                programCategory.setCategory_kubun(responseArray.getJSONObject(i).getString("category_kubun"));
                programCategory.setCategory_name(responseArray.getJSONObject(i).getString("category_name"));
                categoryArrayList.add(programCategory);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  categoryArrayList;
    }

}
