/*
 * Signs the user in to the club picked on the previous screen, which passes "club_id" and
 * "clubImageURL" as extras. The login button checks connectivity, validates the email and password
 * fields, then posts login_id, password and club_id through BasicAsyncHttpHandler. A 200
 * JSON-object reply stores access_token, club_id and topic_name in the default SharedPreferences,
 * subscribes to that FCM topic and opens TabbarActivity as a new task. Failures show either the
 * server's error_msg or a generic connection alert. The other buttons open the password-reset
 * page, the member site saved in preferences, or the terms screen.
 */
package com.galrorel.tarppro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrorel.tarppro.http.BasicAsyncHttpHandler;
import com.galrorel.tarppro.listener.RequestStatusListener;
import com.galrorel.tarppro.util.Connectivity;
import com.galrorel.tarppro.util.Utility;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivicity extends Activity implements View.OnClickListener {

    Button loginButton;
    TextView forgetPasswordButtonTextView;
    Button useWithoutLoginButton;
    EditText userNameText, passwordText;
    ImageView titleImageView;
    TextView termsOfServiceButtonTextView;
    BasicAsyncHttpHandler basicAsyncHttpHandler;
    Connectivity connectivity;
    /**
     * Logo URL from the "clubImageURL" extra, loaded into the title image by Picasso.
     */
    String clubLogoImageName;

    /**
     * Club ID from the "club_id" extra, sent with the login request and appended to the
     * password-reset URL.
     */
    public String selectedClubID;

    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_activicity);

        connectivity = new Connectivity(LoginActivicity.this);

        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        forgetPasswordButtonTextView = (TextView) findViewById(R.id.forget_password_button);
        forgetPasswordButtonTextView.setOnClickListener(this);

        useWithoutLoginButton = (Button) findViewById(R.id.use_without_login_button);
        useWithoutLoginButton.setOnClickListener(this);
        userNameText = (EditText) findViewById(R.id.user_name_textview);
        passwordText = (EditText) findViewById(R.id.password_textview);

        titleImageView = (ImageView) findViewById(R.id.titleImageView);

        termsOfServiceButtonTextView = (TextView) findViewById(R.id.term_of_service_button);
        termsOfServiceButtonTextView.setOnClickListener(this);

        basicAsyncHttpHandler = new BasicAsyncHttpHandler(this);

        Intent intent = getIntent();
        selectedClubID = intent.getStringExtra("club_id");

        AsyncHttpClient.log.d("Club_ID", "From Login :" + selectedClubID);
        clubLogoImageName = getIntent().getStringExtra("clubImageURL");
        // The placeholder image stays in the view until the logo has loaded.
        Picasso.with(this).load(clubLogoImageName).placeholder(R.mipmap.club_no_image).into(titleImageView);

    }

    /**
     * When offline this also shows the alert itself, so callers only need to return on false.
     */
    public boolean isInternetConnected() {
        boolean isConnected = connectivity.isDataConnected();
        if (isConnected) {
            return true;
        } else {
            String errorTitle = "インターネット接続エラー";
            String errorMessage = "インターネット接続を確認してもう一度お試しください。";
            Utility.showAlertMessage(errorTitle, errorMessage, LoginActivicity.this);
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_button) {
            // Every button except the terms button checks connectivity first and stops if it is
            // offline.
            if (!isInternetConnected()) {
                return;
            }
            // Each failed validation shows its own alert, so nothing more is shown here.
            if (checkAllImputFieldValidation()) {

                // The listener is set again before every request and replaces any earlier one on
                // the shared handler.
                basicAsyncHttpHandler.setRequestStatusListener(new RequestStatusListener() {
                    @Override
                    public void onSuccess(int code, JSONObject data) throws JSONException {
                        // The response carries the access token, so its body is not logged
                        Log.d("onSuccess", "data: " + (data == null ? "null" : "<redacted>"));
                        Log.d("onSuccess", "code: " + code);

                        if (code == 200) {
                            // All three values are read before the editor is touched, so a reply
                            // missing any key throws JSONException out of onSuccess and leaves the
                            // stored preferences unchanged.
                            String accessToken = data.getString("access_token");

                            String club_id = data.getString("club_id");
                            String topic_name = data.getString("topic_name");

                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(LoginActivicity.this);
                            SharedPreferences.Editor editor = settings.edit();

                            editor.putString("access_token", accessToken);
                            editor.putString("club_id", club_id);
                            editor.putString("topic_name", topic_name);

                            // commit writes synchronously and reports success, but the result is
                            // only logged and does not change the flow.
                            boolean success = editor.commit();
                            Log.d("Saved value", ":" + success);

                            editor.apply();
                            //Subscribe to FCM here
                            FirebaseMessaging.getInstance().subscribeToTopic(topic_name);

                            Intent intent = new Intent(LoginActivicity.this, TabbarActivity.class);
                            //finishing all previous activitys
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // CLEAR_TASK only takes effect together with NEW_TASK, and the pair
                            // leaves TabbarActivity as the only activity in its task, so Back
                            // cannot return to the login or club screens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onSuccess(int code, JSONArray data) {

                    }

                    @Override
                    public void onFailure(int code, JSONObject data) {
                        Log.d("onFailture", "data: " + (data == null ? "null" : data.toString()));
                        Log.d("onFailure", "code: " + code);
                        try {
                            // A null body means no JSON error object was received, so the generic
                            // server-unreachable message is shown instead.
                            if (data == null) {
                                String errorTitle = "Information";
                                String errorMessage = "サーバーに接続できませんでした。しばらくしてからもう一度お試しください。";
                                Utility.showAlertMessage(errorTitle, errorMessage, LoginActivicity.this);
                                return;
                            }

                            // The expected shape is {"error":{"error_msg":...}}; any other shape
                            // raises JSONException, which is caught below and shows no alert.
                            String errorMessage = data.getJSONObject("error").getString("error_msg");
                            String errorTitle = "Information";
                            Utility.showAlertMessage(errorTitle, errorMessage, LoginActivicity.this);
                            Log.d("onFailure", "dataString: " + errorMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, JSONArray data) {

                    }

                });

                RequestParams params = new RequestParams();
                // The email entered in the user name field is sent as login_id.
                params.put("login_id", userNameText.getText().toString());
                params.put("password", passwordText.getText().toString());
                params.put("club_id", selectedClubID);

                basicAsyncHttpHandler.executePostRequest("https://clubapp.example/user/mSystem/api/v2/user/auth/login/", params);
            }
        } else if (v.getId() == R.id.forget_password_button) {
            if (!isInternetConnected()) {
                return;
            }

            //club_id
            String url = "https://clubapp.example/user/reset_password/?club_id=" + selectedClubID;
            Log.d("Change password Click", "OnClick Change Password URL :" + url);
            // The reset page opens in an external app through ACTION_VIEW, with the selected club
            // ID as the club_id query value.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else if (v.getId() == R.id.use_without_login_button) {
            if (!isInternetConnected()) {
                return;
            }

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            // MainActivity writes this value when a club is tapped. The empty default means no
            // club has been chosen, and the button then does nothing.
            String memberURL = settings.getString("url_member_site", "");
            Log.d("Use without member", "Member URL:" + memberURL);
            if (null == memberURL || memberURL.isEmpty()) {
                return;
            } else {
                //open in browser
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(memberURL));
                startActivity(intent);
            }
        } else if (v.getId() == R.id.term_of_service_button) {
            Intent intent = new Intent(this, TermsOfServiceActivity.class);
            // false tells the terms screen that this is not the first launch.
            intent.putExtra("IsFirstTimeLoading", false);
            this.startActivity(intent);
        }
    }

    public Boolean isValidPassword(String password) {
        // Only emptiness is checked, so a single space counts as a valid password.
        if (password.length() < 1) {
            String errorAlertString = "パスワードを入力してください";
            Utility.showAlertMessage("", errorAlertString, LoginActivicity.this);
            return false;
        }
        return true;
    }

    public Boolean isValidEmailAddressProvided(CharSequence emailString) {

        if (isValidEmail(emailString)) {
            return true;
        }
        String errorAlertString = "メールアドレスを入力してください";
        Utility.showAlertMessage("", errorAlertString, LoginActivicity.this);

        return false;
    }

    public Boolean checkAllImputFieldValidation() {

        // && stops at the first failure, so at most one alert is shown, and the password is
        // checked only after the email passes.
        return isValidEmailAddressProvided(userNameText.getText()) && isValidPassword(passwordText.getText().toString());
    }
}
