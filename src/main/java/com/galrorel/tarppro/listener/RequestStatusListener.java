/*
 * Callbacks reporting a request's outcome, success or failure, each with a status code and a body
 * given as a JSON object or a JSON array.
 */
package com.galrorel.tarppro.listener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface RequestStatusListener {

        public void onSuccess(int code, JSONObject jsonObject) throws JSONException;
        public void onSuccess(int code, JSONArray jsonArray);
        public void onFailure(int code, JSONObject jsonObject);
        public void onFailure(int code, JSONArray jsonArray);
    }
