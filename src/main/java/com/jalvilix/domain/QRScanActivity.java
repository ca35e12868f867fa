/*
 * QR login at a store terminal: asks a barcode scanner app for the code the terminal shows (the
 * standard scan intent), posts it with the stored customer id and the default values to the shop
 * server's render_qr, shows the reply's message and closes.
 */
package com.jalvilix.domain;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jalvilix.activity.WebPageView;
import com.jalvilix.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class QRScanActivity extends AppCompatActivity {
    static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    static final int SCAN_REQUEST = 49374;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(SCAN_ACTION);
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        try {
            startActivityForResult(intent, SCAN_REQUEST);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Please install a barcode scanner app to scan the QR code", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SCAN_REQUEST) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getStringExtra("SCAN_RESULT") != null) {
            sendQr(data.getStringExtra("SCAN_RESULT"));
        } else {
            finish();
        }
    }

    private void sendQr(String qr) {
        try {
            JSONObject body = new JSONObject();
            body.put("customer_id", WebPageView.storedCid(this));
            body.put("qr", qr);
            body = Utils.addDefaultValues(this, body);
            Volley.newRequestQueue(this).add(new JsonObjectRequest(Request.Method.POST, ApiUtils.BASE_URL_QR, body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Toast.makeText(QRScanActivity.this, response.optString("message"), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(QRScanActivity.this, "Please check your internet connection & try again", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }));
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }
}
