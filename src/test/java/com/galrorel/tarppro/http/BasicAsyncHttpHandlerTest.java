/*
 * Drives BasicAsyncHttpHandler from a terms screen, with a listener that records each callback it
 * receives. The tests check that a progress dialog shows while a request runs. They also check
 * that it is dismissed after a connection failure and after the listener itself throws
 * JSONException.
 */
package com.galrorel.tarppro.http;

import static com.galrorel.tarppro.ClubServerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.galrorel.tarppro.TermsOfServiceActivity;
import com.galrorel.tarppro.listener.RequestStatusListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BasicAsyncHttpHandlerTest {

    /**
     * The callbacks in the order they arrived. Each entry holds the status code and, for failures,
     * the body.
     */
    private final List<String> calls = new ArrayList<>();

    private BasicAsyncHttpHandler handler() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TermsOfServiceActivity.class)
                .putExtra("IsFirstTimeLoading", true);
        Activity activity = Robolectric.buildActivity(TermsOfServiceActivity.class, intent).setup().get();
        BasicAsyncHttpHandler handler = new BasicAsyncHttpHandler(activity);
        handler.setRequestStatusListener(new RequestStatusListener() {
            // Asks for a key that no reply contains, so it always throws JSONException after
            // recording the call.
            @Override
            public void onSuccess(int code, JSONObject jsonObject) throws JSONException {
                calls.add("success object " + code);
                jsonObject.getString("no such key");
            }

            @Override
            public void onSuccess(int code, JSONArray jsonArray) {
                calls.add("success array " + code);
            }

            @Override
            public void onFailure(int code, JSONObject jsonObject) {
                calls.add("failure object " + code + " " + jsonObject);
            }

            @Override
            public void onFailure(int code, JSONArray jsonArray) {
                calls.add("failure array " + code + " " + jsonArray);
            }
        });
        return handler;
    }

    @Test
    public void failureWithoutJsonReachesBothCallbacksWithNullBody() {
        BasicAsyncHttpHandler handler = handler();
        // Nothing listens on this port, so no connection is made.
        handler.executeGetRequest("https://127.0.0.1:9/user/mSystem/api/v2/user/news/?club_id=1");
        // Just after the request is sent, the flag is still false and a ProgressDialog is the
        // latest dialog.
        assertFalse(handler.isProgressDialogStopped);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> handler.isProgressDialogStopped);
        // With no connection and no JSON body, both failure callbacks run, object first, each with
        // status 0 and a null body.
        assertEquals(Arrays.asList("failure object 0 null", "failure array 0 null"), calls);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void jsonExceptionOfTheListenerIsLoggedAndTheDialogStops() {
        BasicAsyncHttpHandler handler = handler();
        RequestParams params = new RequestParams();
        params.put("login_id", "taro@example.com");
        params.put("password", "taro1234");
        params.put("club_id", "1");
        // A login request that is answered with status 200 and a JSON object.
        handler.executePostRequest("https://clubapp.example/user/mSystem/api/v2/user/auth/login/", params);
        waitFor(() -> handler.isProgressDialogStopped);
        // Only the object success callback ran. The JSONException it threw did not lead to any
        // failure callback, yet the dialog still stopped.
        assertEquals(Arrays.asList("success object 200"), calls);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
