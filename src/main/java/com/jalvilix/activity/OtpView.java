/*
 * Checks a one-time code for a mobile number, then confirms that number with the server and sends
 * the user on to the login screen. onCreate reads the email, number and expected code from the
 * intent extras and wires two buttons. Resend posts the number through Volley and, on a reply that
 * counts as success, replaces the stored code with the one the server returns. Login compares the
 * typed pin with the stored code on the device and only on a match posts the phone number to the
 * update endpoint. Back always returns to the registration screen.
 */
package com.jalvilix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.goodiebag.pinview.Pinview;
import com.selvenex.userapp.R;
import com.jalvilix.apputils.OtpJsonObjectNew;
import com.jalvilix.domain.LoginView;
import com.jalvilix.domain.RegrastraionView;
import com.jalvilix.utils.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpView extends AppCompatActivity {

    Pinview otpview;
    TextView resend;
    CardView login;
    AVLoadingIndicatorView progress;
    /**
     * Stays null if the launching intent has no "number" extra, and is then sent as-is in both
     * requests.
     */
    String mobile;
    /**
     * The expected code; the intent sets it, a successful resend overwrites it, and while it is
     * null the login tap does nothing.
     */
    String otp = null, emil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otpview);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        Intent intent = getIntent();
        // getStringExtra returns null for any missing extra, so each of these fields can end up
        // null.
        if (intent != null) {
            emil = intent.getStringExtra("emailintent");
            mobile = intent.getStringExtra("number");
            otp = intent.getStringExtra("otp");

        }
        otpview = (Pinview) findViewById(R.id.otpview);
        resend = (TextView) findViewById(R.id.resend);
        login = (CardView) findViewById(R.id.login);
        progress = (AVLoadingIndicatorView) findViewById(R.id.progress);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnection.checkConnection(OtpView.this)) {
                    // Disabled until the response or error listener turns it back on, so repeated
                    // taps do not send more requests while one is pending.
                    resend.setClickable(false);
                    generateOtp();
                } else {
                    Toast.makeText(OtpView.this, "Please check your Internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (otp != null) {
                    // Plain string equality with the pin's text; for example, stored "4821"
                    // against typed "4812" shows the "Please check Otp" toast and sends nothing.
                    if ((otp.equals(otpview.getValue()))) {
                        if (InternetConnection.checkConnection(OtpView.this)) {
                            validateOtp(mobile);
                        } else {
                            Toast.makeText(OtpView.this, "Please check your Internet connection", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(OtpView.this, "Please check Otp", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Keeps the soft keyboard closed when the screen opens; the pin view opens it on focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Sends the mobile number to the send-code endpoint. The body is built by parsing
     * OtpJsonObjectNew's toString output as JSON, so that output must parse, and
     * Utils.addDefaultValues supplies the object actually posted. A new RequestQueue is created on
     * each call.
     */
    private void generateOtp() {
        try {

            OtpJsonObjectNew otpApi = new OtpJsonObjectNew();
            otpApi.setMobileNumber(mobile);

            RequestQueue queue = Volley.newRequestQueue(this);
            String url = "https://admin.shop.example/MobileAPI/OtpVerified/sendotp";

            JSONObject jsonObject = new JSONObject(otpApi.toString());
            JSONObject client_obj = Utils.addDefaultValues(this, jsonObject);

            JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, url, client_obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    System.out.println("onResponse page profile");
                    resend.setClickable(true);
                    // Success means the text "true" appears anywhere in the serialised reply, not
                    // in one named field.
                    if (response.toString().contains("true")) {
                        try {
                            Toast.makeText(OtpView.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            // Replaces the expected code, so after a resend the login check
                            // matches the newest code.
                            otp = response.getString("otp");
                        } catch (JSONException e) {
                            // If "message" or "otp" is missing, the stored code keeps its old
                            // value.
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(OtpView.this, "Somthing went wrong plese click on resend otp", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    resend.setClickable(true);
                    System.out.println("onFailure : " + error.toString());
                    Toast.makeText(OtpView.this, "Please check your internet connection & try again", Toast.LENGTH_LONG).show();
                }
            });

            queue.add(jor);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only after the local code check passes. It posts the phone through the same build,
     * add-defaults, and Volley steps as generateOtp. A reply containing "true" opens the login
     * screen.
     */
    private void validateOtp(String phone) {

        try {
            // hit post api updateusermetadata
            PostMetaJsonObject postMeta = new PostMetaJsonObject();

            postMeta.setPhone(phone);
            RequestQueue queue = Volley.newRequestQueue(this);
            String url = "https://admin.shop.example/MobileAPI/Updateusermetadata";
            JSONObject object = new JSONObject(postMeta.toString());

            JSONObject client_obj = Utils.addDefaultValues(this, object);

            JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, url, client_obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    System.out.println("onResponse page profile: " + response.toString());
                    // Same substring test as in generateOtp: any occurrence of "true" in the reply
                    // counts as success.
                    if (response.toString().contains("true")) {
                        Toast.makeText(OtpView.this, "User registered successfully. Please login now to continue.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(OtpView.this, LoginView.class);
                        // Passes the email along under the same extra name this screen read it
                        // from.
                        intent.putExtra("emailintent", emil);
                        startActivity(intent);
                        // Finishing removes this screen from the stack, so back on the login
                        // screen does not return here.
                        finish();
                    } else {
                        try {
                            // If the reply has no "message" key, the JSONException is only printed
                            // and no toast appears.
                            Toast.makeText(OtpView.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("onFailure : " + error.toString());
                    Toast.makeText(OtpView.this, "Please check your internet connection & try again", Toast.LENGTH_LONG).show();
                }
            });

            queue.add(jor);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Starts the registration screen again and closes this one, instead of popping back
        // through the stack.
        startActivity(new Intent(this, RegrastraionView.class));
        finish();

    }
}
