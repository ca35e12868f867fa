/*
 * Shows one store's list of today's specials, fetched from the server for the store id passed in
 * the launching intent. onCreate binds the views, reads the id and starts getTodaysSpecial, which
 * posts the id with Volley. On a successful reply the callback parses each product into a
 * TOdaysSpecialGetterSeter, then attaches the inner adapter that shows name, calories, price and
 * image per row. A failed or unsuccessful reply only hides the progress indicator and shows a
 * toast.
 */
package com.jalvilix.activity;

import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvenex.userapp.R;
import com.jalvilix.utils.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen is launched with the store id in the "sid" extra, which TodaysSpecialAllStor sets
 * when a store row is tapped.
 */
public class TodaysSpecial extends AppCompatActivity {

    AppCompatTextView ptitle;
    AVLoadingIndicatorView progress;
    RecyclerView plist;
    /**
     * Filled by the response callback and then handed to the adapter, which keeps a reference to
     * this list and does not copy it.
     */
    ArrayList<TOdaysSpecialGetterSeter> speciallist;

    String storeId, symbol;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fetchitem);


        ptitle = (AppCompatTextView) findViewById(R.id.ptitle);
        ptitle.setText("Today's Specials");


        // A missing extra leaves storeId null, so the request text becomes "{storeid:null}" and
        // org.json parses the value as JSONObject.NULL.
        storeId = getIntent().getStringExtra("sid");

        // Currency.getInstance throws IllegalArgumentException when the default locale's country
        // has no ISO 4217 currency, and nothing here catches it.
        currencySymbol();

        progress = (AVLoadingIndicatorView) findViewById(R.id.progress);
        plist = (RecyclerView) findViewById(R.id.reclict);
        // Must run after progress and plist are found above, because the method and its response
        // callback use both views.
        getTodaysSpecial();


        backClick();

    }


    /**
     * Finds the back icon inside the app bar rather than in the whole layout and makes it close
     * this screen.
     */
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
     * Shows the progress indicator, posts the store id and leaves parsing and list setup to the
     * Volley callbacks, which Volley runs on the main thread, so they can touch views directly.
     */
    private void getTodaysSpecial() {
        progress.setVisibility(View.VISIBLE);
        try {
            // A new list on each call, so rows from an earlier fetch are never mixed into this
            // one.
            speciallist = new ArrayList<TOdaysSpecialGetterSeter>();
            TodaysSpecialJsonObject request = new TodaysSpecialJsonObject();
            request.setstoreid(storeId);
            System.out.println("pending.toString() :" + request.toString());

            try {
                // A new queue is made for this one request; each callback stops it once the reply
                // or error arrives.
                final RequestQueue queue = Volley.newRequestQueue(this);
                // The string from toString has no quotes, as in {storeid:12}; org.json's parser is
                // lenient and reads it as key "storeid" with value 12.
                JSONObject sendata = new JSONObject(request.toString());
                JSONObject jsonObject = null;
                // The body actually posted is whatever Utils.addDefaultValues returns for this
                // data.
                jsonObject = Utils.addDefaultValues(TodaysSpecial.this, sendata);
                System.out.println("json object : " + jsonObject.toString());
                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://admin.shop.example/MobileAPI/Getproducts/fetch_products_ByStoreId", jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        progress.setVisibility(View.INVISIBLE);
                        System.out.println("onResponse : " + response.toString());
                        // Success is judged by the substring "true" appearing anywhere in the
                        // serialized reply, not by reading a specific field.
                        if (response.toString().contains("true")) {
                            try {
                                JSONArray jsonArray = response.getJSONArray("response");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // optString returns an empty string for an absent key, so a
                                    // product missing price or calories is still added with blank
                                    // text.
                                    String productName = object.optString("productName");
                                    String productPrice = object.optString("productPrice");
                                    String productCalories = object.optString("productCalories");
                                    String productImage = object.optString("productImage");


                                    // Only name, price, calories and image are filled, in the
                                    // positions shown; every other constructor argument is passed
                                    // as null.
                                    speciallist.add(new TOdaysSpecialGetterSeter(productName, null, productPrice, productCalories, null, null, productImage, null, null, null, null, null, null, null, null));
                                }


                                // With an empty array no adapter is set and no message is shown,
                                // so the list simply stays blank.
                                if (speciallist.size() > 0) {
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(TodaysSpecial.this);
                                    plist.setLayoutManager(linearLayoutManager);
                                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(plist.getContext(), linearLayoutManager.getOrientation());
                                    plist.addItemDecoration(dividerItemDecoration);
                                    TodaysSpecialAdapter adapter = new TodaysSpecialAdapter(speciallist);
                                    plist.setAdapter(adapter);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // If the reply has no "message" key, getString throws and the
                                // exception is only printed, so the user sees nothing.
                                Toast.makeText(TodaysSpecial.this, response.getString("message"),Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        progress.setVisibility(View.INVISIBLE);
                        System.out.println("onFailure : " + error.toString());
                        // Any Volley error, timeouts and server error codes included, gets the
                        // same connection message.
                        Toast.makeText(TodaysSpecial.this, "Please check your internet connection & try again", Toast.LENGTH_LONG).show();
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
     * Reads the currency symbol of the device's default locale into the symbol field.
     */
    private void currencySymbol() {
        Currency code = Currency.getInstance(Locale.getDefault());
        symbol = code.getSymbol();
    }

    /**
     * Adapter over the parsed specials; position i in the list maps directly to row i.
     */
    private class TodaysSpecialAdapter extends RecyclerView.Adapter<TodaysSpecialAdapter.ViewHolder> {
        private List<TOdaysSpecialGetterSeter> filterList;

        public TodaysSpecialAdapter(ArrayList<TOdaysSpecialGetterSeter> filterList) {
            this.filterList = filterList;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with attachToRoot false, as RecyclerView attaches the row view itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.todayspecialrow, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            final TOdaysSpecialGetterSeter filterM = filterList.get(position);
            holder.title.setText(filterM.getProductName());
            // A product with calories "250" and price "99" shows "250 calories " and "99 INR".
            holder.date.setText(filterM.getProductCalories() + " calories ");
            holder.des.setText(filterM.getProductPrice()+" INR");

            // Disk cache is off and the memory cache is skipped, so the image is loaded again on
            // every bind, with the default drawable shown until it arrives.
            Glide.with(TodaysSpecial.this).load(filterM.getProductImage()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.defaultimg).into(holder.productImage);

        }

        @Override
        public int getItemCount() {
            return filterList.size();
        }

        /**
         * Holds the row views looked up once in the constructor so binding does not search the
         * layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView title;
            public TextView des, date, prquantity, rate;
            public ImageView productImage;

            public ViewHolder(View v) {
                super(v);
                title = (TextView) v.findViewById(R.id.title);
                des = (TextView) v.findViewById(R.id.description);
                date = (TextView) v.findViewById(R.id.date);

                prquantity = (TextView) v.findViewById(R.id.prquantity);
                rate = (TextView) v.findViewById(R.id.prrate);
                productImage = (ImageView) v.findViewById(R.id.prview);


                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                getAdapterPosition();
            }
        }
    }
}
