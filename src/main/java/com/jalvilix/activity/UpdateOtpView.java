/*
 * Checks a one-time code before saving an edited profile. The launching intent carries the
 * expected code and the new profile fields. The entered code is compared with the stored one on
 * the device, and only on a match does validateOtp post the profile update and, on success, go to
 * LoginView. Resend posts the mobile number to get a new code and replaces the stored one, so the
 * comparison always uses the latest code received.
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
import com.jalvilix.domain.UpdateProfileJsonObject;
import com.jalvilix.utils.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateOtpView extends AppCompatActivity {

    Pinview otpview;
    TextView resend;
    CardView login;
    /**
     * otp starts as the code from the intent and is replaced by each successful resend; the other
     * strings are the profile values sent by validateOtp.
     */
    String emil, mobile, otp = null, password, firstname, lastname, cid;

    AVLoadingIndicatorView progress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.otpview);
        // Hides the support action bar for this screen.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Any missing extra stays null and is sent as such in the update request.
        Intent intent = getIntent();
        if (intent != null) {
            emil = intent.getStringExtra("emailintent");
            mobile = intent.getStringExtra("number");

            otp = intent.getStringExtra("otp");
            password = intent.getStringExtra("password");

            firstname = intent.getStringExtra("firstname");
            lastname = intent.getStringExtra("lastname");
            cid = intent.getStringExtra("cid");

        }
        otpview = (Pinview) findViewById(R.id.otpview);
        resend = (TextView) findViewById(R.id.resend);
        login = (CardView) findViewById(R.id.login);
        progress = (AVLoadingIndicatorView) findViewById(R.id.progress);

        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resend is made unclickable until a reply or error arrives, so one tap sends one
                // request.
                if (InternetConnection.checkConnection(UpdateOtpView.this)) {
                    resend.setClickable(false);
                    generateOtp();
                } else {
                    Toast.makeText(UpdateOtpView.this, "Please check your Internet connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no code from the intent and no resend yet, tapping login does nothing.
                if (otp != null) {
                    // The code is checked here on the device; the server is only contacted after a
                    // match.
                    if (otp.equals(otpview.getValue())) {
                        if (InternetConnection.checkConnection(UpdateOtpView.this)) {
                            validateOtp();
                        } else {
                            Toast.makeText(UpdateOtpView.this, "Please check your Internet connection", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(UpdateOtpView.this, "Please check Otp", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }


    /**
     * Sends only the mobile number, built from OtpJsonObjectNew; unlike validateOtp, this body is
     * not passed through Utils.addDefaultValues.
     */
    private void generateOtp() {

        try {

            OtpJsonObjectNew otpNew = new OtpJsonObjectNew();
            otpNew.setMobileNumber(mobile);
            RequestQueue queue = Volley.newRequestQueue(this);
            JSONObject sendata = new JSONObject(otpNew.toString());
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://admin.shop.example/MobileAPI/OtpVerified/sendotp", sendata, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Re-enabled in both callbacks so resend works again whatever the outcome.
                    resend.setClickable(true);
                    if (response.toString().contains("true")) {
                        try {
                            Toast.makeText(UpdateOtpView.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            // The new code replaces the old one, so the earlier code no longer
                            // passes the login check.
                            otp = response.getString("otp");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any reply without "true" in its text gets this fixed message, not the
                        // server's.
                        Toast.makeText(UpdateOtpView.this, "Somthing went wrong plese click on resend otp", Toast.LENGTH_SHORT).show();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    resend.setClickable(true);
                    System.out.println("onFailure : " + error.toString());
                    Toast.makeText(UpdateOtpView.this, "Please check your internet connection & try again", Toast.LENGTH_LONG).show();
                }
            });
            queue.add(jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the update body from the intent values, adds the default fields through
     * Utils.addDefaultValues and posts it.
     */
    private void validateOtp() {
        try {
            UpdateProfileJsonObject request = new UpdateProfileJsonObject();
            request.setFirstname(firstname);
            request.setLastname(lastname);
            request.setEmail(emil);
            request.setPhone(mobile);
            request.setPasword(password);
            request.setCustomer_id(cid);

            RequestQueue queue = Volley.newRequestQueue(this);
            JSONObject sendata = new JSONObject(request.toString());
            JSONObject jsonObject = null;
            jsonObject = Utils.addDefaultValues(UpdateOtpView.this, sendata);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://admin.shop.example/MobileAPI/OtpVerified/update_userdata", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    System.out.println("onResponse page profile: " + response.toString());

                    // On success the email is passed on to LoginView and this screen is finished,
                    // so back does not return to the code entry.
                    if (response.toString().contains("true")) {
                        Toast.makeText(UpdateOtpView.this, "User profile updated successfully", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(UpdateOtpView.this, LoginView.class);
                        intent.putExtra("emailintent", emil);
                        startActivity(intent);
                        finish();


                    } else {
                        try {
                            // A reply without "message" makes getString throw, and then no toast
                            // is shown.
                            Toast.makeText(UpdateOtpView.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("onFailure : " + error.toString());
                    Toast.makeText(UpdateOtpView.this, "Please check your internet connection & try again", Toast.LENGTH_LONG).show();
                }
            });
            queue.add(jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Back always opens UpdateProfileView and finishes this screen, instead of simply returning to
     * the screen below.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, UpdateProfileView.class));
        finish();
    }

}
