/*
 * Shows the signed-in customer's profile as read-only text and leads to the edit screen. onCreate
 * binds the views, reads the customer id from default shared preferences and posts it to fetch
 * name, email and phone. The update button opens UpdateProfileView for a result under request code
 * 20, and when that screen returns RESULT_OK the same fetch runs again to show the new values.
 * Each fetch creates its own Volley queue and stops it once a response or an error arrives.
 */
package com.jalvilix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selvenex.userapp.R;
import com.jalvilix.domain.UserProfileinfoJsonObject;
import com.jalvilix.utils.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoView extends AppCompatActivity {

    /**
     * Customer id taken from preferences in onCreate; "nothing" is sent as the id when the key is
     * absent.
     */
    String cid;
    TextView firstnme;
    TextView emailtext;
    TextView mobilenumber;
    AVLoadingIndicatorView progress;
    Button updateprofile;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.userprofile);


        // Views must exist before the fetch starts, because its response handler writes into them.
        getVisisbleView();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UserInfoView.this);
        cid = preferences.getString("cid","nothing");

        getUserProfileInfo();
    }

    private void getVisisbleView() {
        progress = (AVLoadingIndicatorView) findViewById(R.id.progress);
        firstnme = findViewById(R.id.firstnme);
        emailtext = findViewById(R.id.emailtext);
        mobilenumber = findViewById(R.id.mobilenumber);
        updateprofile = findViewById(R.id.updateprofile);

        updateprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoView.this,UpdateProfileView.class);
                // Request code 20 must match the check in onActivityResult, or the refresh after
                // an update will not run.
                startActivityForResult(intent,20);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return under code 20 with RESULT_OK triggers a refresh; leaving the edit screen
        // with its back image gives a cancelled result and keeps the old values.
        if (requestCode == 20 ) {
            if (resultCode == RESULT_OK) {
                getUserProfileInfo();
            }
        }
    }

    private void getUserProfileInfo () {
        try {
            UserInfoView.this.getPackageManager().getPackageInfo(
                    UserInfoView.this.getPackageName(), 0);
            UserProfileinfoJsonObject profile = new UserProfileinfoJsonObject();
            profile.setCustID(cid);
            System.out.println("pending.toString() for user profile:"+profile.toString());

            try {
                // Declared final so the anonymous handlers can stop the queue; since each call
                // makes a fresh queue, stopping it affects only this fetch.
                final RequestQueue queue = Volley.newRequestQueue(this);

                JSONObject jsonObject = new JSONObject(profile.toString());
                JSONObject finalObject = Utils.addDefaultValues(this, jsonObject);

                System.out.println("json object : "+finalObject.toString());

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://admin.example/MobileAPI/UserLogin/FetchProfileDetails", finalObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Stops the queue after its single response so it does not keep
                                // its dispatch threads running.
                                queue.stop();
                                progress.setVisibility(View.INVISIBLE);

                                System.out.println("onResponse page profile: "+response.toString());

                                // Success is any occurrence of the text "true" in the serialized
                                // response, as on the edit screen.
                                if(response.toString().contains("true")) {
                                    try {
                                        String firstname =response.getString("firstname");
                                        String email =response.getString("email");
                                        String phone =response.getString("phone");
                                        String lastname =response.getString("lastname");
                                        // First and last name share one view, joined by a single
                                        // space, so "Ana" and "Lee" display as "Ana Lee".
                                        firstnme.setText(firstname+" "+lastname);

                                        emailtext.setText(email);
                                        mobilenumber.setText(phone);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(UserInfoView.this,"getting error",Toast.LENGTH_SHORT).show();
                                }

                            }

                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error path also stops the queue and hides the spinner, then leaves
                        // the previous values on screen.
                        queue.stop();
                        progress.setVisibility(View.INVISIBLE);
                        System.out.println("onFailure : "+error.toString());

                        Toast.makeText(UserInfoView.this,"Please check your internet connection & try again",Toast.LENGTH_LONG).show();
                    }
                });

                queue.add(jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
