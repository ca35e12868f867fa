package com.jalvilix.activity;

import static com.jalvilix.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velverix.NewProcess.await;
import static velverix.NewProcess.field;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.jalvilix.domain.ApiUtils;
import com.jalvilix.domain.DashDoardActivity;
import com.jalvilix.domain.PendingBillsActivity;
import com.jalvilix.domain.QRScanActivity;
import com.jalvilix.utils.AboutUs;
import com.jalvilix.utils.Disclaimer;
import com.jalvilix.utils.FAQ;
import com.jalvilix.utils.HowtoUse;
import com.jalvilix.utils.PrivacyPolicy;
import com.jalvilix.utils.RefunPolicy;
import com.jalvilix.utils.Support;
import com.jalvilix.utils.TermsOfUse;
import com.selvenex.userapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ShopServer;
import server.StubServers;

/** Home, info pages, bills and payment, reviews, specials, QR login, dashboard, choose payment. */
@RunWith(LegacyApacheRunner.class)
public class ShopJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    private static String loadedUrl(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** The Pay button (its id is also the rows' checkbox id). */
    private static View pay(Activity bills) {
        try {
            return (View) field(bills, "pay");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The row view of a RecyclerView once it is laid out. */
    private static View row(Activity a, int listId, int position) throws Exception {
        RecyclerView list = a.findViewById(listId);
        await("list loaded", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void homeTilesGridMenuAndSlider() throws Exception {
        logIn("home@mail.example", 0);
        MainView home = open(MainView.class);
        int[] tiles = {R.id.orders, R.id.payment, R.id.helathblog, R.id.profiles};
        Class<?>[] tileScreens = {PurchaseView.class, PaymentsSelvenex.class, HealthBlogView.class, UpdateProfileView.class};
        for (int i = 0; i < tiles.length; i++) {
            click(home, tiles[i]);
            next(home, tileScreens[i]);
        }
        Class<?>[] gridScreens = {FetchItem.class, QRScanActivity.class, TodaysSpecialAllStor.class, PendingBillsActivity.class};
        int[] positions = {0, 1, 3, 2};
        for (int i = 0; i < positions.length; i++) {
            row(home, R.id.reclict, positions[i]).findViewById(R.id.rimage).performClick();
            next(home, gridScreens[i]);
        }
        int[] items = {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.nine, R.id.ten};
        Class<?>[] pages = {HowtoUse.class, FAQ.class, Support.class, TermsOfUse.class, PrivacyPolicy.class, AboutUs.class, RefunPolicy.class, Disclaimer.class};
        click(home, R.id.setting);
        for (int i = 0; i < items.length; i++) {
            ((PopupMenu) field(home, "popup")).getMenu().performIdentifierAction(items[i], 0);
            next(home, pages[i]);
        }
        assertEquals(3, ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void infoPagesLoadTheirAddresses() throws Exception {
        assertEquals(ApiUtils.ABOUT_US, loadedUrl(open(AboutUs.class)));
        assertEquals("https://admin.shop.example/Support", loadedUrl(open(Support.class)));
        assertNotNull(ApiUtils.getAPIService());
    }

    @Test
    public void billPaidByCreditsThenPurchasesCreditsAndBlogPages() throws Exception {
        String cid = logIn("pages@mail.example", 300);
        ShopServer.addBill(cid, "INV-P1", 120);
        PendingBillsActivity bills = open(PendingBillsActivity.class);
        await("bills loaded", () -> pay(bills).isEnabled());
        assertEquals("INR 120", text(bills.getWindow().getDecorView(), R.id.totalmaount));
        assertEquals("Invoice Number : INV-P1", text(row(bills, R.id.recylelist, 0), R.id.invoice));
        assertEquals("You have no pending bills.", toast(() -> pay(bills).performClick()));
        next(bills, MainView.class);
        assertEquals(180, ShopServer.customer(cid).getInt("credits"));

        assertEquals(ApiUtils.PURCHASE_VIEW + cid, loadedUrl(open(PurchaseView.class)));
        assertEquals(ApiUtils.PAYMENT_SELVENEX + cid, loadedUrl(open(PaymentsSelvenex.class)));
        assertEquals(ApiUtils.HEALTH_BLOG_VIEW, loadedUrl(open(HealthBlogView.class)));
    }

    @Test
    public void creditsShortOpenThePaymentPageForTheRest() throws Exception {
        String cid = logIn("short@mail.example", 100);
        ShopServer.addBill(cid, "INV-R1", 250);
        PendingBillsActivity bills = open(PendingBillsActivity.class);
        await("bills loaded", () -> pay(bills).isEnabled());
        pay(bills).performClick();
        await("payment dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent pay = next(bills, PayTmPay.class);
        assertEquals("150", pay.getStringExtra("amount"));

        String url = loadedUrl(open(pay));
        assertTrue(url, url.startsWith("http://paytm.shop.example/pgRedirect.php?ORDER_ID=" + pay.getStringExtra("orderid") + "&CUST_ID=" + cid));
        assertTrue(url.contains("TXN_AMOUNT=150&EMAIL=short@mail.example"));
        assertFalse(ShopServer.customer(cid).getJSONArray("bills").getJSONObject(0).getBoolean("paid"));
    }

    @Test
    public void noPendingBillsDisablePay() throws Exception {
        logIn("nobills@mail.example", 0);
        PendingBillsActivity[] bills = new PendingBillsActivity[1];
        assertEquals("You have no pending bills.", toast(() -> bills[0] = open(PendingBillsActivity.class)));
        assertFalse(pay(bills[0]).isEnabled());
        assertEquals(View.GONE, bills[0].findViewById(R.id.recylelist).getVisibility());
    }

    @Test
    public void reviewABoughtItem() throws Exception {
        String cid = logIn("review@mail.example", 0);
        ShopServer.addItem(cid, "Milk");
        ShopServer.addItem(cid, "Bread");
        FetchItem items = open(FetchItem.class);
        View milk = row(items, R.id.reclict, 0);
        assertEquals("Milk", text(milk, R.id.prname));
        milk.findViewById(R.id.likedislike).performClick();
        ((RatingBar) row(items, R.id.reclict, 0).findViewById(R.id.rbar)).setRating(4);
        RecyclerView list = items.findViewById(R.id.reclict);   // Milk's row scrolled away, reused for Bread, and back
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 1);
        list.getAdapter().notifyDataSetChanged();
        assertEquals("Thank you for rating Milk", toast(() -> row0(items).findViewById(R.id.ratereview).performClick()));
        assertEquals("1", ShopServer.customer(cid).getJSONArray("items").getJSONObject(0).getString("favourite"));
        assertEquals("4", ShopServer.customer(cid).getJSONArray("items").getJSONObject(0).getString("rating"));
        assertFalse(StubServers.PLAIN.contains("admin.store.example/MobileAPI/UserLogin/Review_ItemsList"));

        logIn("noreview@mail.example", 0);
        assertEquals("No items to review", toast(() -> open(FetchItem.class)));
    }

    private static View row0(Activity a) {
        try {
            return row(a, R.id.reclict, 0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void todaysSpecialsOfAStore() throws Exception {
        TodaysSpecialAllStor stores = open(TodaysSpecialAllStor.class);
        View store = row(stores, R.id.reclict, 1);
        assertEquals("Store Name : Lakeside", text(store, R.id.storename));
        store.findViewById(R.id.mainckick).performClick();
        Intent toStore = next(stores, TodaysSpecial.class);
        assertEquals("S-002", toStore.getStringExtra("sid"));
        View product = row(open(toStore), R.id.reclict, 0);
        assertEquals("Greek Yogurt", text(product, R.id.title));
        assertEquals("150 calories ", text(product, R.id.date));
        assertEquals("60 INR", text(product, R.id.description));
        ImageView image = product.findViewById(R.id.prview);
        await("image loaded", () -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.defaultimg);
        assertFalse(StubServers.PLAIN.contains("admin.shop.example/MobileAPI/Getproducts/fetch_products_ByStoreId"));
    }

    @Test
    public void qrLoginSendsTheScannedCode() throws Exception {
        logIn("qr@mail.example", 0);
        QRScanActivity qr = open(QRScanActivity.class);
        Intent scan = shadowOf(qr).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        String message = toast(() -> shadowOf(qr).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "T-001-A")));
        assertEquals("Logged in at Downtown terminal T-001-A", message);
    }

    @Test
    public void dashboardTabsAndMenu() throws Exception {
        logIn("dash@mail.example", 0);
        DashDoardActivity dash = open(DashDoardActivity.class);
        assertEquals(4, ((TabLayout) dash.findViewById(R.id.tabs)).getTabCount());
        assertEquals(2, ((ViewPager) dash.findViewById(R.id.viewpager)).getCurrentItem());
        click(dash, R.id.setting);
        ((PopupMenu) field(dash, "popup")).getMenu().performIdentifierAction(R.id.six, 0);
        next(dash, AboutUs.class);
    }

    @Test
    public void choosePayment() throws Exception {
        ChoosePayView choose = open(ChoosePayView.class);
        click(choose, R.id.serao);
        assertEquals("SelveNex Credits", toast(() -> click(choose, R.id.paycall)));
        click(choose, R.id.paytm);
        click(choose, R.id.paycall);
        next(choose, PayTmPay.class);
    }
}
