/*
 * Shows the signed-in customer's unpaid invoices and lets them pay them. On creation the activity
 * reads the customer id from default shared preferences and posts it to the pending-bill endpoint.
 * The reply either fills a RecyclerView through PendingAdapter, or carries payment details that go
 * straight to a confirmation dialog. The pay button is enabled only by a reply, and it posts the
 * invoice number and total that the first reply left in fields to the checkout endpoint.
 * showCheckOutResponse then opens PayTmPay when credits fall short of the total, and otherwise
 * returns to MainView; both back paths also return to MainView and finish.
 */
package com.jalvilix.domain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selvenex.userapp.R;
import com.jalvilix.activity.MainView;
import com.jalvilix.activity.PayTmPay;
import com.jalvilix.apputils.NewPayTMJJsonObject;
import com.jalvilix.utils.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingBillsActivity extends AppCompatActivity{
    RecyclerView plist;
    ArrayList<PendingBIllsOblect> invoicelist;
    AppCompatButton pay;
    AppCompatTextView totalmaount;
    AppCompatTextView ptitle;
    AppCompatTextView subptitle;
    AVLoadingIndicatorView progress;
    /**
     * Invoice number and total of the last bill read in the doPendingBills loop;
     * checkOutPendingBillsViaPaytm sends them and showCheckOutResponse parses total as an integer.
     */
    String invoice;
    /**
     * cid is read from preferences in onCreate and reused by the checkout request and the PayTmPay
     * intent.
     */
    String total,cid;
    String symbol;
    /**
     * Amount shown in totalmaount, prefixed with INR; doPendingBills assigns it from total after
     * the bill loop.
     */
    int Sum = 0;
    TextView textViewPending;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pendinbills);
        // Fills symbol from the default locale's currency; it touches no views.
        currencySymbol();
        progress = (AVLoadingIndicatorView)findViewById(R.id.progress);
        plist = (RecyclerView)findViewById(R.id.recylelist);
        pay = (AppCompatButton)findViewById(R.id.checkedornort);
        totalmaount = (AppCompatTextView)findViewById(R.id.totalmaount);
        textViewPending = (TextView)findViewById(R.id.text_pending);
        ptitle = (AppCompatTextView)findViewById(R.id.ptitle);
        subptitle = (AppCompatTextView)findViewById(R.id.subptitle);
        subptitle.setText("(Pay the pending bill below to continue with the next shopping)");
        ptitle.setText("Pending Bills");
        // Until the pending-bill reply arrives, the list, subtitle and total stay hidden and pay
        // is disabled and gray, so checkout cannot be started before a reply has been handled.
        plist.setVisibility(View.GONE);
        subptitle.setVisibility(View.GONE);
        pay.setEnabled(false);
        pay.setBackgroundColor(Color.GRAY);
        totalmaount.setVisibility(View.GONE);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing cid yields the text nothing, which is still sent to the server as the customer
        // id.
        cid = prefs.getString("cid", "nothing");

        // Starts the asynchronous request; the views above must already be found because the
        // callbacks update them.
        doPendingBills(cid);



        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOutPendingBillsViaPaytm();
            }
        });

        backClick();
    }

    /********************************************************************************
     *
     *                              Back Button
     *
     ********************************************************************************/
    private void backClick() {


        // The back arrow lives inside the app bar layout, so it is looked up through that parent.
        AppBarLayout parent = (AppBarLayout) findViewById(R.id.appbar);
        AppCompatImageView backButton = (AppCompatImageView) parent.findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens MainView and finishes this screen, the same as onBackPressed, so this
                // activity is removed from the back stack.
                Intent i = new Intent(PendingBillsActivity.this, MainView.class);
                startActivity(i);
                finish();

            }
        });
    }

    /**
     * Posts the customer id to the pending-bill endpoint and drives the whole screen from the
     * reply. Volley delivers the callbacks on the main thread, so the views are changed directly.
     * The reply is classified by substring tests on its full JSON text. The text true selects
     * success, and then pendingBills or paytm picks the branch, so a match in any key or value
     * counts.
     */
    private void doPendingBills(String cid) {

        progress.setVisibility(View.VISIBLE);

        try
        {
            // A fresh list on every call; the adapter later holds this same reference.
            invoicelist = new ArrayList<PendingBIllsOblect>();
            PendingJsonObject pending = new PendingJsonObject();

            pending.setCustID(cid);
            System.out.println("pending.toString()"+":"+pending.toString());


            try {
                // A new request queue is created for each call rather than shared.
                final RequestQueue requestQueue = Volley.newRequestQueue(this);
                // The string form of the PendingJsonObject is parsed back into JSON and passed
                // through Utils.addDefaultValues; a parse failure lands in the inner JSONException
                // catch and no request is sent.
                JSONObject jsonBody = Utils.addDefaultValues(this, new JSONObject(pending.toString()));

                System.out.println("json object"+" : "+jsonBody.toString());

                JsonObjectRequest jsonobjectRequest = new JsonObjectRequest(
                        Request.Method.POST,
                        "https://api.example/MobileAPI/Getproducts/pendingBill",
                        jsonBody,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                // The spinner shown at the start of doPendingBills is hidden
                                // before any branch runs, so it clears on every reply.
                                progress.setVisibility(View.INVISIBLE);
                                System.out.println("onResponse"+" : "+response.toString());

                                if(response.toString().contains("true")){
                                    try{
                                        // Clearing here keeps a repeated reply from appending to
                                        // rows already listed.
                                        invoicelist.clear();
                                        if(response.toString().contains("pendingBills")){
                                            plist.setVisibility(View.VISIBLE);
                                            subptitle.setVisibility(View.VISIBLE);
                                            pay.setEnabled(true);
                                            pay.setBackgroundResource(R.drawable.paybuttonbackground);
                                            totalmaount.setVisibility(View.VISIBLE);
                                            textViewPending.setVisibility(View.GONE);

                                            // getJSONArray throws JSONException if pendingBills is
                                            // not an array, for instance when the word only
                                            // appears inside a message; the catch below then
                                            // leaves the views already enabled above as they are.
                                            JSONArray array= response.getJSONArray("pendingBills");

                                            for(int i=0;i<array.length();i++){
                                                JSONObject object=array.getJSONObject(i);

                                                // invoice and total are overwritten on each pass, so
                                                // after the loop they hold the last bill. With bill
                                                // A (total 200) followed by bill B (total 250), the
                                                // checkout request later sends B's number and 250.
                                                invoice = object.getString("invoiceno");
                                                total = object.getString("total");

                                                // Every row is created with true as the last
                                                // argument, which onBindViewHolder reads through
                                                // isIschecked to tick the row's checkbox.
                                                invoicelist.add(new PendingBIllsOblect(invoice,total, null, true));

                                            }
                                            // an empty list leaves no total to parse
                                            if(invoicelist.size() > 0){
                                                // Sum comes from the total left by the loop, so
                                                // total 250 gives Sum 250; parseInt needs plain
                                                // integer text.
                                                Sum = (Integer.parseInt(total));
                                            }
                                            if(((invoicelist.size()) > 0)){
                                                textViewPending.setVisibility(View.GONE);
                                                plist.setVisibility(View.VISIBLE);
                                                subptitle.setVisibility(View.VISIBLE);
                                                pay.setEnabled(true);
                                                textViewPending.setVisibility(View.GONE);

                                                try{
                                                    pay.setBackgroundResource(R.drawable.paybuttonbackground);

                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }

                                                // With Sum 250 the label reads INR 250.
                                                totalmaount.setText("INR "+ String.valueOf(Sum));

                                                // The layout manager, divider and a new adapter are
                                                // attached each time a non-empty list is received;
                                                // the divider follows the manager's vertical
                                                // orientation.
                                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(PendingBillsActivity.this);
                                                plist.setLayoutManager(mLayoutManager);

                                                DividerItemDecoration decoration = new DividerItemDecoration(plist.getContext(), mLayoutManager.getOrientation());
                                                plist.addItemDecoration(decoration);

                                                PendingAdapter adapter = new PendingAdapter(invoicelist);
                                                plist.setAdapter(adapter);

                                            }

                                            else{
                                                // Reached when pendingBills is present but the array
                                                // is empty; the list and pay button were already
                                                // enabled above.
                                                Toast.makeText(PendingBillsActivity.this, "No items to review", Toast.LENGTH_LONG).show();
                                            }
                                        }else  {
                                            // With no pendingBills key, the reply either reports
                                            // paytm false with a message, or carries the payment
                                            // fields message, credits, paytmAmount and orderid.
                                            if(response.toString().contains("paytm")) {
                                                Boolean paytm = response.getBoolean("paytm");
                                                String smsg=response.getString("message");

                                                // paytm false hides the list and disables pay again,
                                                // then shows the server's message.
                                                if(!paytm){

                                                    Toast.makeText(PendingBillsActivity.this, smsg, Toast.LENGTH_LONG).show();
                                                    plist.setVisibility(View.GONE);
                                                    subptitle.setVisibility(View.GONE);
                                                    pay.setEnabled(false);
                                                    pay.setBackgroundColor(Color.GRAY);
                                                }else
                                                {
                                                    plist.setVisibility(View.VISIBLE);
                                                    subptitle.setVisibility(View.VISIBLE);
                                                    pay.setEnabled(true);
                                                    pay.setBackgroundResource(R.drawable.paybuttonbackground);
                                                    textViewPending.setVisibility(View.GONE);
                                                    totalmaount.setVisibility(View.VISIBLE);

                                                    String message=response.getString("message");
                                                    String credits=response.getString("credits");
                                                    String paytmAmount=response.getString("paytmAmount");
                                                    String orderid=response.getString("orderid");

                                                    // credits and paytmAmount are parsed as integers for
                                                    // the credit comparison in showCheckOutResponse.
                                                    Integer creocredit=Integer.valueOf(credits);
                                                    Integer paytmamt=Integer.valueOf(paytmAmount);

                                                    // paytmAmount is passed both parsed and as text;
                                                    // showCheckOutResponse builds the PayTmPay amount
                                                    // from the parsed value.
                                                    showCheckOutResponse(message,creocredit,paytmamt, paytmAmount,orderid);

                                                }
                                            }else{
                                                // Without a paytm key the reply is treated as a
                                                // payment reply and shown in the confirmation
                                                // dialog, the same as paytm true.
                                                plist.setVisibility(View.VISIBLE);
                                                subptitle.setVisibility(View.VISIBLE);
                                                pay.setEnabled(true);
                                                pay.setBackgroundResource(R.drawable.paybuttonbackground);
                                                textViewPending.setVisibility(View.GONE);
                                                totalmaount.setVisibility(View.VISIBLE);

                                                String message=response.getString("message");
                                                String credits=response.getString("credits");
                                                String paytmAmount=response.getString("paytmAmount");
                                                String orderid=response.getString("orderid");

                                                Integer creocredit=Integer.valueOf(credits);
                                                Integer paytmamt=Integer.valueOf(paytmAmount);

                                                showCheckOutResponse(message,creocredit,paytmamt, paytmAmount,orderid);
                                            }
                                        }

                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }

                                }else{
                                    try{
                                        // No true anywhere in the reply: the no-pending text is
                                        // shown, the list is hidden, pay is disabled and the
                                        // server message is toasted. A missing message key throws
                                        // and skips only the toast, because the views were already
                                        // changed.
                                        textViewPending.setVisibility(View.VISIBLE);
                                        plist.setVisibility(View.GONE);
                                        totalmaount.setText("Total Pending Amount");
                                        pay.setEnabled(false);
                                        pay.setBackgroundColor(Color.GRAY);
                                        subptitle.setVisibility(View.GONE);
                                        String message=response.getString("message");
                                        Toast.makeText(PendingBillsActivity.this, message, Toast.LENGTH_LONG).show();
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors only hide the spinner and show a toast; the
                        // screen keeps its initial disabled state and no retry is made.
                        progress.setVisibility(View.INVISIBLE);
                        System.out.println("onFailure"+" : "+error.toString());

                        Toast.makeText(PendingBillsActivity.this, "Please check your internet connection & try again", Toast.LENGTH_LONG).show();


                    }
                });
                // Adding the request starts it; the method returns at once and the listeners above
                // run later.
                requestQueue.add(jsonobjectRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the currency symbol for the default locale in symbol; Currency.getInstance throws
     * IllegalArgumentException when the locale has no supported country.
     */
    private void currencySymbol() {
        Currency currency= Currency.getInstance(Locale.getDefault());
        symbol= currency.getSymbol();
    }

    /**
     * Binds each PendingBIllsOblect to a pendingrow view showing the invoice number, the amount
     * and a checkbox. It reads from the list it was given, holding the same reference without
     * copying it.
     */
    public class PendingAdapter extends RecyclerView.Adapter<PendingAdapter.ViewHolder> {

        List<PendingBIllsOblect> filterList;
        private SparseBooleanArray itemStateArray= new SparseBooleanArray();



        public PendingAdapter(ArrayList<PendingBIllsOblect> invoicelist) {
            filterList=invoicelist;


        }


        @Override
        public PendingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
            //Inflate the layout, initialize the View Holder

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pendingrow, parent, false);
            PendingAdapter.ViewHolder holder = new PendingAdapter.ViewHolder(v);


            return holder;
        }

        @Override
        public void onBindViewHolder(PendingAdapter.ViewHolder holder, final int position) {
            // position indexes filterList, whose size getItemCount reports, so it stays valid
            // while the list is unchanged.
            final PendingBIllsOblect current = filterList.get(position);

            holder.invoice.setText("Invoice Number : "+current.getInvoice());
            // The amount is printed as given, so 250 shows as Invoice Price : INR 250.
            holder.total.setText("Invoice Price : INR "+current.getAmount());


            // Both branches set the checkbox because RecyclerView reuses holders; without the
            // else, a recycled row could keep a tick from an earlier bill.
            if(current.isIschecked()){
                holder.checkedornort.setChecked(true);
            }
            else{
                holder.checkedornort.setChecked(false);
            }

        }


        @Override
        public int getItemCount() {
            // total number of rows
            return filterList.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public AppCompatTextView invoice, total, date;
            public CheckBox checkedornort;


            /**
             * Finds the row's views once per holder, so binding only sets text and state.
             */
            public ViewHolder(final View itemView) {
                super(itemView);

                invoice=(AppCompatTextView)itemView.findViewById(R.id.invoice);
                total=(AppCompatTextView)itemView.findViewById(R.id.total);
                date=(AppCompatTextView)itemView.findViewById(R.id.date);
                checkedornort = (CheckBox) itemView.findViewById(R.id.checkedornort);
                itemView.setOnClickListener(this);
                checkedornort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                    }
                });

            }

            @Override
            public void onClick(View v) {
                final int pos = getAdapterPosition();



            }
        }
    }


    private int totalAmoutn(String price){
        Sum+=(Integer.parseInt(price));
        return Sum;
    }


    private int totalAmoutnminus(String price){
        Sum-=(Integer.parseInt(price));
        return Sum;
    }

    /**
     * System back behaves like the app bar arrow: MainView is started and this activity is
     * finished.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(PendingBillsActivity.this,MainView.class);
        startActivity(i);
        finish();
    }


    /**
     * Posts the last listed invoice number and total, the customer id and app type userapp to the
     * checkout endpoint. A reply containing true either ends with paytm false, meaning nothing is
     * left to pay, or carries payment fields for showCheckOutResponse. Any other reply only toasts
     * the server message, and both callbacks hide the progress spinner.
     */
    private void checkOutPendingBillsViaPaytm() {

        try{

            // invoice and total are the fields set by the bill loop in doPendingBills.
            NewPayTMJJsonObject pending = new NewPayTMJJsonObject();

            pending.setAppType("userapp");
            pending.setInvoiceno(invoice);
            pending.setTotal(total);
            pending.setCustID(cid);


            try {
                final RequestQueue requestQueue = Volley.newRequestQueue(this);
                JSONObject jsonBody = Utils.addDefaultValues(this, new JSONObject(pending.toString()));

                System.out.println("json object"+" : "+jsonBody.toString());

                JsonObjectRequest jsonobjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://api.example/MobileAPI/Checkout",
                    jsonBody,
                    new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                requestQueue.stop();
                                progress.setVisibility(View.INVISIBLE);
                                System.out.println("PendingBills onResponse"+" : "+response.toString());


                                if(response.toString().contains("true")){
                                    try{


                                        if(response.toString().contains("paytm")) {
                                            Boolean paytm = response.getBoolean("paytm");

                                            // paytm false is read as nothing left to pay: the user
                                            // is told so and sent to MainView.
                                            if(!paytm){

                                                Toast.makeText(PendingBillsActivity.this, "You have no pending bills.", Toast.LENGTH_LONG).show();
                                                Intent i = new Intent(PendingBillsActivity.this,MainView.class);
                                                startActivity(i);
                                                finish();

                                            }else{

                                                String message=response.getString("message");
                                                String credits=response.getString("credits");
                                                String paytmAmount=response.getString("paytmAmount");
                                                String orderid=response.getString("orderid");

                                                Integer creocredit=Integer.valueOf(credits);
                                                Integer paytmamt=Integer.valueOf(paytmAmount);

                                                showCheckOutResponse(message,creocredit,paytmamt, paytmAmount,orderid);

                                            }
                                        }else{

                                            // Without a paytm key the reply is handled like paytm
                                            // true.
                                            String message=response.getString("message");
                                            String credits=response.getString("credits");
                                            String paytmAmount=response.getString("paytmAmount");
                                            String orderid=response.getString("orderid");

                                            Integer creocredit=Integer.valueOf(credits);
                                            Integer paytmamt=Integer.valueOf(paytmAmount);

                                            showCheckOutResponse(message,creocredit,paytmamt, paytmAmount,orderid);

                                        }



                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }

                                }else{
                                    try{

                                        // A reply without true shows only the server message; the
                                        // screen stays as it was, so pay can be pressed again.
                                        String message=response.getString("message");
                                        Toast.makeText(PendingBillsActivity.this, message, Toast.LENGTH_LONG).show();
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        progress.setVisibility(View.INVISIBLE);
                        System.out.println("onFailure"+" : "+error.toString());

                        Toast.makeText(PendingBillsActivity.this, "Please check your internet connection & try again", Toast.LENGTH_LONG).show();


                    }
                });
                requestQueue.add(jsonobjectRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the server message in a dialog whose OK button picks the next screen by comparing
     * credits with the bill total. With total 500 and credits 200, 200 < 500, so PayTmPay opens
     * with custid, orderid and the amount. Credits of 500 or more return to MainView, and either
     * way this activity finishes.
     */
    private void showCheckOutResponse(String message, final Integer creocredit, final Integer paytmamt, String paytmAmount, final String orderid) {

        // total is parsed before the dialog is built from the integer text of the pending-bill list;
        // a first reply that carried the payment fields without a list left it unset, and then the
        // bill is what the credits cover plus what is left to pay online.
        final Integer totalamoutpay = total != null ? Integer.valueOf(total) : creocredit + paytmamt;
        // The amount sent to PayTmPay is the parsed paytmAmount turned back into text, so 0300
        // from the server becomes 300.
        final String paybleamount = String.valueOf(paytmamt);


        AlertDialog alertDialog = new AlertDialog.Builder(PendingBillsActivity.this).create();
        alertDialog.setTitle("Payment");
        alertDialog.setMessage(message);
        // The comparison runs only when OK is clicked, not when the dialog opens; dismissing the
        // dialog with back leaves the user on this screen.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                System.out.println("credit : "+String.valueOf(creocredit)+" : paytm : "+String.valueOf(paytmamt)+"  : totalamoutpay : "+String.valueOf(totalamoutpay));
                if(creocredit < totalamoutpay){

                    Intent int1 = new Intent(PendingBillsActivity.this, PayTmPay.class);
                    int1.putExtra("custid",cid);

                    int1.putExtra("orderid",orderid);
                    int1.putExtra("amount",paybleamount);
                    startActivity(int1);
                    finish();
                }else{
                    Intent i = new Intent(PendingBillsActivity.this,MainView.class);
                    startActivity(i);
                    finish();
                }


            }
        });

        alertDialog.show();

    }
}
