/*
 * Shows the member's name, point balance and a CODE_128 barcode of the member ID, fetched from a
 * server by a POST request. onCreate builds the connectivity checker and HTTP handler.
 * onCreateView binds the views and calls loadDataFromServer, and the reload button calls it again.
 * Each load registers a new listener on the handler, then posts the access token and club ID read
 * from default shared preferences. The listener fills the views on a 200 response or shows an
 * alert built from the error body.
 */
package com.galrorel.tarppro.fragment;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrorel.tarppro.R;
import com.galrorel.tarppro.http.BasicAsyncHttpHandler;
import com.galrorel.tarppro.listener.RequestStatusListener;
import com.galrorel.tarppro.model.MemberInformation;
import com.galrorel.tarppro.util.Connectivity;
import com.galrorel.tarppro.util.Utility;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberIDFragment extends Fragment {
    Connectivity connectivity;
    View view;
    BasicAsyncHttpHandler basicAsyncHttpHandler;
    TextView nameTextView;
    TextView pointTextView;
    ImageView barCodeImageView;
    Button reloadButton;

    /**
     * Replaced on every 200 response; the views are filled from it.
     */
    private MemberInformation memberInfo;

    public static MemberIDFragment newInstance() {
        MemberIDFragment fragment = new MemberIDFragment();
        return fragment;
    }

    public MemberIDFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Both are made here because onCreateView uses them at once through loadDataFromServer.
        connectivity = new Connectivity(getActivity());
        basicAsyncHttpHandler = new BasicAsyncHttpHandler(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.member_id_layout, container, false);
        nameTextView = (TextView)view.findViewById(R.id.member_name_TextView);
        pointTextView = (TextView)view.findViewById(R.id.member_point_TextView);
        barCodeImageView = (ImageView)view.findViewById(R.id.barCode_imageView);
        reloadButton = (Button) view.findViewById(R.id.reload_mypage_button);
        // The barcode is sized from the image view's width and height as they are when the
        // response arrives.
        loadDataFromServer();
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDataFromServer();
            }
        });
        return view;
    }
    //This is used to load data from server
    private void loadDataFromServer(){
        // When offline, only an alert is shown; no request is sent and the views keep their
        // previous values.
        if(!connectivity.isDataConnected())
        {
            Utility.showAlertMessage("インターネット接続エラー", "インターネット接続を確認してもう一度お試しください。", getActivity());
        }
        else {
            // The listener is set before the request so this response reaches it, and each reload
            // replaces the previous one.
            basicAsyncHttpHandler.setRequestStatusListener(new RequestStatusListener() {
                @Override
                public void onSuccess(int code, JSONObject data) throws JSONException {
                    Log.d("onSuccess", "data: " + (data == null ? "null" : data.toString()));
                    Log.d("onSuccess", "code: " + code);
                    // Any other code delivered as success leaves the views unchanged.
                    if (code == 200) {
                        memberInfo =  MemberInformation.getMemberInformationFromJSOn(data,getContext());
                        Log.d("ContentValues", "onSuccess: Member Id"+memberInfo.getMember_id());
                        // A member ID that is null, empty or the literal text "null" leaves all
                        // three views untouched.
                        if ((memberInfo.getMember_id() == null) || (memberInfo.getMember_id().isEmpty())
                                || (memberInfo.getMember_id().equals("null"))) {
                        } else {
                            //Set Name Values:
                            nameTextView.setText(memberInfo.getName_last() + " " + memberInfo.getName_first() + " 様");
                            //Set Point Values
                            pointTextView.setText(memberInfo.getMember_point());
                            //Generate BarCode Image
                            String inputValue = memberInfo.getMember_id();
                            MultiFormatWriter mWriter = new MultiFormatWriter();
                            try {
                                // The ID is encoded as CODE_128 into a matrix as wide and tall as
                                // the image view. A WriterException is only printed, so no barcode
                                // is shown in that case.
                                BitMatrix mMatrix = mWriter.encode(inputValue, BarcodeFormat.CODE_128, barCodeImageView.getWidth(), barCodeImageView.getHeight());
                                BarcodeEncoder mEncoder = new BarcodeEncoder();
                                Bitmap mBitmap = mEncoder.createBitmap(mMatrix);//creating bitmap of code
                                barCodeImageView.setImageBitmap(mBitmap);//Setting generated barcode to imageView
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                private boolean isNullOrBlank(String param) {
                    return param == null || param.trim().equals("");
                }

                @Override
                public void onFailure(int code, JSONObject data) {
                    Log.d("onFailture", "data: " + (data == null ? "null" : data.toString()));
                    Log.d("onFailure", "code: " + code);

                    try {
                        if (data == null) {
                            // Null data gets a fixed server-connection alert instead of a server
                            // message.
                            Utility.showAlertMessage("Information", "サーバーに接続できませんでした。しばらくしてからもう一度お試しください。", getActivity());
                        } else {
                            // The body must hold an "error" object with an "error_msg" string; if
                            // either is missing, JSONException is printed and no alert appears.
                            String dataString = data.getJSONObject("error").getString("error_msg");
                            Utility.showAlertMessage("Information", dataString, getActivity());
                            Log.d("onFailure", "dataString: " + dataString);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, JSONArray data) {
                }

                @Override
                public void onSuccess(int code, JSONArray data) {
                }
            });
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Both values default to "", and a missing token is only logged; the request is still
            // sent with empty values.
            String accessToken = prefs.getString("access_token", "");
            String clubID = prefs.getString("club_id", "");
            Log.d("Access Tocken", "onActivityCreated: access token loaded");
            if (accessToken.equalsIgnoreCase("")) {
                Log.d("Access Tocken", "onActivityCreated: Accee token is not available");
            }
            //Get my page information
            RequestParams requestParams = new RequestParams();
            requestParams.put("access_token", accessToken);
            requestParams.put("club_id", clubID);
            // Posts access_token and club_id as form parameters, and the reply comes back through
            // the listener registered above.
            basicAsyncHttpHandler.executePostRequest("https://members.example/user/mSystem/api/v2/user/my_page/member_information/", requestParams);
        }
    }

}
