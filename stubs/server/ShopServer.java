/*
 * Stand-in for the shop server (admin.shop.example, admin.example, admin.store.example, api.example,
 * paytm.shop.example, images.example), which can't be had here. It routes by path only. Customers, their profiles and OTPs,
 * and the shop's data (stores and products, each customer's bills, bought items, credits and transactions)
 * are read from stubs/shop-data.json once and then kept in memory; tests add to them through addCustomer,
 * addBill and addItem, and read them through customer and otp. Every answer is computed from that data and
 * the request. The app tests a reply with contains("true"), so a success carries "status":true and a
 * failure is HTTP 200 with a message and no "true" in it. Request values arrive as numbers or strings and
 * are compared as strings; unknown keys are ignored. pgRedirect.php stands for the payment service, a
 * billing service: its page answers unpaid.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class ShopServer {
    private static JSONObject data;
    /** phone -> the last OTP sent to it */
    private static final Map<String, String> otps = new HashMap<>();
    /** cid -> profile change waiting for the new phone's OTP */
    private static final Map<String, JSONObject> pendingUpdates = new HashMap<>();
    private static final Random random = new Random();

    private ShopServer() {
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        String reply;
        synchronized (ShopServer.class) {
            try {
                if ("GET".equals(ex.getRequestMethod())) {
                    byte[] image = image(path);
                    if (image != null) {
                        StubServers.reply(ex, 200, "image/png", image);
                        return;
                    }
                    Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                    reply = page(path, q);
                    if (reply != null) {
                        StubServers.reply(ex, 200, "text/html", reply);
                        return;
                    }
                    StubServers.reply(ex, 404, "text/html", "<html><body>Page not found</body></html>");
                    return;
                }
                String text = StubServers.body(ex);
                JSONObject in = new JSONObject(text.trim().isEmpty() ? "{}" : text);
                JSONObject out = call(path, in);
                if (out == null) {
                    StubServers.reply(ex, 404, "application/json", "{\"message\":\"unknown path\"}");
                    return;
                }
                reply = out.toString();
            } catch (JSONException e) {
                reply = "{\"status\":false,\"message\":\"Bad request\"}";
            }
        }
        StubServers.reply(ex, 200, "application/json", reply);
    }

    private static JSONObject call(String path, JSONObject in) throws JSONException {
        switch (path) {
            case "/Versioninfo": return version(in);
            case "/MobileAPI/UserLogin": return login(in);
            case "/MobileAPI/ForgetPin/forget_password": return forgetPassword(in);
            case "/MobileAPI/RegisterUser": return register(in);
            case "/MobileAPI/OtpVerified/sendotp": return sendOtp(in);
            case "/MobileAPI/Updateusermetadata": return confirmPhone(in);
            case "/MobileAPI/UserLogin/FetchProfileDetails": return profile(in);
            case "/MobileAPI/UserLogin/update_customer_profile": return updateProfile(in);
            case "/MobileAPI/OtpVerified/update_userdata": return updateUserdata(in);
            case "/MobileAPI/Getproducts/pendingBill": return pendingBills(in);
            case "/MobileAPI/Checkout": return checkout(in);
            case "/MobileAPI/UserLogin/Review_ItemsList": return reviewItems(in);
            case "/MobileAPI/Getproducts/fetch_products_ByStoreId": return products(in);
            case "/MobileAPI/UserLogin/render_qr": return qrLogin(in);
            default: return null;
        }
    }

    // ---- the data and the test API ----

    static synchronized JSONObject data() {
        if (data == null) {
            try {
                String dir = System.getProperty("stubs.dir", "stubs");
                data = new JSONObject(new String(Files.readAllBytes(Paths.get(dir, "shop-data.json")), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("stubs/shop-data.json", e);
            }
        }
        return data;
    }

    /** Adds a confirmed customer with these credits (INR) and returns the customer id. */
    public static synchronized String addCustomer(String email, String password, String phone, int credits) throws JSONException {
        JSONObject c = newCustomer("Test", "Customer", email, password, phone);
        c.put("verified", true).put("credits", credits);
        return c.getString("cid");
    }

    /** Adds an unpaid bill of this total (INR) to the customer. */
    public static synchronized void addBill(String cid, String invoiceno, int total) throws JSONException {
        customer(cid).getJSONArray("bills").put(new JSONObject().put("invoiceno", invoiceno).put("total", total).put("paid", false));
    }

    /** Adds a bought item, not yet reviewed, to the customer. */
    public static synchronized void addItem(String cid, String product) throws JSONException {
        customer(cid).getJSONArray("items").put(new JSONObject().put("product", product).put("rating", "0").put("favourite", "0"));
    }

    /** The customer's record (profile, credits, bills, items, transactions), or null. */
    public static synchronized JSONObject customer(String cid) {
        return data().optJSONObject("customers").optJSONObject(cid);
    }

    /** The last OTP sent to this phone and not yet used, or null (a phone's owner would read it in an SMS). */
    public static synchronized String otp(String phone) {
        return otps.get(phone);
    }

    private static JSONObject newCustomer(String first, String last, String email, String password, String phone) throws JSONException {
        String u = UUID.randomUUID().toString().toUpperCase();
        String cid = u.substring(0, 23) + u.substring(24, 28);
        JSONObject c = new JSONObject().put("cid", cid).put("firstname", first).put("lastname", last).put("email", email)
                .put("password", password).put("phone", phone).put("verified", false).put("credits", 0)
                .put("bills", new JSONArray()).put("items", new JSONArray()).put("transactions", new JSONArray());
        data().getJSONObject("customers").put(cid, c);
        return c;
    }

    /** The customer whose email or phone (key) is this value, case ignored, or null. */
    private static JSONObject find(String key, String value) {
        JSONObject all = data().optJSONObject("customers");
        for (java.util.Iterator<String> it = all.keys(); it.hasNext(); ) {
            JSONObject c = all.optJSONObject(it.next());
            if (c.optString(key).equalsIgnoreCase(value)) {
                return c;
            }
        }
        return null;
    }

    /** A request value as text, whether it came as a string or a number; "" when absent. */
    private static String str(JSONObject in, String key) {
        return in.isNull(key) ? "" : String.valueOf(in.opt(key)).trim();
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("status", true).put("message", message);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", false).put("message", message);
    }

    private static String newOtp(String phone) {
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(phone, otp);
        return otp;
    }

    // ---- account calls ----

    private static JSONObject version(JSONObject in) throws JSONException {
        int latest = data().getInt("latestVersionCode");
        int have;
        try {
            have = (int) Double.parseDouble(str(in, "appVersionNumber"));
        } catch (NumberFormatException e) {
            have = 0;
        }
        return have < latest
                ? new JSONObject().put("update", true).put("message", "Please update the app to version " + latest)
                : new JSONObject().put("update", false).put("message", "Latest version");
    }

    private static JSONObject login(JSONObject in) throws JSONException {
        JSONObject c = find("email", str(in, "email"));
        if (c == null || !c.optString("password").equals(str(in, "password"))) {
            return fail("Invalid email or password");
        }
        if (!c.optBoolean("verified")) {
            return fail("Please confirm your phone number first");
        }
        return ok("Login successful").put("cid", c.getString("cid")).put("phone", c.getString("phone"));
    }

    private static JSONObject forgetPassword(JSONObject in) throws JSONException {
        return find("email", str(in, "email")) != null ? ok("Password sent to your email") : fail("Email not found");
    }

    private static JSONObject register(JSONObject in) throws JSONException {
        String email = str(in, "email"), phone = str(in, "phone"), password = str(in, "password");
        if (email.isEmpty() || phone.isEmpty() || password.isEmpty()) {
            return fail("Email, phone and password are required");
        }
        JSONObject c = find("email", email);
        if (c != null && c.optBoolean("verified")) {
            return fail("User is already registered. Please login to continue");
        }
        if (c == null) {
            c = newCustomer(str(in, "firstname"), str(in, "lastname"), email, password, phone);
        } else {
            c.put("firstname", str(in, "firstname")).put("lastname", str(in, "lastname")).put("password", password).put("phone", phone);
        }
        return ok("OTP sent").put("otp", newOtp(phone));
    }

    private static JSONObject sendOtp(JSONObject in) throws JSONException {
        String phone = str(in, "mobileNumber");
        return phone.isEmpty() ? fail("Mobile number required") : ok("OTP sent to " + phone).put("otp", newOtp(phone));
    }

    /** After registration: the phone that an OTP went to is confirmed, and its customer may log in. */
    private static JSONObject confirmPhone(JSONObject in) throws JSONException {
        String phone = str(in, "phone");
        JSONObject c = find("phone", phone);
        if (c == null || otps.remove(phone) == null) {
            return fail("No OTP was sent to this number");
        }
        c.put("verified", true);
        return ok("Phone number confirmed");
    }

    private static JSONObject profile(JSONObject in) throws JSONException {
        JSONObject c = customer(str(in, "customer_id"));
        if (c == null) {
            return fail("Customer not found");
        }
        return ok("Profile").put("firstname", c.getString("firstname")).put("lastname", c.getString("lastname"))
                .put("email", c.getString("email")).put("phone", c.getString("phone"));
    }

    /** A new phone is confirmed by OTP first (update_userdata applies the change); otherwise the change applies now. */
    private static JSONObject updateProfile(JSONObject in) throws JSONException {
        String cid = str(in, "customer_id");
        JSONObject c = customer(cid);
        if (c == null) {
            return fail("Customer not found");
        }
        JSONObject other = find("email", str(in, "email"));
        if (other != null && other != c) {
            return fail("This email belongs to another customer");
        }
        String phone = str(in, "phone");
        if (!phone.equals(c.getString("phone"))) {
            pendingUpdates.put(cid, in);
            return ok("OTP sent Successfully").put("otp", newOtp(phone));
        }
        applyProfile(c, in);
        return ok("Profile updated");
    }

    private static JSONObject updateUserdata(JSONObject in) throws JSONException {
        String cid = str(in, "customer_id");
        JSONObject c = customer(cid);
        JSONObject asked = pendingUpdates.get(cid);
        String phone = str(in, "phone");
        if (c == null || asked == null || !phone.equals(str(asked, "phone")) || otps.remove(phone) == null) {
            return fail("No OTP was sent for this change");
        }
        pendingUpdates.remove(cid);
        applyProfile(c, in);
        return ok("Profile updated");
    }

    private static void applyProfile(JSONObject c, JSONObject in) throws JSONException {
        for (String k : new String[]{"firstname", "lastname", "email", "phone", "password"}) {
            if (!str(in, k).isEmpty()) {
                c.put(k, str(in, k));
            }
        }
    }

    // ---- shop calls ----

    private static JSONObject pendingBills(JSONObject in) throws JSONException {
        JSONObject c = customer(str(in, "custID"));
        if (c == null) {
            return fail("Customer not found");
        }
        JSONArray open = new JSONArray();
        JSONArray bills = c.getJSONArray("bills");
        for (int i = 0; i < bills.length(); i++) {
            JSONObject b = bills.getJSONObject(i);
            if (!b.optBoolean("paid")) {
                open.put(new JSONObject().put("invoiceno", b.getString("invoiceno")).put("total", b.getString("total")));
            }
        }
        if (open.length() == 0) {
            return new JSONObject().put("status", true).put("paytm", false).put("message", "You have no pending bills.");
        }
        return ok(open.length() == 1 ? "You have a pending bill" : "You have " + open.length() + " pending bills")
                .put("pendingBills", open);
    }

    /** The customer's credits pay first; a bill they cover is paid, else an order is opened for the rest. */
    private static JSONObject checkout(JSONObject in) throws JSONException {
        JSONObject c = customer(str(in, "custID"));
        if (c == null) {
            return fail("Customer not found");
        }
        JSONObject bill = null;
        JSONArray bills = c.getJSONArray("bills");
        for (int i = 0; i < bills.length(); i++) {
            if (bills.getJSONObject(i).getString("invoiceno").equals(str(in, "invoiceno"))) {
                bill = bills.getJSONObject(i);
            }
        }
        if (bill == null) {
            return fail("No bill with this number");
        }
        if (bill.optBoolean("paid")) {  // a repeated checkout (Volley retries) finds nothing left to pay
            return new JSONObject().put("status", true).put("paytm", false).put("message", "This bill is already paid");
        }
        int total = bill.getInt("total"), credits = c.getInt("credits");
        if (credits >= total) {
            c.put("credits", credits - total);
            bill.put("paid", true);
            c.getJSONArray("transactions").put(new JSONObject().put("invoiceno", bill.getString("invoiceno"))
                    .put("date", LocalDate.now().toString()).put("total", total).put("credits", total).put("online", 0));
            return new JSONObject().put("status", true).put("paytm", false).put("message", "Paid with credits");
        }
        JSONObject orders = data().getJSONObject("orders");
        String orderid = bill.optString("orderid");
        if (orderid.isEmpty()) {      // one open order per bill, so a repeated checkout finds the same one
            orderid = String.valueOf(data().getInt("nextOrderId"));
            data().put("nextOrderId", Integer.parseInt(orderid) + 1);
            bill.put("orderid", orderid);
        }
        orders.put(orderid, new JSONObject().put("cid", c.getString("cid")).put("invoiceno", bill.getString("invoiceno"))
                .put("credits", credits).put("amount", total - credits).put("paid", false));
        return new JSONObject().put("status", true).put("paytm", true)
                .put("message", "Credits " + credits + " INR applied. Pay the remaining " + (total - credits) + " INR online.")
                .put("credits", String.valueOf(credits)).put("paytmAmount", String.valueOf(total - credits)).put("orderid", orderid);
    }

    private static JSONObject reviewItems(JSONObject in) throws JSONException {
        JSONObject c = customer(str(in, "customer_id"));
        if (c == null) {
            return fail("Customer not found");
        }
        JSONArray items = c.getJSONArray("items");
        String op = str(in, "operation");
        if (op.equals("fetch")) {
            if (items.length() == 0) {
                return fail("No items to review");
            }
            return ok("Items to review").put("items", items);
        }
        if (op.equals("update")) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.getString("product").equals(str(in, "product"))) {
                    item.put("rating", str(in, "rating")).put("favourite", str(in, "favourite"));
                    return ok("Thank you for rating " + item.getString("product"));
                }
            }
            return fail("You have not bought this item");
        }
        return fail("Unknown operation");
    }

    private static JSONObject products(JSONObject in) throws JSONException {
        JSONArray stores = data().getJSONArray("stores");
        String id = str(in, "storeid");
        JSONArray list = new JSONArray();
        for (int i = 0; i < stores.length(); i++) {
            JSONObject s = stores.getJSONObject(i);
            if (id.equals("all")) {
                list.put(new JSONObject().put("StoreName", s.getString("StoreName")).put("storeId", s.getString("storeId")));
            } else if (s.getString("storeId").equals(id)) {
                if (s.getJSONArray("products").length() == 0) {
                    return fail("No specials today");
                }
                return ok("Today's specials").put("response", s.getJSONArray("products"));
            }
        }
        return id.equals("all") && list.length() > 0 ? ok("Stores").put("response", list) : fail("Store not found");
    }

    /** A terminal's QR code and the customer: the customer is logged in at that terminal. */
    private static JSONObject qrLogin(JSONObject in) throws JSONException {
        JSONObject c = customer(str(in, "customer_id"));
        if (c == null) {
            return fail("Customer not found");
        }
        JSONArray stores = data().getJSONArray("stores");
        for (int i = 0; i < stores.length(); i++) {
            JSONArray terminals = stores.getJSONObject(i).getJSONArray("terminals");
            for (int j = 0; j < terminals.length(); j++) {
                if (terminals.getString(j).equals(str(in, "qr"))) {
                    return ok("Logged in at " + stores.getJSONObject(i).getString("StoreName") + " terminal " + terminals.getString(j));
                }
            }
        }
        return fail("Invalid QR code");
    }

    // ---- pages ----

    /** A plain image (one solid square, its colour from the product's name) for a product's image address, or null. */
    private static byte[] image(String path) throws JSONException, IOException {
        JSONArray stores = data().getJSONArray("stores");
        for (int i = 0; i < stores.length(); i++) {
            JSONArray products = stores.getJSONObject(i).getJSONArray("products");
            for (int j = 0; j < products.length(); j++) {
                JSONObject p = products.getJSONObject(j);
                if (path.equals(URI.create(p.getString("productImage")).getPath())) {
                    BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = img.createGraphics();
                    g.setColor(Color.getHSBColor((p.getString("productName").hashCode() & 0xff) / 255f, 0.6f, 0.8f));
                    g.fillRect(0, 0, 64, 64);
                    g.dispose();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ImageIO.write(img, "png", out);
                    return out.toByteArray();
                }
            }
        }
        return null;
    }

    private static String page(String path, Map<String, String> q) throws JSONException {
        JSONObject pages = data().getJSONObject("pages");
        if (pages.has(path)) {
            JSONObject p = pages.getJSONObject(path);
            return html(p.getString("title"), "<p>" + esc(p.getString("text")) + "</p>");
        }
        if (path.equals("/HealthBlog")) {
            StringBuilder b = new StringBuilder();
            JSONArray posts = data().getJSONArray("blog");
            for (int i = 0; i < posts.length(); i++) {
                b.append("<h2>").append(esc(posts.getJSONObject(i).getString("title"))).append("</h2><p>")
                        .append(esc(posts.getJSONObject(i).getString("text"))).append("</p>");
            }
            return html("Health blog", b.toString());
        }
        boolean purchases = path.equals("/MobileAPI/Checkout/FetchTransactionByID");
        if (purchases || path.equals("/Credits")) {
            JSONObject c = customer(String.valueOf(q.get("customer_id")));
            if (c == null) {
                return html(purchases ? "Purchase history" : "SelveNex credits", "<p>Unknown customer</p>");
            }
            StringBuilder b = new StringBuilder();
            if (!purchases) {
                b.append("<p>Credits balance: ").append(c.getInt("credits")).append(" INR</p>");
            }
            b.append("<table><tr><th>Invoice</th><th>Date</th><th>Total</th><th>Credits</th><th>Online</th></tr>");
            JSONArray tx = c.getJSONArray("transactions");
            int shown = 0;
            for (int i = 0; i < tx.length(); i++) {
                JSONObject t = tx.getJSONObject(i);
                if (purchases || t.getInt("credits") > 0) {
                    shown++;
                    b.append("<tr><td>").append(esc(t.getString("invoiceno"))).append("</td><td>").append(esc(t.getString("date")))
                            .append("</td><td>").append(t.getInt("total")).append(" INR</td><td>").append(t.getInt("credits"))
                            .append(" INR</td><td>").append(t.getInt("online")).append(" INR</td></tr>");
                }
            }
            b.append("</table>").append(shown == 0 ? "<p>No transactions yet</p>" : "");
            return html(purchases ? "Purchase history" : "SelveNex credits", b.toString());
        }
        if (path.equals("/pgRedirect.php")) {
            JSONObject order = data().getJSONObject("orders").optJSONObject(String.valueOf(q.get("ORDER_ID")));
            if (order == null || !order.getString("cid").equals(q.get("CUST_ID"))) {
                return html("Payment", "<p>Unknown order</p><p>Status=TXN_FAILURE</p>");
            }
            String body = "<p>Order " + esc(q.get("ORDER_ID")) + ", invoice " + esc(order.getString("invoiceno")) + "</p>"
                    + "<p>Amount due: " + order.getInt("amount") + " INR (credits applied: " + order.getInt("credits") + " INR)</p>"
                    + (String.valueOf(order.getInt("amount")).equals(q.get("TXN_AMOUNT")) ? "" : "<p>The amount does not match the order</p>")
                    + "<p>Payment not received: unpaid</p>";
            return html("Payment", body);
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                try {
                    q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                } catch (IOException | IllegalArgumentException e) {
                    q.put(kv, "");
                }
            }
        }
        return q;
    }
}
