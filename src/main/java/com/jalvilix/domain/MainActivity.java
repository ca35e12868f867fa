/*
 * Loads the registration layout and, in the same onCreate, posts one registration request built
 * from fixed field values to the RegisterUser endpoint. The reply and any error are only printed
 * and logged; nothing on screen changes, and no other screen is opened. The request body is made
 * the same way as in LoginView: the payload's toString output is parsed into a JSONObject, and
 * Utils.addDefaultValues adds the shared fields.
 */
package com.jalvilix.domain;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selvenex.userapp.R;
import com.jalvilix.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity{
    private APIService mAPIService;
    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.regrastraation);

        try {
            // Every registration field is a literal, so each launch of this activity sends the
            // same values.
            PostRegestration postRegestration= new PostRegestration();
            postRegestration.setFirstname("pikachu12");
            postRegestration.setLastname("pikachu32");
            postRegestration.setEmail("pikachu22@mail.example");
            postRegestration.setPasword("1234562");
            postRegestration.setDeviceid("12w9ew3d2");
            postRegestration.setFcmid("32df4y2");
            postRegestration.setGcmid("43djtyhfd52");
            postRegestration.setPhone("55501000000");
            postRegestration.setImei("345rfdtii43v4xc42");
            postRegestration.setUsername("sdsad@asd12");
            postRegestration.setCompany("cdcdcfgg2");
            try {
                RequestQueue requestQueue = Volley.newRequestQueue(this);
                JSONObject jsonObject = new JSONObject(postRegestration.toString());
                // The object returned by addDefaultValues replaces the parsed body, so the added
                // fields are part of what is sent.
                jsonObject = Utils.addDefaultValues(MainActivity.this,jsonObject);
                System.out.println("json object : "+jsonObject.toString());
                Log.d(TAG, "postData regis: "+jsonObject);
                JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://admin.shop.example/MobileAPI/RegisterUser",
                        jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
                    // The reply is only written to standard output and logcat; success and failure
                    // look the same to the user.
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("onResponse : "+response.toString());
                        Log.d(TAG, "result regis: "+response.toString());
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("onFailure : "+error.toString());
                    }
                });
                requestQueue.add(objectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only prints the given text to standard output.
     */
    public void showResponse(String response) {
        System.out.println("showResponse : "+response);
    }

    public void sendPostRegestrtion(String firstname, String lastname, String email, String password, String deviceid,
                                              String fcmid, String gcmid, String phone, String imei,
                                              String cid,  String company) {
    }
}
