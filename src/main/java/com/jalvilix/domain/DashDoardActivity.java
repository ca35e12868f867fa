/*
 * Shows the main signed-in screen: four swipeable pages in a ViewPager, a TabLayout with one icon
 * per page, and a popup menu opened from the app bar's setting image. onCreate wires the menu
 * first, then fills the pager through setupViewPager, then lets the tab strip copy the pager's
 * pages, and only then sets the icons. That order matters because tabs exist only after
 * setupWithViewPager. The menu opens information screens or signs the user out, and the remaining
 * helpers show a toast or an alert, or restyle icon menu items during inflation.
 */
package com.jalvilix.domain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selvenex.userapp.R;
import com.jalvilix.activity.HealthBlogFragment;
import com.jalvilix.activity.PurcaseHistoryFragment;
import com.jalvilix.utils.AboutUs;
import com.jalvilix.utils.Disclaimer;
import com.jalvilix.utils.FAQ;
import com.jalvilix.utils.HowtoUse;
import com.jalvilix.utils.PrivacyPolicy;
import com.jalvilix.utils.RefunPolicy;
import com.jalvilix.utils.Support;
import com.jalvilix.utils.TermsOfUse;

import java.util.ArrayList;
import java.util.List;

public class DashDoardActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    AppBarLayout barlay;
    PopupMenu popup;
    AppCompatImageView menuimage;

    /**
     * Icon ids by tab position. The order must match the fragment order in setupViewPager, so
     * index 2 pairs with ProfileFragment.
     */
    private int[] tabIcons = {
            R.drawable.oders,
            R.drawable.profile,
            R.drawable.payment,
            R.drawable.healthblog
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);

        barlay = (AppBarLayout) findViewById(R.id.appbar);
        // The setting image is looked up inside the app bar only, so it must sit under R.id.appbar
        // or the listener call below throws a NullPointerException.
        menuimage = (AppCompatImageView) barlay.findViewById(R.id.setting);
        menuimage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A new PopupMenu is built and inflated on every tap and stored in the
                        // popup field, replacing the previous one.
                        popup = new PopupMenu(DashDoardActivity.this, v);
                        popup.getMenuInflater().inflate(R.menu.mainview, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                // Each item starts its screen and returns true to mark the click
                                // as handled, leaving this activity underneath, except for the
                                // sign-out item.
                                switch (item.getItemId())
                                {
                                    case R.id.one:
                                        Intent intenhow = new Intent(DashDoardActivity.this, HowtoUse.class);
                                        startActivity(intenhow);
                                        return true;
                                    case R.id.two:
                                        Intent intenfaq = new Intent(DashDoardActivity.this, FAQ.class);
                                        startActivity(intenfaq);
                                        return true;
                                    case R.id.three:
                                        Intent intencontact = new Intent(DashDoardActivity.this, Support.class);
                                        startActivity(intencontact);
                                        return true;
                                    case R.id.four:
                                        Intent intenterm = new Intent(DashDoardActivity.this, TermsOfUse.class);
                                        startActivity(intenterm);
                                        return true;
                                    case R.id.five:
                                        Intent intenPrivacy = new Intent(DashDoardActivity.this, PrivacyPolicy.class);
                                        startActivity(intenPrivacy);
                                        return true;

                                    case R.id.six:
                                        Intent intenAbout = new Intent(DashDoardActivity.this, AboutUs.class);
                                        startActivity(intenAbout);
                                        return true;

                                    case R.id.seven:
                                        // Signing out overwrites cid with the text nothing rather
                                        // than removing the key; apply saves in the background,
                                        // and finish closes the dashboard so Back from the login
                                        // screen does not return here.
                                        PreferenceManager.getDefaultSharedPreferences(DashDoardActivity.this).edit().putString("cid","nothing").apply();
                                        Intent intenlogin = new Intent(DashDoardActivity.this, LoginView.class);
                                        startActivity(intenlogin);
                                        finish();
                                        return true;
                                    case R.id.nine:
                                        Intent intenref = new Intent(DashDoardActivity.this, RefunPolicy.class);
                                        startActivity(intenref);
                                        return true;
                                    case R.id.ten:
                                        Intent intenDi = new Intent(DashDoardActivity.this, Disclaimer.class);
                                        startActivity(intenDi);
                                        return true;
                                    // Ids with no case are also reported as handled.
                                    default:
                                        return true;
                                }
                            }
                        });

                        //displaying the popup
                        popup.show();
                    }
                });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // ViewPager raises any limit below 1 to 1, so the page on each side of the current one is
        // still created and kept.
        viewPager.setOffscreenPageLimit(0);
        // The adapter must be set before setupWithViewPager so the tab strip can build one tab per
        // page.
        setupViewPager(viewPager);
        tabLayout= (TabLayout) findViewById(R.id.tabs);

        // The TabLayout's first child is taken as the strip holding the tab views; if it is not a
        // LinearLayout, the divider setup is skipped.
        View root = tabLayout.getChildAt(0);
        if (root instanceof LinearLayout) {
            ((LinearLayout) root).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getResources().getColor(R.color.windowBackground));
            // A 2 by 1 pixel drawable sets each divider's width between tabs, and a padding of 30
            // shortens it at both ends.
            drawable.setSize(2, 1);
            ((LinearLayout) root).setDividerPadding(30);
            ((LinearLayout) root).setDividerDrawable(drawable);
        }

        // Builds one tab per adapter page, taking each tab's text from getPageTitle, which is
        // empty for every page here.
        tabLayout.setupWithViewPager(viewPager);

        setupTabIcons();

    }


    /**
     * Assumes exactly four tabs: with fewer, getTabAt returns null and setIcon throws; a fifth tab
     * would get no icon.
     */
    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        tabLayout.getTabAt(3).setIcon(tabIcons[3]);

    }

    private void setupViewPager(ViewPager viewPager) {
        // FragmentPagerAdapter uses the activity's support fragment manager to keep and reattach
        // the page fragments.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The order of addFrag calls sets page positions: 0 purchase history, 1
        // UserProfileFragment, 2 ProfileFragment, 3 health blog.
        adapter.addFrag(new PurcaseHistoryFragment(), "");
        adapter.addFrag(new UserProfileFragment(), "");
        adapter.addFrag(new ProfileFragment(), "");
        adapter.addFrag(new HealthBlogFragment(), "");
        viewPager.setAdapter(adapter);
        // Opens on position 2, the ProfileFragment page, instead of the first tab.
        viewPager.setCurrentItem(2);
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFrag always extends together, so
     * one index names both a page and its title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager; FragmentPagerAdapter asks for it only
            // when the manager holds no fragment for that position yet, and an index past the list
            // throws IndexOutOfBoundsException.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
    private void showToastNew(String mesage) {

        Toast.makeText(DashDoardActivity.this,mesage,Toast.LENGTH_SHORT).show();

    }
    /**
     * Builds an alert with the launcher icon and a single OK button whose handler cancels, which
     * dismisses the dialog.
     */
    private void showDialog(String title, String mesage) {
        AlertDialog alertDialog = new AlertDialog.Builder(
                DashDoardActivity.this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(mesage);
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }
    /**
     * Installs a factory on the activity's LayoutInflater that intercepts only icon menu item
     * views. A LayoutInflater accepts only one factory, so this must run before any other factory
     * is set, or setFactory throws IllegalStateException.
     */
    protected void setMenuBackground(){

        getLayoutInflater().setFactory(new LayoutInflater.Factory(){

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs){

                // The class name is compared ignoring case, and every other view name falls
                // through to return null.
                if ( name.equalsIgnoreCase( "com.android.internal.view.menu.IconMenuItemView" ) ){

                    try{ // Ask our inflater to create the view
                        LayoutInflater f = getLayoutInflater();
                        // The full class name is passed with a null prefix, so createView loads it
                        // as given instead of prepending a package.
                        final View view = f.createView( name, null, attrs );
                /* The background gets refreshed each time a new item is added to the options menu,
                * so the custom background is applied again in a posted runnable */
                        new Handler().post( new Runnable() {
                            public void run () {
                                // sets the background
                                view.setBackgroundResource( R.drawable.toolbargradient );
                            }
                        } );
                        return view;
                    }
                    catch ( InflateException e ) {}
                    catch ( ClassNotFoundException e ) {}
                }
                // Null tells the inflater that this factory did not create the view, so the
                // inflater builds it the usual way.
                return null;
            }});
    }

}
