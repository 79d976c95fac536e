package com.galrorel.tarppro.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.galrorel.tarppro.listener.RequestStatusListener;
import com.galrorel.tarppro.util.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's requests with one AsyncHttpClient and hands each JSON reply to the listener set
 * when its request was sent. A progress dialog shows while a request runs.
 */
public class BasicAsyncHttpHandler {

    private static final String TAG = "BasicAsyncHttpHandler";

    private Context mContext;
    private AsyncHttpClient client;
    private ProgressDialog progressDialog;
    private RequestStatusListener requestStatusListener;

    // False from the start of a request until its reply has been handed to the listener.
    public boolean isProgressDialogStopped = true;

    public BasicAsyncHttpHandler(Context context) {
        mContext = context;
        client = new AsyncHttpClient();
    }

    public void setRequestStatusListener(RequestStatusListener listener) {
        requestStatusListener = listener;
    }

    public void executePostRequest(String url, RequestParams params) {
        startProgressDialog();
        client.post(mContext, url, params, new ResponseHandler());
    }

    // The entity is sent as the JSON body of the request.
    public void executePostRequest(String url, StringEntity entity) {
        startProgressDialog();
        client.post(mContext, url, entity, "application/json", new ResponseHandler());
    }

    public void executeGetRequest(String url) {
        startProgressDialog();
        client.get(mContext, url, new ResponseHandler());
    }

    private void startProgressDialog() {
        isProgressDialogStopped = false;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(Constants.loging);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        isProgressDialogStopped = true;
    }

    private class ResponseHandler extends JsonHttpResponseHandler {

        // Taken when the request is sent, so a listener set later for another request does not
        // receive this reply.
        private final RequestStatusListener requestStatusListener = BasicAsyncHttpHandler.this.requestStatusListener;

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                requestStatusListener.onSuccess(statusCode, response);
            } catch (JSONException e) {
                Log.e(TAG, "Unexpected reply", e);
            }
            stopProgressDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            requestStatusListener.onSuccess(statusCode, response);
            stopProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            if (errorResponse == null) {
                onFailureWithoutBody(statusCode, throwable);
                return;
            }
            requestStatusListener.onFailure(statusCode, errorResponse);
            stopProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            if (errorResponse == null) {
                onFailureWithoutBody(statusCode, throwable);
                return;
            }
            requestStatusListener.onFailure(statusCode, errorResponse);
            stopProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onFailureWithoutBody(statusCode, throwable);
        }

        // No connection (code 0) or a reply with no JSON: callers listen on either kind, so both
        // are told, with a null body.
        private void onFailureWithoutBody(int statusCode, Throwable throwable) {
            Log.d(TAG, "Request failed, code: " + statusCode, throwable);
            requestStatusListener.onFailure(statusCode, (JSONObject) null);
            requestStatusListener.onFailure(statusCode, (JSONArray) null);
            stopProgressDialog();
        }
    }
}
