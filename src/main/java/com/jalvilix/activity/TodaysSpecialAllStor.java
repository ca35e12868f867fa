/*
 * Lists every store so the user can pick one and see its specials. onCreate sets the titles, reads
 * the customer id from shared preferences and calls getTodaysSpecial, which posts the store id
 * "all" to the same products endpoint used by TodaysSpecial. The reply's array is parsed into
 * store name and id pairs and shown through AllStoreAdapter. Tapping a row starts TodaysSpecial
 * with that store's id in the "sid" extra, which is how the two screens share data.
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
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selvenex.userapp.R;
import com.jalvilix.utils.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodaysSpecialAllStor extends AppCompatActivity {

    AppCompatTextView ptitle, psubtitle;
    AVLoadingIndicatorView progress;
    RecyclerView plist;
    /**
     * Built by the response callback; the adapter keeps a reference to this same list.
     */
    ArrayList<AllSoreIdGetterSetter> speciallist;
    String cid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fetchitemnew);
        ptitle = (AppCompatTextView) findViewById(R.id.ptitle);
        psubtitle = (AppCompatTextView) findViewById(R.id.psubtitle);
        // The trailing newline puts a blank line under the title text.
        ptitle.setText("Today's Specials\n");
        psubtitle.setText("(Select Store below to see its Today's Specials)");
        progress = (AVLoadingIndicatorView) findViewById(R.id.progress);
        plist = (RecyclerView) findViewById(R.id.reclict);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to the text "nothing" when no "cid" preference has been saved.
        cid = preferences.getString("cid", "nothing");
        getTodaysSpecial();
        backClick();
    }

    private void backClick() {
        AppBarLayout bar = (AppBarLayout) findViewById(R.id.appbar);

        AppCompatImageView close = (AppCompatImageView) bar.findViewById(R.id.back);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts the request for all stores and, on success, fills the list and attaches the adapter
     * from inside the Volley callback on the main thread.
     */
    private void getTodaysSpecial() {
        progress.setVisibility(View.VISIBLE);
        try {
            speciallist = new ArrayList<AllSoreIdGetterSetter>();
            TodaysSpecialJsonObject request = new TodaysSpecialJsonObject();
            // "all" is sent in place of a single store id, so the reply lists stores rather than
            // the products of one store.
            request.setstoreid("all");
            System.out.println("pending.toString() :" + request.toString());

            try {
                RequestQueue queue = Volley.newRequestQueue(this);
                // toString yields {storeid:all}, which org.json's lenient parser reads as the
                // string value "all".
                JSONObject sendata = new JSONObject(request.toString());
                JSONObject jsonObject = null;
                jsonObject = Utils.addDefaultValues(this, sendata);
                System.out.println("json object : " + jsonObject.toString());
                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://admin.shop.example/MobileAPI/Getproducts/fetch_products_ByStoreId", jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress.setVisibility(View.INVISIBLE);
                        System.out.println("onResponse : " + response.toString());
                        // As in TodaysSpecial, success means the reply text contains "true"
                        // somewhere.
                        if (response.toString().contains("true")) {
                            try {
                                JSONArray jsonArray = response.getJSONArray("response");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // getString throws when "StoreName" or "storeId" is missing;
                                    // the catch below then ends the loop and skips the adapter
                                    // setup, so no rows are shown even if earlier ones parsed.
                                    String storeName = object.getString("StoreName");
                                    String storeId = object.getString("storeId");


                                    speciallist.add(new AllSoreIdGetterSetter(storeName, storeId));
                                }


                                // An empty array leaves the list blank with no message.
                                if (speciallist.size() > 0) {
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(TodaysSpecialAllStor.this);
                                    plist.setLayoutManager(linearLayoutManager);
                                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(plist.getContext(), linearLayoutManager.getOrientation());
                                    plist.addItemDecoration(dividerItemDecoration);
                                    AllStoreAdapter adapter = new AllStoreAdapter(speciallist);
                                    plist.setAdapter(adapter);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // A reply without "message" makes getString throw, and the user
                                // sees no toast.
                                Toast.makeText(TodaysSpecialAllStor.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.setVisibility(View.INVISIBLE);
                        System.out.println("onFailure : " + error.toString());
                        // Shows Volley's own error text to the user instead of a fixed message.
                        Toast.makeText(TodaysSpecialAllStor.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                });
                queue.add(jsonRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adapter over the store pairs; each row shows labelled name and id and opens that store's
     * specials when tapped.
     */
    public class AllStoreAdapter extends RecyclerView.Adapter<AllStoreAdapter.ViewHolder> {
        private List<AllSoreIdGetterSetter> filterList;


        public AllStoreAdapter(ArrayList<AllSoreIdGetterSetter> filterList) {
            this.filterList = filterList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.allstorerow, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            final AllSoreIdGetterSetter filterM = filterList.get(position);
            // For store "Main" with id "7" the row reads "Store Name : Main" and "Store Id : 7".
            holder.storename.setText("Store Name : " + filterM.getStoreName());
            holder.storeid.setText("Store Id : " + filterM.getStoreId());

            // The listener is set again on every bind, replacing the one from the row's earlier
            // binding, so a recycled row always opens the store it currently shows.
            holder.mainckick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TodaysSpecialAllStor.this, TodaysSpecial.class);
                    // "sid" is the extra TodaysSpecial reads as its store id.
                    intent.putExtra("sid", filterM.getStoreId());
                    intent.putExtra("sname", filterM.getStoreName());
                    startActivity(intent);

                }
            });
        }

        @Override
        public int getItemCount() {
            return filterList.size();
        }

        /**
         * Caches the two labels and the clickable container; taps that open a store come from the
         * container's listener set in onBindViewHolder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView storename;
            public TextView storeid;
            RelativeLayout mainckick;

            public ViewHolder(View v) {
                super(v);
                storename = (TextView) v.findViewById(R.id.storename);
                storeid = (TextView) v.findViewById(R.id.storeid);
                mainckick = (RelativeLayout) v.findViewById(R.id.mainckick);
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                getAdapterPosition();
            }
        }
    }
}
