/*
 * Runs the main dashboard screen. onCreate inflates the layout and wires the settings icon to a
 * popup of information screens plus logout. It then builds an image slider with dot indicators, a
 * two-column grid of four option images, and four tiles that each open another screen. The slider
 * state (viewPagerAdapter, dots, dotscount) is shared between showImageDashBoard, the page-change
 * listener and getRecommdationView, and the listener indexes dots, so dots must be built before
 * any page is selected. Logout writes "cid" as "nothing" to the default shared preferences, the
 * same default getRecommdationView falls back to, then opens LoginView and finishes.
 */
package com.jalvilix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.jalvilix.domain.LoginView;
import com.jalvilix.domain.PendingBillsActivity;
import com.jalvilix.domain.QRScanActivity;
import com.jalvilix.domain.RecomondateObject;
import com.jalvilix.utils.AboutUs;
import com.jalvilix.utils.Disclaimer;
import com.jalvilix.utils.FAQ;
import com.jalvilix.utils.HowtoUse;
import com.jalvilix.utils.PrivacyPolicy;
import com.jalvilix.utils.RecommendationJsonObject;
import com.jalvilix.utils.RefunPolicy;
import com.jalvilix.utils.Support;
import com.jalvilix.utils.TermsOfUse;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainView extends AppCompatActivity {
    RecyclerView reclist;
    RecAdapter adapter;
    PowerMenu powerMenu;
    AppCompatImageView menuimage;
    AppBarLayout barlay;
    /**
     * Drawable ids shown by the slider; ViewPagerAdapter.getCount returns this array's length, so
     * with three entries the pager has three pages and three dots.
     */
    int[] myImageList = new int[]{R.drawable.imgfirst, R.drawable.imgsecond, R.drawable.imgthird};
    ViewPager viewPager;
    PopupMenu popup;
    /**
     * Number of indicator dots, always set from viewPagerAdapter.getCount() right before dots is
     * allocated with the same size.
     */
    private int dotscount;
    private ImageView[] dots;
    LinearLayout sliderDotspanel;
    /**
     * Image URLs collected by getRecommdationView from the server reply or its fallback branch.
     */
    ArrayList<String> recImageList;
    ViewPagerAdapter viewPagerAdapter;
    String cid;
    RelativeLayout  orders,payment,helathblog,profiles;
    ArrayList<RecomondateObject> rlist;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.mainviewdashboard);
        barlay=findViewById(R.id.appbar);
        // The settings icon is looked up inside the app bar view rather than the whole window.
        menuimage=barlay.findViewById(R.id.setting);
        menuimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh PopupMenu is built on every tap, so items never pile up across repeated
                // taps.
                popup = new PopupMenu(MainView.this, view);
                // All items share group 1; the third argument is the sort order, and every title
                // is centered through getCenterText.
                popup.getMenu().add(1, R.id.one, 1, getCenterText("HOW TO USE"));
                popup.getMenu().add(1, R.id.two, 2, getCenterText("FAQs"));
                popup.getMenu().add(1, R.id.three, 3, getCenterText("SUPPORT"));
                popup.getMenu().add(1, R.id.four, 4, getCenterText("TERMS OF USE"));
                popup.getMenu().add(1, R.id.five, 5, getCenterText("PRIVACY POLICY"));
                popup.getMenu().add(1, R.id.six, 6, getCenterText("ABOUT US"));
                popup.getMenu().add(1, R.id.nine, 7, getCenterText("REFUND AND CANCELLATION POLICY"));
                popup.getMenu().add(1, R.id.ten, 9, getCenterText("DISCLAIMER"));
                popup.getMenu().add(1, R.id.seven, 9, getCenterText("LOGOUT"));
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Dispatches on the resource id given to each item; every handled case
                        // starts one screen and returns true to mark the click consumed.
                        switch (menuItem.getItemId())
                        {
                            case R.id.one:
                            {
                                Intent intent=new Intent(MainView.this,HowtoUse.class);
                                startActivity(intent);
                                return true;
                            }

                            case R.id.two:
                            {
                                Intent intent=new Intent(MainView.this,FAQ.class);
                                startActivity(intent);
                                return true;
                            }
                            case R.id.three:
                            { Intent intent=new Intent(MainView.this,Support.class);
                                startActivity(intent);
                                return true;
                            }
                            case R.id.four:
                            { Intent intent=new Intent(MainView.this,TermsOfUse.class);
                                startActivity(intent);
                                return true;
                            }
                            case R.id.five:
                            { Intent intent=new Intent(MainView.this,PrivacyPolicy.class);
                                startActivity(intent);
                                return true;
                            }
                            case R.id.six:
                            { Intent intent=new Intent(MainView.this,AboutUs.class);
                                startActivity(intent);
                                return true;
                            }
                            case R.id.seven:
                            { SharedPreferences. Editor pres= PreferenceManager.getDefaultSharedPreferences(MainView.this).edit();
                                pres.putString("cid","nothing")
                                        .apply();
                                Intent intent=new Intent(MainView.this, LoginView.class);
                                startActivity(intent);
                                finish();
                                return true;
                            }
                            case R.id.nine:
                            { Intent intent=new Intent(MainView.this,RefunPolicy.class);
                                startActivity(intent);
                                return true;
                            }
                            case R.id.ten:
                            { Intent intent=new Intent(MainView.this,Disclaimer.class);
                                startActivity(intent);
                                return true;
                            }
                        }
                        // Ids not matched above are still reported as handled.
                        return true;
                    }
                });
                popup.show();
            }
        });
        // These lookups must precede showImageDashBoard, which uses viewPager and sliderDotspanel.
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        sliderDotspanel = (LinearLayout)findViewById(R.id.SliderDots);
        reclist=findViewById(R.id.reclict);
        showImageDashBoard();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Every dot is reset, then the selected one is highlighted; for example, selecting
                // page 2 of 3 leaves dots 0 and 1 inactive and dot 2 active.
                for(int i = 0; i < dotscount; i++){
                    dots[i].setImageDrawable(ContextCompat.getDrawable(MainView.this,R.drawable.non_active_dot));
                }
                dots[position].setImageDrawable(ContextCompat.getDrawable(MainView.this,R.drawable.active_dot));
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Builds the option grid, then attaches the tile click handlers.
        ShowOprionView();
        fireView();
    }

    /**
     * Finds the four tiles and gives each a listener that calls one show helper.
     */
    private void fireView() {
        orders=findViewById(R.id.orders);
        payment=findViewById(R.id.payment);
        helathblog=findViewById(R.id.helathblog);
        profiles=findViewById(R.id.profiles);

        //orders
        orders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOrders();
            }
        });
        //payments
        payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPayMents();
            }
        });
        //health blog

        helathblog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHealthBlog();
            }
        });
        //profile

        profiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProfile();
            }
        });
    }

    /**
     * Each of the four show helpers starts its screen without finishing this one, so Back returns
     * to the dashboard.
     */
    private void showOrders() {
        Intent intent=new Intent(this,PurchaseView.class);
        startActivity(intent);
    }

    private void showPayMents() {
        Intent intent=new Intent(this,PaymentsSelvenex.class);
        startActivity(intent);
    }
    private void showHealthBlog()
    {
        Intent intent=new Intent(this,HealthBlogView.class);
        startActivity(intent);
    }

    private void showProfile() {
        Intent intent=new Intent(this,UpdateProfileView.class);
        startActivity(intent);
    }

    private void ShowOprionView() {
        // This local list shadows the rlist field. Its order matters: RecAdapter maps grid
        // position 0 to 3 to fixed screens, so reordering these drawables changes what each image
        // opens.
        ArrayList<Integer> rlist=new ArrayList<>();
        rlist.add(R.drawable.rewieitem);
        rlist.add(R.drawable.qrlogin);
        rlist.add(R.drawable.pendingbills);
        rlist.add(R.drawable.todayspecial);
        adapter=new RecAdapter(rlist);
        // Two columns with four items gives a grid of two rows.
        reclist.setLayoutManager(new GridLayoutManager(this,2));
        reclist.setAdapter(adapter);
    }

    //dashboard option grid
    public class RecAdapter extends RecyclerView.Adapter<RecAdapter.MyViewHolder> {
        /**
         * Drawable resource ids, one per cell. The list passed in is stored as given, not copied.
         */
        private List<Integer> recList;

        /**
         * ShowOprionView passes an ArrayList, so Java picks this more specific overload; both
         * constructors store the same reference.
         */
        public RecAdapter(ArrayList<Integer> rlist) {
            this.recList = rlist;
        }

        public RecAdapter(List<Integer> rlist) {
            this.recList = rlist;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view is inflated against the parent for its layout params, but not attached,
            // because RecyclerView attaches it itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contentrow, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder( final MyViewHolder holder, int position) {
            // The boxed id is unboxed into setImageResource; a null entry would throw here.
            Integer imageId = recList.get(position);
            holder.rImage.setImageResource(imageId);
            // The listener is replaced on every bind, so a recycled holder always acts for its
            // current position.
            holder.rImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position captured at bind time: 0 opens FetchItem, 1 opens QRScanActivity, 2
                    // calls pendingBill, 3 calls todaysSpecial; any other position does nothing.
                    final int  pos=position;
                    if(pos==0)
                    {
                        Intent intent=new Intent(MainView.this, FetchItem.class);
                        startActivity(intent);
                    }
                    else if (pos==1){
                        Intent intent=new Intent(MainView.this, QRScanActivity.class);
                        startActivity(intent);
                    }
                    else if(pos==2)
                    {
                        pendingBill();
                    }
                    else if (pos==3){
                        todaysSpecial();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // One cell per drawable id, so four in the dashboard grid.
            return recList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView rImage;
            public MyViewHolder(View view) {
                super(view);
                // The image view is looked up once per holder and reused on every rebind.
                rImage = view.findViewById(R.id.rimage);
            }
        }
    }

    /**
     * Unlike the other navigation helpers, this one also finishes the dashboard, so Back from
     * pending bills does not come back here.
     */
    private void pendingBill() {
        Intent intent=new Intent(this, PendingBillsActivity.class);
        startActivity(intent);
        finish();
    }

    private void todaysSpecial() {
        Intent intent=new Intent(this, TodaysSpecialAllStor.class);
        startActivity(intent);
    }

    /**
     * Shows a short toast with the given text.
     */
    private void showToastNew(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a PowerMenu of nine labelled items in white text on the primary color, animating from
     * the top-left corner. Building does not display it. The result is kept in powerMenu so the
     * click listener below can dismiss it.
     */
    private void ShowPowerMenu(View view)
    {
        powerMenu = new PowerMenu.Builder(MainView.this)
                .addItem(new PowerMenuItem("HOW TO USE .", false)) // add an item.
                .addItem(new PowerMenuItem("FAQS .", false))
                .addItem(new PowerMenuItem("SUPPORT .",false))
                .addItem(new PowerMenuItem("TERMS OF USE .",false))
                .addItem(new PowerMenuItem("PRIVACY POLICY .",false))
                .addItem(new PowerMenuItem("ABOUT US .",false))
                .addItem(new PowerMenuItem("REFUND AND CANCELLATION POLICY .",false))
                .addItem(new PowerMenuItem("DISCLAIMER .",false))
                .addItem(new PowerMenuItem("LOGOUT .",false))
                .setAnimation(MenuAnimation.SHOWUP_TOP_LEFT) // Animation start point (TOP | LEFT).
                .setMenuRadius(10f) // sets the corner radius.
                .setMenuShadow(10f) // sets the shadow.
                .setTextColor(Color.WHITE)
                .setSelectedTextColor(Color.WHITE)
                .setMenuColor(getResources().getColor(R.color.colorPrimary))
                .setSelectedMenuColor(getResources().getColor(R.color.colorPrimary))
                .setOnMenuItemClickListener(onMenuItemClickListener)
                .build();
    }

    /**
     * Maps the clicked position to a screen, dismissing the menu before navigating. Positions 1 to
     * 8 open information screens and 9 logs out the same way as the popup. Any other position does
     * nothing.
     */
    private OnMenuItemClickListener<PowerMenuItem> onMenuItemClickListener = new OnMenuItemClickListener<PowerMenuItem>() {
        @Override
        public void onItemClick(int position, PowerMenuItem item) {
            if(position==1)
            {
                powerMenu.dismiss();
                Intent intent=new Intent(MainView.this,HowtoUse.class);
               startActivity(intent);
            }
            else if (position==2)
            {
                powerMenu.dismiss();
                Intent intent=new Intent(MainView.this,FAQ.class);
                startActivity(intent);
            }
            else if (position==3)
            {
                powerMenu.dismiss();
                Intent intent=new Intent(MainView.this,Support.class);
                startActivity(intent);
            }
            else if (position==4)
            {
                powerMenu.dismiss();
                Intent intent=new Intent(MainView.this,TermsOfUse.class);
                startActivity(intent);
            }
            else if (position==5)
            {
                powerMenu.dismiss();
                Intent intent=new Intent(MainView.this,PrivacyPolicy.class);
                startActivity(intent);
            }
            else if (position==6)
            {
                powerMenu.dismiss();
                Intent intent=new Intent(MainView.this,AboutUs.class);
                startActivity(intent);
            }
            else if (position==7)
            {
                powerMenu.dismiss();
                Intent intent=new Intent(MainView.this,RefunPolicy.class);
                startActivity(intent);
            }
            else if (position==8)
            {
                powerMenu.dismiss();
                Intent intent=new Intent(MainView.this,Disclaimer.class);
                startActivity(intent);
            }
            else if(position==9)
            {
                powerMenu.dismiss();
                SharedPreferences. Editor pres= PreferenceManager.getDefaultSharedPreferences(MainView.this).edit();
                pres.putString("cid","nothing")
                        .apply();
                Intent intent=new Intent(MainView.this, LoginView.class);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * Posts the stored "cid" to the favourites endpoint and, on a reply, collects image URLs and
     * rebuilds the slider and its dots.
     */
    private void getRecommdationView() {
        recImageList=new ArrayList<>();
        // Falls back to "nothing" when no id is stored, the same value that logout writes.
        cid = PreferenceManager.getDefaultSharedPreferences(this).getString("cid","nothing");
        RecommendationJsonObject recommendationJsonObject=new RecommendationJsonObject();
        recommendationJsonObject.setCustID(cid);
        try {
            // A new Volley queue is created on every call rather than shared.
            RequestQueue queue= Volley.newRequestQueue(this);
            // The request body is parsed from the helper's toString text; if that text is not
            // valid JSON, the catch at the end logs it and no request is sent.
            JSONObject jsonObject=new JSONObject(recommendationJsonObject.toString());
            System.out.println("json object : " + jsonObject.toString());
            JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, "https://api.example/MobileAPI/Getproducts/user_favourite", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    System.out.println("onResponse page profile: "+response.toString());
                    // The success branch is taken whenever the text "true" appears anywhere in the
                    // serialized reply, not only in a particular field.
                    if (response.toString().contains("true"))
                    {
                        try {
                            // Reads the "response" array and each element's "productImage". A
                            // missing key throws JSONException, which is caught below, keeping
                            // only the URLs already added.
                            JSONArray jsonArray= response.getJSONArray("response");
                            for (int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject object1= jsonArray.getJSONObject(i);
                                String imgurl= object1.getString("productImage");
                                recImageList.add(imgurl);
                            }
                            if (recImageList.size()>0)
                            {
                                // The adapter counts pages from myImageList, so dotscount and the
                                // dots array follow that array's length, not recImageList's size.
                                viewPagerAdapter = new ViewPagerAdapter(MainView.this);
                                viewPager.setAdapter(viewPagerAdapter);
                                dotscount = viewPagerAdapter.getCount();
                                dots = new ImageView[dotscount];
                                for(int i = 0; i < dotscount; i++){
                                    dots[i] = new ImageView(MainView.this);
                                    dots[i].setImageDrawable(ContextCompat.getDrawable(MainView.this,R.drawable.non_active_dot));
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    params.setMargins(8, 0, 8, 0);
                                    // New dots are added to sliderDotspanel alongside any dots
                                    // already there.
                                    sliderDotspanel.addView(dots[i], params);
                                }
                                // Highlights the first dot, matching the pager's initial page 0.
                                dots[0].setImageDrawable(ContextCompat.getDrawable(MainView.this,R.drawable.active_dot));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        try {
                            // getString throws when "message" is absent, which skips the fallback
                            // and goes to the catch.
                            String message=response.getString("message");
                            if (message !=null)
                            {
                                // The fallback adds one fixed image URL, so the size check below
                                // always passes in this branch.
                                recImageList.add("http://images.example//var/www/shop/assets/images/Milk.jpg");


                                if (recImageList.size()>0)
                                {
                                    viewPagerAdapter = new ViewPagerAdapter(MainView.this);
                                    viewPager.setAdapter(viewPagerAdapter);
                                    dotscount = viewPagerAdapter.getCount();
                                    dots = new ImageView[dotscount];
                                    for(int i = 0; i < dotscount; i++){
                                        dots[i] = new ImageView(MainView.this);
                                        dots[i].setImageDrawable(ContextCompat.getDrawable(MainView.this,R.drawable.non_active_dot));
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        params.setMargins(8, 0, 8, 0);
                                        sliderDotspanel.addView(dots[i], params);
                                    }
                                    dots[0].setImageDrawable(ContextCompat.getDrawable(MainView.this,R.drawable.active_dot));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any network or HTTP error gives only this toast; the slider keeps its
                    // current pages.
                    Toast.makeText(MainView.this, "Please check your internet connection & try again", Toast.LENGTH_LONG).show();
                }
            });
            queue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Wraps the text in a SpannableString whose center-alignment span covers the whole string,
     * from 0 to its length, with no span flags.
     */
    private SpannableString getCenterText(String txt) {
        SpannableString spannableString = new SpannableString(txt);
        spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, spannableString.length(), 0);
        return spannableString;
    }

    /**
     * Sets up the slider from myImageList and creates one dot per page inside sliderDotspanel.
     */
    private void showImageDashBoard() {
        viewPagerAdapter = new ViewPagerAdapter(this);
        viewPager.setAdapter(viewPagerAdapter);

        // With the three drawables in myImageList, this makes three pages and three dots.
        dotscount = viewPagerAdapter.getCount();
        dots = new ImageView[dotscount];


        for(int i = 0; i < dotscount; i++){

            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(this,R.drawable.non_active_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels: 8 left, 0 top, 8 right, 0 bottom.
            params.setMargins(8, 0, 8, 0);

            sliderDotspanel.addView(dots[i], params);

        }

        // Indexing dots[0] needs at least one page, which myImageList provides.
        dots[0].setImageDrawable(ContextCompat.getDrawable(this,R.drawable.active_dot));
    }

    public class ViewPagerAdapter extends PagerAdapter {
        /**
         * Fetched again from the context on every instantiateItem call.
         */
        private LayoutInflater layoutInflater;
        private Context context;

        public ViewPagerAdapter(Context context) {
            this.context = context;
        }
        @Override
        public int getCount() {
            // Page count comes from the drawable array.
            return myImageList.length;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the inflated views themselves, so identity comparison matches a page to
            // its key.
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, then added to the pager by hand below.
            View view = layoutInflater.inflate(R.layout.viewlay, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            // Both Glide caches are bypassed, so each new page reloads its drawable, with
            // defaultimg shown until it loads.
            Glide.with(MainView.this).load(myImageList[position]).
                    diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.defaultimg).into(imageView);
            ViewPager vp = (ViewPager) container;
            // Adds the page at child index 0 and returns the view as the page key used by
            // isViewFromObject and destroyItem.
            vp.addView(view, 0);
            return view;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned as this page's key.
            ViewPager vp = (ViewPager) container;
            View view = (View) object;
            vp.removeView(view);
        }

    }
}
