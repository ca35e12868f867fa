/*
 * Shows a payment page in a WebView. onCreate reads the order id, customer id and amount from the
 * intent and the email and phone from default SharedPreferences. It joins them into the query
 * string of a redirect URL, installs the WebView clients through initWebView and loads the page.
 * startWebView installs a different client that watches finished URLs for transaction status
 * markers. doPendingBills posts a PayTmJson body to get a checksum and hands it to the Paytm SDK.
 * Both the toolbar back icon and the system back button open MainView and finish.
 */
package com.jalvilix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.selvenex.userapp.R;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTmPay extends AppCompatActivity {
    private static final String TAG = "PayTmPay";
    String postUrl, mobile_, email_;
    WebView webView;
    ProgressBar progressBar;
    /**
     * Only assigned here.
     */
    private boolean isFragmentLoaded = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purcahsehistory);
        // Must run before loadUrl below, because it builds postUrl.
        getIntentValueFromBack();
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        // Installs the clients before the first load, so the progress bar reacts to the first
        // page.
        initWebView();
        System.out.println("paytm url : " + postUrl);
        webView.loadUrl(postUrl);

        backClick();
    }

    /**
     * A WebView holds one WebViewClient, so this replaces the one from initWebView and with it the
     * progress-bar handling.
     */
    private void startWebView(String url) {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this WebView
                // rather than passing it to another app.
                view.loadUrl(url);
                return true;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Checks run in order on substrings of the finished URL: failure, then
                    // success, then the cancel path. A URL matching none of them is ignored.
                    if (url.contains("Status=TXN_FAILURE")) {
                        Log.d(TAG, "paytmResponse: transaction false");

                    } else if (url.contains("Status=TXN_SUCCESSFUL")) {
                        // Drops the WebView's back stack once payment succeeds.
                        webView.clearHistory();
                        Intent invalidate_intent = new Intent();
                        // Any receiver registered for this action string receives the success
                        // signal.
                        invalidate_intent.setAction("com.package.ACTION_CLASS_CABILY_MONEY_REFRESH");
                        sendBroadcast(invalidate_intent);
                        Log.d(TAG, "paytmResponse: transaction true");

                    } else if (url.contains("/wallet-recharge/pay-cancel")) {
                        Log.d(TAG, "paytmResponse: transaction cancel");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }
        });

        webView.loadUrl(url);

    }

    private void backClick() {
        AppBarLayout relativeLayout = findViewById(R.id.appbar);
        // The back icon is looked up inside the app bar view, so the layout must nest R.id.back
        // under R.id.appbar.
        AppCompatImageView imageView = relativeLayout.findViewById(R.id.back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayTmPay.this, MainView.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void getIntentValueFromBack() {
        Intent intent = getIntent();
        String cusid = intent.getStringExtra("custid");
        String oid = intent.getStringExtra("orderid");
        String aid = intent.getStringExtra("amount");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // When the preferences lack these keys, the fallbacks "nothing" and "phone" go into the
        // URL as literal values.
        email_ = sharedPreferences.getString("email", "nothing");
        mobile_ = sharedPreferences.getString("phone", "phone");
        // Each value is placed as-is, with no URL encoding, so an email containing "&" or "+"
        // changes how the server splits the query.
        postUrl = "http://paytm.shop.example/pgRedirect.php?ORDER_ID=" + oid + "&CUST_ID=" + cusid + "&INDUSTRY_TYPE_ID=Retail&CHANNEL_ID=WEB&TXN_AMOUNT=" + aid + "&EMAIL=" + email_ + "&MSISDN=" + mobile_;
    }

    private void doPendingBills() {
        // Stays visible until one of the Volley listeners hides it.
        progressBar.setVisibility(View.VISIBLE);
        PayTmJson payTmJson = new PayTmJson();
        payTmJson.setORDER_ID("66u4yui0uo");
        payTmJson.setCUST_ID("9569B5DC-45EA-4473-A694612A");
        payTmJson.setTXN_AMOUNT("500");
        payTmJson.setMSISDN("9000000000");
        payTmJson.setEMAIL("payments@shop.example");
        payTmJson.setAPP_TYPE("USER_APP");
        payTmJson.setSTORE_ID("apn");
        payTmJson.setPRODUCT("apn");
        payTmJson.setSELVENEX_CREDITS("09");
        System.out.println("payjson : " + payTmJson.toString());
        try {

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // This depends on PayTmJson.toString producing text that org.json can parse; otherwise
            // the JSONException below is only printed.
            JSONObject obj_ = new JSONObject(payTmJson.toString());
            System.out.println("json object : " + obj_.toString());
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "http://admin.shop.example/generateChecksum.php", obj_, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressBar.setVisibility(View.INVISIBLE);
                    System.out.println("paytm onResponse : " + response.toString());
                    // The test matches the key name anywhere in the reply text; if it appears only
                    // inside another value, getString throws and the catch just prints.
                    if (response.toString().contains("CHECKSUMHASH")) {
                        try {
                            String checksum = response.getString("CHECKSUMHASH");
                            String order = response.getString("ORDER_ID");
                            PaytmPGService Service = PaytmPGService.getStagingService();
                            //or you can do with
                            Service = PaytmPGService.getProductionService();
                            // TreeMap keeps the parameters sorted by key. The cast below works
                            // only because the map really is a TreeMap, which the PaytmOrder
                            // constructor requires.
                            Map<String, String> newMap = new TreeMap<>();
                            newMap.put("CALLBACK_URL", "https://admin.shop.example/paytmchecksum/paytmCallback.jsp");
                            newMap.put("CHANNEL_ID", "WAP");
                            newMap.put("CHECKSUMHASH", checksum);
                            newMap.put("CUST_ID", "CUST001");
                            newMap.put("INDUSTRY_TYPE_ID", "Retail");
                            newMap.put("MID", "YOUR_MERCHANT_ID");
                            newMap.put("ORDER_ID", "ORDS27547804");
                            newMap.put("TXN_AMOUNT", "1.00");
                            newMap.put("WEBSITE", "APP_STAGING");

                            PaytmOrder paytmOrder = new PaytmOrder((TreeMap<String, String>) newMap);
                            // initialize must come before startPaymentTransaction; null means no
                            // client certificate is supplied.
                            Service.initialize(paytmOrder, null);
                            Service.startPaymentTransaction(PayTmPay.this, true, true,
                                    new PaytmPaymentTransactionCallback() {
                                        @Override
                                        public void onTransactionResponse(Bundle bundle) {
                                            System.out.println("onTransactionResponse : " + bundle.toString());
                                            // The toast shows the whole response Bundle as its
                                            // string form.
                                            Toast.makeText(getApplicationContext(), "Payment Transaction response " + bundle.toString(), Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void clientAuthenticationFailed(String s) {
                                            System.out.println("clientAuthenticationFailed clientAuthenticationFailed : " + s.toString());
                                        }

                                        @Override
                                        public void someUIErrorOccurred(String s) {
                                            System.out.println("someUIErrorOccurred someUIErrorOccurred : " + s.toString());
                                        }

                                        @Override
                                        public void onErrorLoadingWebPage(int i, String s, String s1) {
                                            System.out.println("onErrorLoadingWebPage onErrorLoadingWebPage : " + s.toString() + " Stringn utl : " + s1);
                                        }

                                        @Override
                                        public void onBackPressedCancelTransaction() {
                                        }

                                        @Override
                                        public void onTransactionCancel(String s, Bundle bundle) {
                                            System.out.println("onErrorLoadingWebPage : " + s.toString());
                                        }

                                        @Override
                                        public void networkNotAvailable() {

                                        }

                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(PayTmPay.this, "getting error", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Hides the bar on network or HTTP errors too, so it never stays spinning
                    // after a failed request.
                    progressBar.setVisibility(View.INVISIBLE);
                    System.out.println("onFailure : " + error.toString());
                    Toast.makeText(PayTmPay.this, "Please check your internet connection & try again", Toast.LENGTH_LONG).show();
                }
            });
            requestQueue.add(jsonObjReq);
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    // load url

    private void showUrl(String postUrl) {
        // Repeats onCreate's settings and client setup for an arbitrary URL.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        initWebView();
        webView.loadUrl(postUrl);
    }

    // init web view
    private void initWebView() {
        // MyWebChromeClient overrides nothing, so pages get the default WebChromeClient behaviour.
        webView.setWebChromeClient(new MyWebChromeClient(this));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown at the start of every navigation, including redirects that
                // shouldOverrideUrlLoading reloads.
                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Hidden on error as well as on finish, so a failed page does not leave the bar
                // showing.
                progressBar.setVisibility(View.GONE);
            }
        });
        // Passing true also deletes disk-cached files, so each payment page is fetched fresh.
        webView.clearCache(true);
        // Clears history before the first load, so the page starts with an empty back stack.
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Keeps a Context reference without using it.
     */
    private class MyWebChromeClient extends WebChromeClient {
        Context context;

        public MyWebChromeClient(Context context) {
            this.context = context;
        }
    }

    @Override
    public void onBackPressed() {
        // Starts MainView again and closes this screen, so back never steps through the WebView's
        // own history.
        Intent intent = new Intent(PayTmPay.this, MainView.class);
        startActivity(intent);
        finish();

    }
}
