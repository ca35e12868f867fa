/*
 * Loads the signed-in customer's profile into an edit form, checks the edited name, email, mobile
 * and password, and posts them to the server. onCreate binds the views, reads the customer id from
 * default shared preferences and at once requests the current profile, whose response fills the
 * inputs. A tap on the submit button runs the checks in a fixed order, shows the spinner and posts
 * the update. The response handler stores email, password and phone in preferences, then opens the
 * OTP screen or the login screen and finishes this one. Each request body is built from a domain
 * object's toString output, parsed to JSON and passed through Utils.addDefaultValues before
 * sending.
 */
package com.jalvilix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selvenex.userapp.R;
import com.jalvilix.domain.LoginView;
import com.jalvilix.domain.UpdateProfileJsonObject;
import com.jalvilix.domain.UserProfileinfoJsonObject;
import com.jalvilix.utils.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileView extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = UpdateProfileView.class.getSimpleName();
    EditText input_fname;
    EditText input_sname;
    EditText input_email;
    EditText input_mobile;
    EditText input_password;
    AVLoadingIndicatorView progress;
    Button login;
    /**
     * Customer id read in onCreate; holds "nothing" when the preference key is absent, and that
     * text is then sent as the id.
     */
    String cid;
    /**
     * Set by onClick on each submit and read later by the asynchronous response handlers, so they
     * always see the values of the latest submit.
     */
    String mobile;
    String emailtext;
    String passwordtxt;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.updateprofile);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Update Profile");
        }
        // Views must be bound before getUserProfileInfo runs, because its response writes into
        // these input fields.
        getViewView();
        // Keeps the soft keyboard closed when the screen opens, even though the form holds edit
        // fields.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);



        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UpdateProfileView.this);
        cid = preferences.getString("cid","nothing");
        // The fetch is asynchronous; when it answers it calls setText on the four fields,
        // replacing anything the user typed before it arrived.
        getUserProfileInfo();
        backClick();

    }

    private void getViewView() {

        input_fname = findViewById(R.id.input_fname);
        input_sname = findViewById(R.id.input_sname);
        input_email = findViewById(R.id.input_email);
        input_mobile = findViewById(R.id.input_mobile);
        input_password = findViewById(R.id.input_password);
        login = findViewById(R.id.login);
        progress = findViewById(R.id.progress);

        // The activity itself is the listener, and onClick dispatches on the view id, so only the
        // submit button is handled.
        login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // The checks run in this order and the first failure shows its toast and returns
                // with no request sent; for example, an empty last name with every other field
                // valid shows only the last-name message.
                String fnametxt = input_fname.getText().toString();
                String snametxt = input_sname.getText().toString();
                emailtext = input_email.getText().toString();
                mobile = input_mobile.getText().toString();

                passwordtxt = input_password.getText().toString();
                if(fnametxt.length()==0) {
                    Toast.makeText(this, "please enter your first name first", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(snametxt.length()==0) {
                    Toast.makeText(this, "please enter your lastname first", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(emailtext.length()==0) {
                    Toast.makeText(this, "please enter your email first", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Runs only after the empty check, so an empty email always gets the "enter your
                // email" message rather than "Not Valid Email".
                if(!isValidMail(emailtext)) {
                    Toast.makeText(this, "Not Valid Email", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(mobile.length()==0) {
                    Toast.makeText(this, "please enter your mobile first", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Uses the platform phone pattern, which accepts separators such as spaces, dashes
                // and brackets, so "+1 (555) 010-9999" passes.
                if(!(isValidMobile(mobile))) {
                    Toast.makeText(this, "please enter valid mobile number", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(passwordtxt.length()==0) {
                    Toast.makeText(this, "please enter your password first", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Counts characters, so "abc" is rejected and "abcd" passes; no upper limit or
                // character rule applies.
                if(passwordtxt.length()<4) {
                    Toast.makeText(this, "Password should be minimum 4 character", Toast.LENGTH_SHORT).show();
                    return;
                }

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UpdateProfileView.this);
                // Reads the customer id from the same preference key as onCreate; this local copy
                // is what goes into the request body.
                String cid = preferences.getString("cid","nothing");
                // Made visible only here; the update's response and error handlers both set it to
                // GONE.
                progress.setVisibility(View.VISIBLE);
                updatePreofile(fnametxt,snametxt,emailtext,mobile,passwordtxt,cid);

                break;
        }
    }

    private boolean isValidMail(String email) {
        String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+" +
                "(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern mPattern = Pattern.compile(emailPattern);
        return mPattern.matcher(email).matches();
    }

    private boolean isValidMobile(String phone) {
        return Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Builds the update body from the form values and the customer id, posts it, and on success
     * routes to the OTP or login screen while saving the new credentials in preferences.
     */
    private void updatePreofile(final String firstname,final String lastname,final String email,final String phone,
                                final String passwodrd, String cid) {
        try {
            UpdateProfileJsonObject profile = new UpdateProfileJsonObject();
            profile.setFirstname(firstname);
            profile.setLastname(lastname);
            profile.setEmail(email);
            profile.setPhone(phone);
            profile.setPasword(passwodrd);
            profile.setCustomer_id(cid);


            try {

                // A new request queue is created on every call and is not stopped afterwards.
                RequestQueue queue = Volley.newRequestQueue(this);

                JSONObject jsonObject = new JSONObject(profile.toString());
                JSONObject finalObject = Utils.addDefaultValues(this, jsonObject);

                Log.d(TAG, "postData update");



                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://admin.example/MobileAPI/UserLogin/update_customer_profile", finalObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d(TAG, "result update received");
                                progress.setVisibility(View.GONE);
                                // Success is any occurrence of the text "true" in the serialized
                                // response, not a particular field, so any response containing
                                // that text takes this branch.
                                if(response.toString().contains("true")) {
                                    try {
                                        String message =response.getString("message");
                                        // Marks this screen's result as OK so that UserInfoView,
                                        // which starts it for a result, fetches the profile again
                                        // on return.
                                        setResult(RESULT_OK);
                                        // The server message picks the next screen: one containing
                                        // "OTP sent Successfully" leads to OTP entry with the
                                        // code; any other success message leads to login.
                                        if(message.contains("OTP sent Successfully")) {
                                            String otp =response.getString("otp");
                                            // Three separate edits, each applied on its own; email
                                            // and password come from fields set in onClick, and
                                            // phone from this method's parameter.
                                            PreferenceManager.getDefaultSharedPreferences(UpdateProfileView.this)
                                                    .edit().putString("email",emailtext).apply();
                                            PreferenceManager.getDefaultSharedPreferences(UpdateProfileView.this)
                                                    .edit().putString("password",passwordtxt).apply();
                                            PreferenceManager.getDefaultSharedPreferences(UpdateProfileView.this)
                                                    .edit().putString("phone",phone).apply();

                                            Intent intent = new Intent(UpdateProfileView.this, UpdateOtpView.class);
                                            // Uses the field loaded in onCreate rather than this
                                            // method's cid parameter; both come from the same
                                            // preference key.
                                            intent.putExtra("cid",UpdateProfileView.this.cid);
                                            intent.putExtra("firstname",firstname);
                                            intent.putExtra("lastname",lastname);
                                            intent.putExtra("number",phone);
                                            intent.putExtra("emailintent",email);
                                            intent.putExtra("otp",otp);
                                            intent.putExtra("password",passwodrd);

                                            startActivity(intent);
                                            // Finishing here means back from the next screen does
                                            // not return to this form.
                                            UpdateProfileView.this.finish();
                                        } else {
                                            PreferenceManager.getDefaultSharedPreferences(UpdateProfileView.this)
                                                    .edit().putString("email",emailtext).apply();
                                            PreferenceManager.getDefaultSharedPreferences(UpdateProfileView.this)
                                                    .edit().putString("password",passwordtxt).apply();
                                            PreferenceManager.getDefaultSharedPreferences(UpdateProfileView.this)
                                                    .edit().putString("phone",phone).apply();

                                            Intent intent = new Intent(UpdateProfileView.this, LoginView.class);
                                            intent.putExtra("emailintent",emailtext);
                                            intent.putExtra("number",phone);

                                            startActivity(intent);
                                            UpdateProfileView.this.finish();
                                        }

                                        // Shown for both branches, after the next screen has been
                                        // started and this one finished.
                                        Toast.makeText(UpdateProfileView.this,message,Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e) {
                                        // A missing "message" or "otp" key ends here: the spinner
                                        // is already hidden, but the toast and the switch to the
                                        // next screen do not happen.
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        // On failure the server's own message is shown and the
                                        // form stays open for another try.
                                        String message =response.getString("message");
                                        Toast.makeText(UpdateProfileView.this,message,Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors hide the spinner and keep the entered values, so
                        // the user can submit again.
                        progress.setVisibility(View.GONE);

                        Toast.makeText(UpdateProfileView.this,"Please check your internet connection & try again",Toast.LENGTH_LONG).show();
                    }
                });

                queue.add(jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Posts the customer id to fetch the stored profile and copies first name, last name, email
     * and phone into the inputs; the password input is never filled.
     */
    private void getUserProfileInfo() {
        try {
            UserProfileinfoJsonObject profile = new UserProfileinfoJsonObject();
            profile.setCustID(cid);
            System.out.println("pending.toString() for user profile:"+profile.toString());

            try {
                RequestQueue queue = Volley.newRequestQueue(this);

                JSONObject jsonObject = new JSONObject(profile.toString());
                JSONObject finalObject = Utils.addDefaultValues(this, jsonObject);

                System.out.println("json object : "+finalObject.toString());
                Log.d(TAG, "postData userProfile: " + finalObject.toString());

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://admin.example/MobileAPI/UserLogin/FetchProfileDetails", finalObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                progress.setVisibility(View.INVISIBLE);

                                System.out.println("onResponse page profile: "+response.toString());

                                Log.d(TAG, "result userProfile: " + response.toString());

                                // Same substring test for "true" as the update response; any other
                                // reply shows a generic error toast and leaves the fields empty.
                                if(response.toString().contains("true")) {
                                    try {
                                        // Every key is read before any field is set, so if one key
                                        // is missing none of the fields change.
                                        String firstname =response.getString("firstname");
                                        String email =response.getString("email");
                                        String phone =response.getString("phone");
                                        String lastname =response.getString("lastname");
                                        input_fname.setText(firstname);
                                        input_sname.setText(lastname);
                                        input_email.setText(email);
                                        input_mobile.setText(phone);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(UpdateProfileView.this,"getting error",Toast.LENGTH_SHORT).show();
                                }

                            }

                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.setVisibility(View.INVISIBLE);
                        System.out.println("onFailure : "+error.toString());

                        Toast.makeText(UpdateProfileView.this,"Please check your internet connection & try again",Toast.LENGTH_LONG).show();
                    }
                });

                queue.add(jsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The back image sits inside the app bar layout, so it is looked up there; tapping it finishes
     * without setting a result, which the caller sees as cancelled.
     */
    private void backClick () {
        AppBarLayout appbar = findViewById(R.id.appbar);


        AppCompatImageView back = appbar.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateProfileView.this.finish();

            }
        });

    }

    /**
     * Posts the entered mobile number with fixed app, store and terminal ids to the OTP endpoint;
     * on success it saves email, password and phone like the update path, then opens UpdateOtpView
     * with email, number and code, but without the customer id or names.
     */
    private void generateOtp() {
        progress.setVisibility(View.VISIBLE);
        try {
            OtpJsonObject otp = new OtpJsonObject();
            otp.setAppId(-32399181);
            otp.setStoreId(232321);
            otp.setTerminalId(1232);
            otp.setMobileNumber(mobile);




            System.out.println("json  generate otp: "+otp.toString());


            RequestQueue queue = Volley.newRequestQueue(this);
            JSONObject jsonObject1 = new JSONObject(otp.toString());

            JSONObject finalObject = Utils.addDefaultValues(this, jsonObject1);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://admin.example/MobileAPI/OtpVerified/sendotp", finalObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            System.out.println("onResponse page profile");
                            progress.setVisibility(View.INVISIBLE);
                            if(response.toString().contains("true")) {
                                try {
                                    Toast.makeText(UpdateProfileView.this,response.getString("message"),Toast.LENGTH_SHORT).show();
                                    // Read as an int and stored as an Integer extra, unlike the
                                    // String "otp" extra sent from updatePreofile, so a receiver
                                    // has to read it with the matching type.
                                    Integer otp = response.getInt("otp");

                                    PreferenceManager.getDefaultSharedPreferences(UpdateProfileView.this)
                                            .edit().putString("email",emailtext).apply();
                                    PreferenceManager.getDefaultSharedPreferences(UpdateProfileView.this)
                                            .edit().putString("password",passwordtxt).apply();
                                    PreferenceManager.getDefaultSharedPreferences(UpdateProfileView.this)
                                            .edit().putString("phone",mobile).apply();


                                    Intent intent = new Intent(UpdateProfileView.this, UpdateOtpView.class);

                                    intent.putExtra("emailintent",emailtext);
                                    intent.putExtra("number",mobile);
                                    intent.putExtra("otp",otp);

                                    startActivity(intent);
                                    UpdateProfileView.this.finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {

                                try {
                                    Toast.makeText(UpdateProfileView.this,response.getString("message"),Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    System.out.println("onFailure : "+error.toString());
                    Toast.makeText(UpdateProfileView.this,"Please check your internet connection & try again",Toast.LENGTH_LONG).show();
                }
            });

            queue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
