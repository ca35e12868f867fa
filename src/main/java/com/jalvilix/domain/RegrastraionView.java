/*
 * Registration screen: onCreate fills the device identifier fields and binds the form, and a tap
 * on the register layout validates the inputs. If they pass, makeRegestration turns them into JSON
 * with Gson in the shared field job, and the GetPost task posts job to the registration endpoint
 * off the main thread. GetPost's onPostExecute reads the reply and opens OtpView on success, or
 * shows the server message and opens LoginView for an already registered user. onClick keeps
 * emailtext and mobile in fields because the task reads them later. doRegestration sends the same
 * data through Volley instead.
 */
package com.jalvilix.domain;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.selvenex.userapp.R;
import com.jalvilix.activity.InternetConnection;
import com.jalvilix.activity.OtpView;
import com.jalvilix.utils.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RegrastraionView extends AppCompatActivity implements View.OnClickListener {


    /**
     * Form inputs; they stay null until getViewView binds them, so onClick depends on getvalues
     * having run in onCreate.
     */
    EditText input_fname, input_sname, input_email, input_mobile, input_password, input_user;

    TextView link_login;
    RelativeLayout login;

    AVLoadingIndicatorView progress;
    /**
     * JSON request body written by makeRegestration and read by GetPost.doInBackground, so it must
     * be set before the task is executed.
     */
    String job;
    String passwordtxt;
    /**
     * Filled by getvalues; imeiNo holds a random UUID unless onRequestPermissionsResult replaces
     * it with the telephony device id.
     */
    String deviceId, fmcId, gcmId, compyName, imeiNo;
    /**
     * Set in onClick and read later by GetPost.onPostExecute to pass the email and number on to
     * the next screen.
     */
    String emailtext;
    String mobile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regrastraation);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        // getvalues also binds the views and sets the click listeners through getViewView, so the
        // form does nothing until this call has run.
        getvalues();


        // Keeps the soft keyboard closed when the screen first appears, even though the form has
        // text fields.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void getViewView() {
        input_fname = findViewById(R.id.input_fname);
        input_sname = findViewById(R.id.input_sname);
        input_email = findViewById(R.id.input_email);
        input_mobile = findViewById(R.id.input_mobile);
        input_password = findViewById(R.id.input_password);
        input_user = findViewById(R.id.input_user);
        link_login = findViewById(R.id.link_login);
        login = findViewById(R.id.login);
        progress = findViewById(R.id.progress);
        // The register layout and the login link share this activity as listener, and onClick
        // tells them apart by view id.
        login.setOnClickListener(this);

        // Html.fromHtml renders the font tags, so the prompt shows in black and the word Login in
        // a blue tone within one TextView.
        link_login.setText(Html.fromHtml("<font color=#000000>Already a member?</font> <font color=#5a5af0>Login</font>"));
        link_login.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.link_login:
                Intent o = new Intent(RegrastraionView.this, LoginView.class);
                startActivity(o);
                // Finishing removes registration from the back stack, so Back on the login screen
                // does not return here.
                finish();
                break;

            case R.id.login:

                // The connectivity check comes before any input is read, so an offline tap only
                // shows a toast.
                if (!InternetConnection.checkConnection(RegrastraionView.this)) {
                    Toast.makeText(RegrastraionView.this, "Please check your Internet connection", Toast.LENGTH_SHORT).show();

                } else {
                    String fname = input_fname.getText().toString();
                    String sname = input_sname.getText().toString();
                    emailtext = input_email.getText().toString();
                    mobile = input_mobile.getText().toString();
                    passwordtxt = input_password.getText().toString();
                    String user = input_user.getText().toString();

                    // The checks run in order and only the first failure is reported; for example,
                    // an empty first name together with a bad email shows only the first-name
                    // message.
                    if (fname.length() == 0) {
                        Toast.makeText(RegrastraionView.this, "please enter your first name first", Toast.LENGTH_SHORT).show();
                    } else if (sname.length() == 0) {
                        Toast.makeText(RegrastraionView.this, "please enter your lastname first", Toast.LENGTH_SHORT).show();
                    } else if (emailtext.length() == 0) {
                        Toast.makeText(RegrastraionView.this, "please enter your email first", Toast.LENGTH_SHORT).show();
                    } else if (!isValidMail(emailtext)) {
                        Toast.makeText(RegrastraionView.this, "Not Valid Email", Toast.LENGTH_SHORT).show();
                    } else if (!emailtext.contains("@") || !emailtext.contains(".")) {
                        Toast.makeText(RegrastraionView.this, "please enter valid email id", Toast.LENGTH_SHORT).show();
                    } else if (mobile.length() == 0) {
                        Toast.makeText(RegrastraionView.this, "please enter your mobile first", Toast.LENGTH_SHORT).show();
                    } else if (!isValidMobile(mobile)) {
                        Toast.makeText(RegrastraionView.this, "please enter valid mobile number", Toast.LENGTH_SHORT).show();
                    } else if (passwordtxt.length() == 0) {
                        Toast.makeText(RegrastraionView.this, "please enter your password first", Toast.LENGTH_SHORT).show();
                    } else if (passwordtxt.length() < 4) {
                        Toast.makeText(RegrastraionView.this, "Password should be minimum 4 character", Toast.LENGTH_SHORT).show();
                    } else {

                        boolean isMobileValid = false;
                        // The count includes any separators: "98765 43210" has 11 characters and
                        // passes, while "12345678" has 8 and is rejected.
                        if (mobile.length() >= 9 && mobile.length() <= 12) {
                            isMobileValid = true;
                        }

                        if (!isMobileValid) {
                            Toast toast = Toast.makeText(RegrastraionView.this, "please enter valid mobile number", Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            // Disabled so a second tap cannot start another request while this one
                            // runs; GetPost.onPostExecute turns it back on.
                            login.setClickable(false);

                            // The user field is passed as the username without any check, so it
                            // may be empty.
                            makeRegestration(user, fname, sname, emailtext, mobile, passwordtxt, fmcId, gcmId, deviceId, imeiNo, compyName);
                        }
                    }
                }

                break;
        }
    }

    /**
     * Builds the same PostRegestration bean and parses its toString output as JSON, so that method
     * must produce valid JSON. It adds the fields from Utils.addDefaultValues and posts through
     * Volley. On success it saves the email and password in default shared preferences and opens
     * OtpView with an integer OTP. Otherwise it shows the server message. On a network error it
     * re-enables the button and hides the progress indicator.
     */
    private void doRegestration(String username, final String firstname, final String lastname, final String email, final String number, final String password, String fmcId, String gcmId, String devceId, String imei, String companuValue) {
        try {
            PostRegestration postRegestration = new PostRegestration();
            postRegestration.setFirstname(firstname);
            postRegestration.setLastname(lastname);
            postRegestration.setEmail(email);
            postRegestration.setPasword(password);
            postRegestration.setDeviceid(devceId);
            postRegestration.setFcmid(fmcId);
            postRegestration.setGcmid(gcmId);
            postRegestration.setPhone("" + number);
            postRegestration.setImei(imei);
            postRegestration.setUsername(username);
            postRegestration.setCompany(companuValue);
            try {
                RequestQueue requestQueue = Volley.newRequestQueue(RegrastraionView.this);
                // Throws JSONException if the bean's text is not a JSON object; the inner catch
                // only logs it, so nothing is sent.
                JSONObject jsonObject = new JSONObject(postRegestration.toString());

                jsonObject = Utils.addDefaultValues(RegrastraionView.this, jsonObject);

                System.out.println("json object regestration: " + jsonObject.toString());

                JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                        "https://admin.example/MobileAPI/RegisterUser", jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress.setVisibility(View.INVISIBLE);
                        System.out.println("resposse regestration : " + response.toString());
                        login.setClickable(true);
                        // The test looks for the substring "true" anywhere in the JSON text, so it
                        // matches a true value under any key, not only a status field.
                        if (response.toString().contains("true")) {
                            try {
                                // getInt throws if otp is missing or not numeric; the catch only
                                // logs, so nothing is saved and the screen stays open.
                                Integer aotpVauue = response.getInt("otp");
                                PreferenceManager.getDefaultSharedPreferences(RegrastraionView.this).edit().putString("email", email).apply();
                                PreferenceManager.getDefaultSharedPreferences(RegrastraionView.this).edit().putString("password", password).apply();


                                System.out.println("response  : " + response.toString());
                                Intent o = new Intent(RegrastraionView.this, OtpView.class);
                                o.putExtra("emailintent", email);
                                o.putExtra("number", number);
                                o.putExtra("otp", aotpVauue);
                                startActivity(o);
                                finish();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                String mesage = response.getString("message");
                                Toast.makeText(RegrastraionView.this, mesage, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        login.setClickable(true);
                        progress.setVisibility(View.INVISIBLE);
                        System.out.println("onFailure : " + error.toString());
                        Toast.makeText(RegrastraionView.this, "Please check your internet connection & try again", Toast.LENGTH_SHORT).show();

                    }
                });
                // Clears the new queue's cache before the request is queued.
                requestQueue.getCache().clear();
                requestQueue.add(objectRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets deviceId from the platform's ANDROID_ID setting, uses fixed strings for the FCM, GCM
     * and company values, and a fresh UUID for imeiNo, then binds the views.
     */
    private void getvalues() {

        //get the device id
        deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        //get the fmc and gcm id
        fmcId = "32df4y";
        gcmId = "43djtyhfd5";

        compyName = "dfsdf";

        //a random UUID is used in place of the imei
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // A new UUID is drawn each time the activity is created, so the value differs between
        // launches and after recreation.
        imeiNo = getUUid();

        getViewView();
    }

    /**
     * UUID.randomUUID gives a random version 4 UUID, whose string form is 36 characters with
     * hyphens.
     */
    private String getUUid() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }


    /**
     * On API 23 and above it returns true only if READ_PHONE_STATE is held. Otherwise it asks for
     * the permission with request code 1 and returns false, and the user's answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request code is handled the same way; on a grant, imeiNo is replaced by the
        // telephony device id and the views are bound again.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId requires READ_PHONE_STATE, so the method returns early if the permission
            // is not actually held.
            if (ActivityCompat.checkSelfPermission(RegrastraionView.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
            imeiNo = tm.getDeviceId();
            // Rebinding finds the same views again and resets the listeners and the link text;
            // field contents already typed are kept by the views themselves.
            getViewView();
        }
    }

    private boolean isValidMail(String email) {
        boolean check;
        Pattern p;
        Matcher m;

        String EMAIL_STRING = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        // The pattern is compiled again on every call.
        p = Pattern.compile(EMAIL_STRING);

        m = p.matcher(email);
        check = m.matches();

        return check;
    }

    private boolean isValidMobile(String phone) {
        return Patterns.PHONE.matcher(phone).matches();
    }


    /**
     * Fills the same bean as doRegestration, but Gson serializes it from its fields into job. It
     * then starts a new GetPost, so each accepted tap runs its own task.
     */
    private void makeRegestration(String username, final String firstname, final String lastname, final String email, final String number, final String password, String fmcId, String gcmId, String devceId, String imei, String companuValue) {

        PostRegestration postRegestration = new PostRegestration();
        postRegestration.setFirstname(firstname);
        postRegestration.setLastname(lastname);
        postRegestration.setEmail(email);
        postRegestration.setPasword(password);
        postRegestration.setDeviceid(devceId);
        postRegestration.setFcmid(fmcId);
        postRegestration.setGcmid(gcmId);
        postRegestration.setPhone("" + number);
        postRegestration.setImei(imei);
        postRegestration.setUsername(username);
        postRegestration.setCompany(companuValue);


        Gson gson = new Gson();
        // Overwrites job on every submission; the task started just below reads it on its
        // background thread.
        job = gson.toJson(postRegestration);
        GetPost registrationPost = new GetPost();
        registrationPost.execute();
    }

    /**
     * onPreExecute shows the progress indicator on the UI thread. doInBackground posts job with
     * Apache HttpClient and stores the body in result. onPostExecute then decides on the UI thread
     * which screen comes next. As an inner class it uses the activity's fields directly.
     */
    private class GetPost extends AsyncTask<Void, Void, Void> {
        InputStream inputStream = null;
        /**
         * Stays empty if no body arrives or any I/O exception is caught, which onPostExecute
         * treats as a connection failure.
         */
        String result = "";

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            String url_select = "https://admin.example/MobileAPI/RegisterUser";

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url_select);

            try {
                // UTF-8 encoding lets non-ASCII names reach the server intact, and the
                // Content-type header below declares the same charset.
                httpPost.setEntity(new StringEntity(job, "UTF-8"));
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json;charset=UTF-8");
                // The body is read whatever the HTTP status, so an error page is still passed on
                // as result.
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();

                if (inputStream != null) {
                    result = convertInputStreamToString(inputStream);
                    System.out.println("result response  : " + result);

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The task's value is unused; the outcome travels through the result field.
            return null;
        }

        @Override
        protected void onPostExecute(Void child) {
            // Re-enabled before any branching, so the user can tap again after a failure or server
            // rejection.
            login.setClickable(true);
            if (result != null && !result.isEmpty()) {
                System.out.println("regestration response : " + result);

                if (result.toString().contains("true")) {
                    try {
                        JSONObject jObject = new JSONObject(result);

                        // getString returns a numeric OTP as text, so here OtpView receives a
                        // String extra, whereas doRegestration puts an Integer.
                        String aotpVauue = jObject.getString("otp");

                        Toast.makeText(RegrastraionView.this, "OTP sent successfully", Toast.LENGTH_SHORT).show();
                        Intent o = new Intent(RegrastraionView.this, OtpView.class);

                        progress.setVisibility(View.INVISIBLE);
                        o.putExtra("emailintent", emailtext);

                        o.putExtra("number", mobile);
                        o.putExtra("otp", aotpVauue);
                        startActivity(o);
                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        progress.setVisibility(View.INVISIBLE);
                        JSONObject jObject = new JSONObject(result);


                        String message = jObject.getString("message");
                        // The login redirect happens only when the message contains this exact
                        // phrase. The activity is not finished, so Back returns here, and the
                        // toast below is shown in both cases.
                        if (message.contains("User is already registered. Please login to continue")) {

                            Intent o = new Intent(RegrastraionView.this, LoginView.class);
                            progress.setVisibility(View.INVISIBLE);
                            o.putExtra("emailintent", emailtext);
                            startActivity(o);
                        }


                        Toast.makeText(RegrastraionView.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Reached when the body was empty or the request threw, since result then keeps
                // its initial empty string.
                progress.setVisibility(View.INVISIBLE);
                Toast.makeText(RegrastraionView.this, "Please check your internet connection & try again", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Joins the lines without newline characters, so "{\n\"a\":1\n}" becomes "{\"a\":1}", which is
     * still valid JSON. The reader uses the platform's default charset.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }
}
