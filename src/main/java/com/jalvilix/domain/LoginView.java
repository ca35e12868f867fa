/*
 * Signs a user in by email and password against a remote API, then routes them onward based on a
 * chain of follow-up server checks. A click on the login button validates input and calls doLogin.
 * On success, doLogin saves the credentials, customer id and phone to default shared preferences
 * and calls getVersionname. Depending on the version reply, the user is sent to the store page or
 * on to checkPendingBills, which opens the main screen, a pending-bills screen, or a dialog that
 * leads there. The forgot-password link posts the typed email separately, and each request
 * disables its button until a callback re-enables it.
 */
package com.jalvilix.domain;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selvenex.userapp.R;
import com.jalvilix.activity.ForgetJsonObject;
import com.jalvilix.activity.InternetConnection;
import com.jalvilix.activity.MainView;
import com.jalvilix.utils.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that handles its own clicks; every clickable view registered in getVisibleViews is
 * dispatched through onClick by view id.
 */
public class LoginView extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LoginView";
    TextView cretepasstext;
    EditText input_email,input_password;
    RelativeLayout link_forgetpassword,login,link_login;
    /**
     * Email passed in by the launching intent under "emailintent"; when non-null it prefills the
     * email field.
     */
    String emailfill = null;
    AVLoadingIndicatorView progress;
    /**
     * Version code of the installed package, set by getVersionname and sent with the version
     * check.
     */
    Integer versionnumber;
    /**
     * Pending-bill dialog held so onStop can dismiss it and drop the reference.
     */
    AlertDialog alertDialog;
    /**
     * Invoice number and total of the pending bill shown in the dialog; they start empty and are
     * overwritten by each entry of the server's pendingBills array.
     */
    String invoice="",total="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getSupportActionBar()!=null)
        {
            getSupportActionBar().hide();
        }
        // The extra must be read before setContentView and getVisibleViews, because
        // getVisibleViews uses emailfill to prefill the field.
        if (getIntent()!=null)
        {
            emailfill = getIntent().getStringExtra("emailintent");
        }
        setContentView(R.layout.loginview);
        getVisibleViews();
        // Keeps the soft keyboard closed when the screen opens, even though the email field may
        // already hold text.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Looks up the views and wires the listeners, so it must run after setContentView; otherwise
     * findViewById returns null and the setText and listener calls fail.
     */
    private void getVisibleViews() {
        input_email = (EditText)findViewById(R.id.input_email);
        input_password = (EditText)findViewById(R.id.input_password);
        login = (RelativeLayout)findViewById(R.id.login);
        link_login = (RelativeLayout)findViewById(R.id.link_login);
        link_forgetpassword = (RelativeLayout)findViewById(R.id.link_forgetpassword);
        cretepasstext = (TextView)findViewById(R.id.cretepasstext);
        progress = (AVLoadingIndicatorView)findViewById(R.id.progress);
        if (emailfill!=null)
        {
            input_email.setText(emailfill);
        }
        link_login.setOnClickListener(this);
        login.setOnClickListener(this);
        input_email.setOnClickListener(this);
        input_email.clearFocus();
        link_forgetpassword.setOnClickListener(this);
        input_password.setOnClickListener(this);
        // The sign-up prompt is built from HTML so the two halves can have different colours; taps
        // on it reach onClick only through link_login.
        cretepasstext.setText(Html.fromHtml("<font color=#000000>No account yet?</font> <font color=#5a5af0>Create one</font>"));
    }

    @Override
    public void onClick(View view) {
        // Clicks on the email and password fields are registered too, but no case matches their
        // ids, so they fall through and do nothing.
        switch (view.getId())
        {
            case R.id.login:
                // Connectivity is checked before any field validation, so an offline user sees
                // only the connection toast.
                if (!InternetConnection.checkConnection(LoginView.this)) {
                    Toast.makeText(LoginView.this, "Please check your Internet connection", Toast.LENGTH_SHORT).show();
                    return;
                }
                String email = input_email.getText().toString();
                String password = input_password.getText().toString();

                // Checks run in a fixed order (empty email, then email format, then empty
                // password), and only the first failing check shows a toast.
                if (email.length()==0)
                {
                    Toast.makeText(LoginView.this, "please enter your email first", Toast.LENGTH_SHORT).show();
                    return;
                }else if(!isValidMail(email))
                {
                    Toast.makeText(LoginView.this, "Not Valid Email", Toast.LENGTH_SHORT).show();
                    return;
                }else if (password.length()==0)
                {
                    Toast.makeText(LoginView.this, "please enter your password first", Toast.LENGTH_SHORT).show();
                    return;
                }else
                {
                    // The login button stays unclickable until the response or error listener of
                    // doLogin makes it clickable again, which stops duplicate login requests.
                    progress.setVisibility(View.VISIBLE);
                    doLogin(email,password);
                    login.setClickable(false);
                }
                break;
            case R.id.link_login:
                // Opening registration finishes this activity, so Back from registration does not
                // return here.
                Intent intent = new Intent(LoginView.this,RegrastraionView.class);
                startActivity(intent);
                finish();
                break;
            case R.id.link_forgetpassword:
                // When offline, the link is made clickable again before returning, so the user can
                // retry once connected.
                if (!InternetConnection.checkConnection(LoginView.this)) {
                    link_forgetpassword.setClickable(true);
                    Toast.makeText(LoginView.this, "Please check your Internet connection", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled before the request; forgetPassword re-enables it on each validation
                // failure and in both listeners.
                link_forgetpassword.setClickable(false);
                forgetPassword();
                break;
        }
    }



    /**
     * Builds the login body from PostLogin, adds the shared default fields, and posts it with
     * Volley; the listeners run on the main thread and decide whether the getVersionname chain
     * starts.
     */
    private void doLogin(final String email, final String password) {
        System.out.println("email :"+email);
        try {
            PostLogin postLogin= new PostLogin();
            postLogin.setEmail(email);
            postLogin.setPasword(password);

            try {
                RequestQueue requestQueue = Volley.newRequestQueue(LoginView.this);
                // The request body is made by parsing PostLogin's toString output as JSON; if it
                // does not parse, the JSONException is only printed and no request is sent.
                JSONObject jsonObject = new JSONObject(postLogin.toString());
                // Utils.addDefaultValues returns the object that is actually sent, so its result
                // replaces jsonObject before the request is built.
                jsonObject = Utils.addDefaultValues(LoginView.this,jsonObject);
                JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://admin.shop.example/MobileAPI/UserLogin",
                        jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress.setVisibility(View.INVISIBLE);
                        System.out.println("onResponse : "+response.toString());
                        Log.d(TAG, "result login: "+response.toString());
                        login.setClickable(true);
                        // Success is decided by searching the whole serialized response for the
                        // text "true", not by reading one field; a true value under any key takes
                        // this branch.
                        if (response.toString().contains("true"))
                        {
                            try {
                                String cid = response.getString("cid");
                                String phone = response.getString("phone");
                                // Each value is written with its own apply call; the later cid
                                // lookup in checkPendingBills reads the "cid" key written here.
                                PreferenceManager.getDefaultSharedPreferences(LoginView.this).edit().putString("email",email).apply();
                                PreferenceManager.getDefaultSharedPreferences(LoginView.this).edit().putString("password",password).apply();
                                PreferenceManager.getDefaultSharedPreferences(LoginView.this).edit().putString("cid",cid).apply();
                                PreferenceManager.getDefaultSharedPreferences(LoginView.this).edit().putString("phone",phone).apply();
                                // The version check runs only after cid has been read, and only if
                                // both cid and phone are present; a missing key throws
                                // JSONException, and the user stays on this screen.
                                getVersionname(cid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }else {
                            try {
                                // On a rejected login the server's "message" field is shown; if
                                // that key is absent, nothing is shown.
                                Toast.makeText(LoginView.this, response.getString("message"), Toast.LENGTH_SHORT).show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Button and spinner are reset on failure, so the user can try again.
                        login.setClickable(true);
                        progress.setVisibility(View.INVISIBLE);
                        System.out.println("onFailure : "+error.toString());
                        Toast.makeText(LoginView.this, "Please check your internet connection & try again", Toast.LENGTH_SHORT).show();
                    }
                });
                requestQueue.add(objectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts this package's version name, version code, platform, app name, package name and
     * customer id to the version endpoint. A reply containing "true" sends the user to the store
     * listing; any other reply goes on to checkPendingBills.
     */
    private void getVersionname(String customerId) {

        try {
            progress.setVisibility(View.VISIBLE);
            PackageInfo pInfo = null;
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            versionnumber = pInfo.versionCode;
            VersionJsonObject postVersionUpdate = new VersionJsonObject();
            postVersionUpdate.setAppVersion(versionName);
            postVersionUpdate.setAppVersionNumber(versionnumber);
            postVersionUpdate.setAppType("android");
            postVersionUpdate.setAppName(getResources().getString(com.wang.avi.R.string.app_name));
            postVersionUpdate.setAppPackageName(pInfo.packageName);
            postVersionUpdate.setCustomerID(customerId);
            RequestQueue requestQueue = Volley.newRequestQueue(LoginView.this);
            JSONObject jsonObject = new JSONObject(postVersionUpdate.toString());
            Log.d("versioncheck", "getVersionname: "+postVersionUpdate.toString());
            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://admin.shop.example/Versioninfo",
                    jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progress.setVisibility(View.INVISIBLE);
                    System.out.println("onResponse page profile: "+response.toString());
                    // As in doLogin, the branch depends on "true" appearing anywhere in the
                    // serialized reply.
                    if (response.toString().contains("true"))
                    {
                        try {
                            Toast.makeText(LoginView.this, R.string.redirecting_msg, Toast.LENGTH_LONG).show();
                            // Opening the store page is posted to run 1000 ms later, so the
                            // redirect toast is visible before another app takes the foreground.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    try {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.user_app&hl=en_IN"));
                                        startActivity(i);
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        Toast.makeText(LoginView.this,"No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show();
                                        anfe.printStackTrace();
                                    }
                                }
                            }, 1000);

                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(LoginView.this,"No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }else {
                        // No update is required, so login continues to the pending-bill lookup
                        // using the cid saved in preferences.
                        checkPendingBills();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the user stays on the login screen; the login button was already
                    // re-enabled by doLogin's response listener.
                    progress.setVisibility(View.INVISIBLE);
                    System.out.println("onFailure : "+error.toString());
                    Toast.makeText(LoginView.this, "Please check your internet connection & try again", Toast.LENGTH_LONG).show();
                }
            });

            // NameNotFoundException is only printed; then no version request is sent and the
            // spinner shown above stays visible.
            requestQueue.add(objectRequest);} catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    private boolean isValidMail(String email) {
        boolean check;
        Pattern p;
        Matcher m;
        String EMAIL_STRING = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        p = Pattern.compile(EMAIL_STRING);
        m = p.matcher(email);
        check = m.matches();
        return check;
    }

    /**
     * Validates the typed email and, if it passes, posts it to the forget-password endpoint;
     * link_forgetpassword is clickable again after every exit path except an exception before the
     * request is queued.
     */
    private void forgetPassword() {
        final String email = input_email.getText().toString();
        if (email.length()==0)
        {
            Toast.makeText(LoginView.this, "Please enter your email to continue", Toast.LENGTH_SHORT).show();
            link_forgetpassword.setClickable(true);
            return;

        }else if(!isValidMail(email))
        {
            Toast.makeText(LoginView.this, "Not Valid Email", Toast.LENGTH_SHORT).show();
            link_forgetpassword.setClickable(true);
            return;

        }else if(email.contains("nothing"))
        {
            Toast.makeText(LoginView.this, "Email not found", Toast.LENGTH_SHORT).show();
            link_forgetpassword.setClickable(true);
        }
        else {
            link_forgetpassword.setClickable(false);
            progress.setVisibility(View.VISIBLE);
            try {
                ForgetJsonObject forgetJsonObject =new ForgetJsonObject();
                forgetJsonObject.setemail(email);

                try {
                    RequestQueue requestQueue = Volley.newRequestQueue(LoginView.this);
                    // ForgetJsonObject's toString output is parsed into the request body, and the
                    // shared default fields are added in the same way as for login.
                    JSONObject jsonObject = new JSONObject(forgetJsonObject.toString());
                    jsonObject = Utils.addDefaultValues(LoginView.this,jsonObject);
                    System.out.println("json object for forget : "+jsonObject.toString());
                    Log.d(TAG, "postData forgetPassword: "+jsonObject);
                    JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://admin.shop.example/MobileAPI/ForgetPin/forget_password",
                            jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progress.setVisibility(View.INVISIBLE);
                            System.out.println("onResponse  forget: "+response.toString());
                            Log.d(TAG, "result forgetPassword: "+response.toString());
                            link_forgetpassword.setClickable(true);
                            // Both branches show the server's "message", so the user sees the
                            // server's wording whether the reset succeeded or not.
                            if (response.toString().contains("true"))
                            {
                                try {
                                    Toast.makeText(LoginView.this,response.getString("message"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }else {
                                try {
                                    Toast.makeText(LoginView.this,response.getString("message"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            link_forgetpassword.setClickable(true);
                            progress.setVisibility(View.INVISIBLE);
                            Toast.makeText(LoginView.this, "Please check your internet connection & try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                    requestQueue.add(objectRequest);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Asks the server whether the saved customer has unpaid bills and picks the next screen from
     * the reply; each path that leaves this screen calls finish.
     */
    private void checkPendingBills() {
        // "nothing" is the fallback when no cid was saved, and the contains check below tests for
        // that fallback.
        String cid = PreferenceManager.getDefaultSharedPreferences(this).getString("cid","nothing");
        if(cid.contains("nothing"))
        {
            // Without a saved customer id, a fresh LoginView is started and this one finishes,
            // sending the user back to sign in.
            Intent intent1 = new Intent(LoginView.this,LoginView.class);
            startActivity(intent1);
            finish();
        }else {
            try {
                PendingJsonObject pendingJsonObject=new PendingJsonObject();
                pendingJsonObject.setCustID(cid);
                System.out.println("pending.toString() :"+pendingJsonObject.toString());

                try {
                    RequestQueue requestQueue = Volley.newRequestQueue(LoginView.this);
                    JSONObject jsonObject=new JSONObject(pendingJsonObject.toString());
                    jsonObject = Utils.addDefaultValues(LoginView.this,jsonObject);
                    System.out.println("json object : "+jsonObject.toString());
                    JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://admin.shop.example/MobileAPI/Getproducts/pendingBill",
                            jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            System.out.println("onResponse : "+response.toString());
                            if (response.toString().contains("true"))
                            {
                                try {
                                    // The key is found by searching the serialized text, so this
                                    // branch is taken whenever "pendingBills" appears anywhere in
                                    // the reply.
                                    if (response.toString().contains("pendingBills"))
                                    {
                                        JSONArray jsonArray = response.getJSONArray("pendingBills");
                                        String string = response.getString("message");
                                        // Each iteration overwrites invoice and total, so only the
                                        // last entry is shown. With an empty array, the fields
                                        // keep their earlier values, which are empty strings on
                                        // first use.
                                        for(int i=0;i<jsonArray.length();i++)
                                        {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            invoice = jsonObject.getString("invoiceno");
                                            total = jsonObject.getString("total");
                                        }

                                        showPendigDialog(string, invoice, total);

                                    }else if(response.toString().contains("paytm"))
                                    {
                                        Boolean paytm = response.getBoolean("paytm");
                                        if (!paytm)
                                        {
                                            Intent intent = new Intent(LoginView.this,MainView.class);
                                            startActivity(intent);
                                            finish();
                                        }else
                                        {
                                            Intent intent = new Intent(LoginView.this,PendingBillsActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }else
                                    {
                                        // A successful reply with neither key goes straight to the
                                        // main screen.
                                        Intent intent = new Intent(LoginView.this,MainView.class);
                                        startActivity(intent);
                                        finish();
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                // Any reply without "true" is treated as having no pending bills.
                                Intent intent = new Intent(LoginView.this,MainView.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network error only a toast is shown; the user stays on the
                            // login screen, and the next successful login repeats the whole chain.
                            Toast.makeText(LoginView.this, "Please check your internet connection & try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                    requestQueue.add(objectRequest);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Shows the server message with the invoice number and amount; the only button leads to
     * PendingBillsActivity, so the dialog cannot lead to the main screen.
     */
    private void showPendigDialog(String Message,String ID,String amount) {

        alertDialog = new AlertDialog.Builder(this)
                .create();
        alertDialog.setTitle(getResources().getString(R.string.pendind_tittle));
        alertDialog.setMessage(Message+"\n\nInvoice Number : "+ID+"\n"+"Inovice Amount : "+amount+" INR");
        // OK cancels the dialog before starting PendingBillsActivity and finishes this activity,
        // so Back does not return to the login form.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(LoginView.this,PendingBillsActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Showing a dialog on an activity that is already finishing would fail to attach a window,
        // so it is skipped then.
        if (!isFinishing())
        {
            alertDialog.show();
        }
    }

    /**
     * The dismissal is skipped when the activity is finishing; the field is cleared, so a later
     * onStop does not dismiss the same dialog twice.
     */
    @Override
    protected void onStop() {
        // Close the dialog when it is no longer needed
        if (!isFinishing()) {
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        }
        super.onStop();
    }
}
