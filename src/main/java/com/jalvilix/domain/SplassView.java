/*
 * Launch screen: it starts the analytics SDK if it is not already sensing, then reads the saved
 * customer id and sends users without one to LoginView. With an id, getVersionname posts the app's
 * version details. A reply containing "true" opens the app's store page after a short delay; any
 * other reply leads to checkPendingBills. That method posts the customer id, and its reply routes
 * to a pending-bill dialog, PendingBillsActivity or MainView. The dialog is kept in a field so
 * onStop can dismiss it.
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
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selvenex.userapp.R;
import com.jalvilix.activity.MainView;
import com.jalvilix.utils.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextSdk;
import velverix.activitysdk.SdkConfig;

public class SplassView extends AppCompatActivity {
    String email;
    String password, cid;
    private AVLoadingIndicatorView progress;
    /**
     * Hold the invoice number and total of the last bill read in checkPendingBills; they start
     * empty.
     */
    String invoice="";
    String total = "";
    /**
     * Kept so onStop can dismiss the pending-bill dialog when the screen leaves view.
     */
    AlertDialog alertDialog;
    Integer versionnumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splassview);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        //sensing
        if (!ContextSdk.isVelverixSensing(getApplicationContext())) {
            SdkConfig config = new SdkConfig();
            config.setAnalyticsTrackingAllowedState(true);
            Api.startContext(getApplicationContext(), config);
        }
        //sensing end
        progress = (AVLoadingIndicatorView) findViewById(R.id.progress);

        // "nothing" is the default that marks a missing preference key.
        email = PreferenceManager.getDefaultSharedPreferences(this).getString("email", "nothing");
        password = PreferenceManager.getDefaultSharedPreferences(this).getString("password", "nothing");
        cid = PreferenceManager.getDefaultSharedPreferences(this).getString("cid", "nothing");

        // contains is used rather than equals, so any stored id that includes the text "nothing"
        // is also treated as missing.
        if (cid.contains("nothing")) {
            Intent o = new Intent(SplassView.this, LoginView.class);
            startActivity(o);
            // Finishing keeps the splash out of the back stack.
            finish();

        } else {
            getVersionname(cid);

        }
    }

    /**
     * Sends versionName, versionCode, the platform "android", the app name, the package name and
     * the customer id. The bean's toString output is parsed as JSON, and unlike checkPendingBills
     * no default values are added. NameNotFoundException and JSONException are only logged, so the
     * progress indicator stays visible.
     */
    private void getVersionname(String cid) {
        try {
            progress.setVisibility(View.VISIBLE);
            PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = pInfo.versionName;
            versionnumber = pInfo.versionCode;

            VersionJsonObject logjsonObject = new VersionJsonObject();
            logjsonObject.setAppVersion(version);
            logjsonObject.setAppVersionNumber(versionnumber);
            logjsonObject.setAppType("android");
            logjsonObject.setAppName(getResources().getString(com.wang.avi.R.string.app_name));
            logjsonObject.setAppPackageName(pInfo.packageName);
            logjsonObject.setCustomerID(cid);

            RequestQueue requestQueue = Volley.newRequestQueue(SplassView.this);
            JSONObject jsonObject = new JSONObject(logjsonObject.toString());
            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://admin.example/Versioninfo", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progress.setVisibility(View.INVISIBLE);
                    System.out.println("onResponse page profile: " + response.toString());
                    // A "true" anywhere in the reply is taken to mean an update is needed. The
                    // activity is not finished, so the splash stays under the store page.
                    if (response.toString().contains("true")) {
                        try {

                            Toast.makeText(SplassView.this, getString(R.string.redirecting_msg), Toast.LENGTH_LONG).show();

                            // The no-argument Handler uses the current thread's looper, which is
                            // the main thread inside Volley callbacks. The 1000 ms delay leaves
                            // time for the redirect toast to appear.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=com.selvenex.user_app&hl=en_IN"));
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(SplassView.this, "No application can handle this request."
                                                + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }
                                }
                            }, 1000);
                        } catch (ActivityNotFoundException e) {

                            Toast.makeText(SplassView.this, "No application can handle this request."
                                    + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                    } else {

                        checkPendingBills();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // No navigation follows a failed version check, so the user stays on the
                    // splash screen with only the toast.
                    progress.setVisibility(View.INVISIBLE);
                    System.out.println("onFailure : " + error.toString());
                    Toast.makeText(SplassView.this, "Please check your internet connection & try again", Toast.LENGTH_LONG).show();

                }
            });
            requestQueue.add(objectRequest);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the customer id again from preferences before posting it with Utils.addDefaultValues
     * fields to the pending-bill endpoint.
     */
    private void checkPendingBills() {
        cid = PreferenceManager.getDefaultSharedPreferences(this).getString("cid", "nothing");
        if (cid.contains("nothing")) {
            Intent o = new Intent(SplassView.this, LoginView.class);
            startActivity(o);
            finish();
        } else {
            try {
                PendingJsonObject pending = new PendingJsonObject();
                pending.setCustID(cid);

                System.out.println("pending.toString() :" + pending.toString());
                try {
                    //convert pending object to string and add default values
                    RequestQueue requestQueue = Volley.newRequestQueue(SplassView.this);

                    JSONObject jsonObject = new JSONObject(pending.toString());
                    jsonObject = Utils.addDefaultValues(this, jsonObject);
                    System.out.println("json object : " + jsonObject.toString());
                    JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                            "https://admin.example/MobileAPI/Getproducts/pendingBill", jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            System.out.println("onResponse : " + response.toString());
                            // Without "true", MainView opens. With it, a "pendingBills" key leads
                            // to the dialog. A false "paytm" shows a toast and opens MainView, and
                            // a true one opens PendingBillsActivity. If neither key is present,
                            // MainView opens.
                            if (response.toString().contains("true")) {

                                try {
                                    if (response.toString().contains("pendingBills")) {
                                        JSONArray peningbills = response.getJSONArray("pendingBills");
                                        String message = response.getString("message");
                                        // Each pass overwrites invoice and total, so the dialog
                                        // shows only the last bill; an empty array leaves the
                                        // previous values, initially empty strings.
                                        for (int i = 0; i < peningbills.length(); i++) {
                                            JSONObject pedingbill = peningbills.getJSONObject(i);
                                            invoice = pedingbill.getString("invoiceno");
                                            total = pedingbill.getString("total");
                                        }

                                        showPendigDialog(message, invoice, total);

                                     } else {
                                        if (response.toString().contains("paytm")) {
                                            Boolean paytm = response.getBoolean("paytm");
                                            if (!paytm) {
                                                Toast.makeText(SplassView.this,  "You have no pending bills.",Toast.LENGTH_LONG).show();
                                                Intent main = new Intent(SplassView.this, MainView.class);
                                                startActivity(main);
                                                finish();
                                            } else {
                                                Intent pending = new Intent(SplassView.this, PendingBillsActivity.class);
                                                startActivity(pending);
                                                finish();
                                            }
                                        } else {
                                            Intent main = new Intent(SplassView.this, MainView.class);
                                            startActivity(main);
                                            finish();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Intent main = new Intent(SplassView.this, MainView.class);
                                startActivity(main);
                                finish();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the splash stays open with no retry, and the progress
                            // indicator is not touched here.
                            Toast.makeText(SplassView.this, "Please check your internet connection & try again", Toast.LENGTH_LONG).show();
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
     * Builds the message text, then the invoice number and the amount followed by INR. OK closes
     * the dialog, opens PendingBillsActivity and finishes the splash.
     */
    private void showPendigDialog(String message, String invoice, String total) {
        alertDialog = new AlertDialog.Builder(SplassView.this).create();
        String titlevalue = this.getResources().getString(R.string.pendind_tittle);
        alertDialog.setTitle(titlevalue);
        String pending_bills = message + "\n\nInvoice Number : " + invoice + "\nInovice Amount : " + total + " INR";
        alertDialog.setMessage(pending_bills);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent pending = new Intent(SplassView.this, PendingBillsActivity.class);
                startActivity(pending);
                finish();
            }
        });
        // Showing is skipped while the activity is finishing, since a dialog window cannot be
        // attached to an activity that is closing.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    protected void onStop() {
        // The dialog is dismissed and dropped only when the activity stops without finishing, such
        // as when it goes to the background; it is not shown again when the user returns.
        if (!isFinishing()) {
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        }

        super.onStop();
    }
}
