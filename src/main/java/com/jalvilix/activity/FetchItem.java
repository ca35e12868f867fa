/*
 * Shows products the customer can review and sends one rating at a time. onCreate reads the saved
 * customer id and, when online, POSTs a "fetch" request through Volley, filling the RecyclerView
 * with one row per returned product. Rows keep the rating and heart state in their
 * FetechSetterGetter model. The rate area calls doLikePostnew, which stores a Gson "update" body
 * in job and starts a DoReate task. That task posts job on a worker thread and, on a reply
 * containing "true", reloads the list, which resets every row to zero stars and no heart.
 * doLikeandRate builds the same update but sends it through Volley.
 */
package com.jalvilix.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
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
import android.widget.ImageView;
import android.widget.RatingBar;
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
import com.jalvilix.utils.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchItem extends AppCompatActivity
{
    AppCompatTextView ptitle, subptitle;
    /**
     * Replaced with a new list on each fetch, and the adapter created after that fetch holds this
     * same reference.
     */
    ArrayList<FetechSetterGetter> fetchlist;
    AVLoadingIndicatorView progress;
    RecyclerView plist;
    /**
     * Read once in onCreate and sent as customer_id in every fetch and update request.
     */
    String cid;
    /**
     * JSON body for the next DoReate; doLikePostnew must write it before the task is constructed,
     * because the task copies it then.
     */
    String job;
    boolean likevalue = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fetchitem);
        likevalue = true;
        ptitle = (AppCompatTextView) findViewById(R.id.ptitle);
        ptitle.setText("Review Items");
        subptitle = (AppCompatTextView) findViewById(R.id.psubtitle);
        subptitle.setText("(Give review to your favourite products below & click Rate)");
        progress = (AVLoadingIndicatorView) findViewById(R.id.progress);
        plist = (RecyclerView) findViewById(R.id.reclict);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FetchItem.this);
        // Falls back to the literal "nothing" when no id was saved, and that text is sent to the
        // server unchanged.
        cid = preferences.getString("cid", "nothing");
        // backClick is wired only in the connected branch, so when offline the back arrow gets no
        // listener.
        if (InternetConnection.checkConnection(FetchItem.this))
        {
            fetchReviewItems();
            backClick();
        } else
        {
            Toast.makeText(FetchItem.this, "Please check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the back arrow inside the app bar and makes it close this activity.
     */
    private void backClick()
    {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        AppCompatImageView pback = (AppCompatImageView) appBarLayout.findViewById(R.id.back);
        pback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Requests the review list and rebuilds the RecyclerView when the reply holds a non-empty
     * items array.
     */
    private void fetchReviewItems()
    {
        // Both Volley listeners hide the spinner again, but an exception before the request is
        // queued leaves it showing.
        progress.setVisibility(View.VISIBLE);
        try
        {
            // Create list Array
            fetchlist = new ArrayList<>();
            FetchJsonObject fetchjSo = new FetchJsonObject();
            fetchjSo.setcustomer_id(cid);
            fetchjSo.setoperation("fetch");
            // toString builds unquoted text such as {operation:fetch,customer_id:nothing}, and the
            // next step depends on JSONObject accepting unquoted names and values.
            System.out.println("pending.toString() :" + fetchjSo.toString());
            try
            {
                String clienturl = "https://admin.store.example/MobileAPI/UserLogin/Review_ItemsList";
                RequestQueue requestQueue = Volley.newRequestQueue(FetchItem.this);
                JSONObject jsonObject = new JSONObject(fetchjSo.toString());
                // Whatever the helper returns replaces the parsed object, so the body that is sent
                // is the helper's output.
                jsonObject = Utils.addDefaultValues(this, jsonObject);
                System.out.println("json object : " + jsonObject.toString());
                // Volley delivers both callbacks on the main thread, so they can touch views
                // directly.
                Request request = new JsonObjectRequest(Request.Method.POST, clienturl, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        progress.setVisibility(View.INVISIBLE);
                        System.out.println("onResponse : " + response.toString());
                        // Success is a substring test on the whole reply, so "true" anywhere, even
                        // inside a product name or message, takes this branch.
                        if (response.toString().contains("true"))
                        {
                            try
                            {
                                // A missing "items" array or "product" key throws, and the catch
                                // skips the adapter step, so rows gathered before the error are
                                // not shown.
                                JSONArray jsonArray = response.getJSONArray("items");
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsobj = jsonArray.getJSONObject(i);
                                    String pname = jsobj.getString("product");
                                    // Every row starts with "0", zero stars and no heart; earlier
                                    // ratings are not restored from the reply.
                                    fetchlist.add(new FetechSetterGetter(pname, "0", 0, false));
                                }
                                // An empty items array sets no adapter, so a list from an earlier
                                // load stays on screen.
                                if (fetchlist.size() > 0)
                                {
                                    LinearLayoutManager manager = new LinearLayoutManager(FetchItem.this);
                                    plist.setLayoutManager(manager);
                                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(plist.getContext(), manager.getOrientation());
                                    // Every non-empty load adds one more divider decoration to the
                                    // same RecyclerView.
                                    plist.addItemDecoration(dividerItemDecoration);
                                    FtechListAdapter adapter = new FtechListAdapter(fetchlist);
                                    plist.setAdapter(adapter);
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        } else
                        {
                            try
                            {
                                // A failure reply is expected to carry "message"; without it the
                                // exception is only logged and no toast appears.
                                Toast.makeText(FetchItem.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        progress.setVisibility(View.INVISIBLE);
                        System.out.println("onFailure : " + error.toString());
                        // Covers transport errors and non-success HTTP status codes that Volley
                        // reports.
                        Toast.makeText(FetchItem.this, "Please check your internet connection & try again", Toast.LENGTH_LONG).show();
                    }
                });
                // A new request queue is built on every call rather than shared.
                requestQueue.add(request);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends the update body in job with Apache HttpClient on a worker thread, then shows the
     * server message on the main thread.
     */
    private class DoReate extends AsyncTask<Void, Void, Void>
    {
        InputStream inputStream = null;
        /**
         * Stays empty when the request throws, and onPostExecute then skips all handling apart
         * from hiding the spinner.
         */
        String result = "";
        /**
         * Copied when the task is created, so a later click that rewrites the activity's job does
         * not change a task already running.
         */
        String job = FetchItem.this.job;

        @Override
        protected void onPreExecute()
        {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... v)
        {
            System.out.println("value from doin background :" + job);
            HttpClient httpclient = new DefaultHttpClient();
            // Making HTTP Post Request
            HttpPost httpPost = new HttpPost("https://admin.store.example/MobileAPI/UserLogin/Review_ItemsList");
            try
            {
                // The body is sent exactly as Gson produced it, encoded as UTF-8 to match the
                // charset in the header.
                StringEntity stringEntity = new StringEntity(job, "UTF-8");
                httpPost.setEntity(stringEntity);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json;charset=UTF-8");
                // Making HTTP Request
                HttpResponse httpResponse = httpclient.execute(httpPost);
                // receive response as inputStream
                inputStream = httpResponse.getEntity().getContent();
                // convert inputstream to string
                if (inputStream != null)
                {
                    // Lines are joined with no separator, which JSON parsing tolerates.
                    result = convertInputStreamToString(inputStream);
                    System.out.println("result response  : " + result);
                }
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            } catch (ClientProtocolException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            // No value is returned; the reply travels to onPostExecute through the result field.
            return null;
        }

        @Override
        protected void onPostExecute(Void v)
        {
            // The response from the server is stored in result
            if (result != null && !result.isEmpty())
            {
                // Same substring success test as the fetch path; on success the list is reloaded,
                // which resets every row's stars and heart.
                if (result.toString().contains("true"))
                {
                    try
                    {
                        JSONObject respons = new JSONObject(result);
                        Toast.makeText(FetchItem.this, respons.getString("message"), Toast.LENGTH_SHORT).show();
                        fetchReviewItems();
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                } else
                {
                    try
                    {
                        JSONObject respons = new JSONObject(result);
                        Toast.makeText(FetchItem.this, respons.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // Runs after fetchReviewItems has shown the spinner, so the spinner is hidden while
            // that reload is still in flight.
            progress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the update body from one row's state and hands it to a new DoReate; position is
     * accepted but not used here.
     */
    private void doLikePostnew(final int position, final float rating, final String ratetyp, final String productnme)
    {
        if (InternetConnection.checkConnection(FetchItem.this))
        {
            // Math.round rounds halves up, so 3.5 stars sends "4" and 2.5 sends "3", and an
            // untouched row sends "0".
            int rateval = Math.round(rating);
            UpdateReviewItemJsonObject fetchjSo = new UpdateReviewItemJsonObject();
            fetchjSo.setcustomer_id(cid);
            fetchjSo.setoperation("update");
            fetchjSo.setProduct(productnme);
            fetchjSo.setFavourite(ratetyp);
            fetchjSo.setRating(String.valueOf(rateval));

            Gson gson = new Gson();
            // Stored in the field rather than passed as an argument, because DoReate reads job
            // when it is constructed on the next line.
            job = gson.toJson(fetchjSo);

            // A fresh task is needed on each click because an AsyncTask instance can execute only
            // once.
            new DoReate().execute();
        } else
        {
            Toast.makeText(FetchItem.this, "Please check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    private class FtechListAdapter extends RecyclerView.Adapter<FtechListAdapter.ViewHolder>
    {
        private List<FetechSetterGetter> filterList;

        public FtechListAdapter(ArrayList<FetechSetterGetter> data)
        {
            // Holds the caller's list itself, not a copy, so listener writes to row models are
            // visible to later binds.
            filterList = data;
        }

        @Override
        public FtechListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.fetchitemrow, parent, false);
            return new ViewHolder(listItem);
        }

        @Override
        public void onBindViewHolder(final FtechListAdapter.ViewHolder holder, final int position)
        {
            // Each listener set below captures this model object and writes into it directly.
            final FetechSetterGetter filterM = filterList.get(position);
            float stars = filterM.getRatingStar();
            String prodname = filterM.getName();
            filterM.getLiekUnike();
            holder.pname.setText(prodname);
            // Removing the listener first stops a recycled holder's old listener from writing this
            // programmatic rating into the previous row's model.
            holder.ratingBar.setOnRatingBarChangeListener(null);
            holder.ratingBar.setRating(stars);
            if (filterM.isLiketrefalse())
            {
                holder.likedislike.setImageResource(R.drawable.heartdardk);
            } else
            {
                holder.likedislike.setImageResource(R.drawable.heartlight);
            }

            // Every change, from the user or not, is kept only in memory until the rate area is
            // tapped.
            holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
                {
                    filterM.setRatingStar(rating);
                }
            });

            // Toggles the heart for the position captured at bind time, then rebinds all rows so
            // the icon is redrawn from the model.
            holder.likedislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    System.out.println("clicked ");
                    if (filterList.get(position).isLiketrefalse())
                    {
                        filterList.get(position).setLiketrefalse(false);
                        System.out.println("clicked true " + filterList.get(position).isLiketrefalse());
                        notifyDataSetChanged();
                    } else
                    {
                        filterList.get(position).setLiketrefalse(true);
                        System.out.println("clicked true " + filterList.get(position).isLiketrefalse());
                        notifyDataSetChanged();
                    }
                }
            });

            // Sends the current model state, with favourite "1" when the heart is on and "0" when
            // it is off.
            holder.ratereview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (filterM.isLiketrefalse())
                    {
                        doLikePostnew(position, filterM.getRatingStar(), "1", filterM.getName());
                    } else
                    {
                        doLikePostnew(position, filterM.getRatingStar(), "0", filterM.getName());
                    }
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return filterList.size();
        }

        /**
         * Caches the four row views looked up once per inflated row layout.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            public TextView pname;
            public ImageView likedislike;
            public RatingBar ratingBar;
            RelativeLayout ratereview;

            public ViewHolder(View itemView)
            {
                super(itemView);
                pname = (TextView) itemView.findViewById(R.id.prname);
                likedislike = (ImageView) itemView.findViewById(R.id.likedislike);
                ratingBar = (RatingBar) itemView.findViewById(R.id.rbar);
                ratereview = (RelativeLayout) itemView.findViewById(R.id.ratereview);
            }

            @Override
            public void onClick(View v)
            {
                getAdapterPosition();
            }
        }
    }

    /**
     * Sends the same update body as doLikePostnew, but through Volley, with the same toast and
     * reload-on-"true" handling.
     */
    private void doLikeandRate(int position, float rating, final String ratetyp, String productnme)
    {
        // Rounded the same way as in doLikePostnew, so 4.5 stars is sent as "5".
        final int rateval = Math.round(rating);
        progress.setVisibility(View.VISIBLE);
        try
        {
            //Update Review Object
            UpdateReviewItemJsonObject fetchjSo = new UpdateReviewItemJsonObject();
            fetchjSo.setcustomer_id(cid);
            fetchjSo.setoperation("update");
            fetchjSo.setProduct(productnme);
            fetchjSo.setFavourite(ratetyp);
            fetchjSo.setRating(String.valueOf(rateval));
            System.out.println("UpdateReviewItemJsonObject.toString() :" + fetchjSo.toString());
            try
            {
                String clienturl = "https://admin.store.example/MobileAPI/UserLogin/Review_ItemsList";
                RequestQueue requestQueue = Volley.newRequestQueue(this);
                // Depends on UpdateReviewItemJsonObject.toString producing text that JSONObject
                // can parse.
                JSONObject jsonObject = new JSONObject(fetchjSo.toString());
                jsonObject = Utils.addDefaultValues(this, jsonObject);
                System.out.println("UpdateReviewItemJsonObject object : " + jsonObject.toString());
                Request request = new JsonObjectRequest(Request.Method.POST, clienturl, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        progress.setVisibility(View.INVISIBLE);
                        System.out.println("UpdateReviewItemJsonObject onResponse : " + response.toString());
                        if (response.toString().contains("true"))
                        {
                            try
                            {
                                Toast.makeText(FetchItem.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                // On success the list is fetched again, so all rows return to
                                // their default state.
                                fetchReviewItems();
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        } else
                        {
                            try
                            {
                                Toast.makeText(FetchItem.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        progress.setVisibility(View.INVISIBLE);
                        System.out.println("onFailure : " + error.toString());
                        Toast.makeText(FetchItem.this, "Please check your internet connection & try again", Toast.LENGTH_LONG).show();
                    }
                });
                requestQueue.add(request);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Convert Response in String Format
    private static String convertInputStreamToString(InputStream inputStream) throws IOException
    {
        // Without a charset, InputStreamReader decodes with the platform default.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
        {
            // Line breaks are dropped, so a body split over several lines comes back as one line.
            result += line;
        }
        /* Close Stream */
        inputStream.close();
        return result;
    }
}
