/*
 * Collects the fixed server addresses the app calls or displays, all on one host, and offers one
 * factory method that turns the host's root address into an APIService implementation through
 * RetrofitClient. Most constants are complete endpoint addresses. Several end in customer_id= so
 * that a caller appends the id to form the query.
 */
package com.jalvilix.domain;

public class ApiUtils {

    public static final String BASE_URL_REG = "https://admin.shop.example/MobileAPI/RegisterUser";
    public static final String BASE_URL_LOGIN = "https://admin.shop.example/MobileAPI/UserLogin";
    public static final String BASE_URL_VERSION_INFO = "https://admin.shop.example/Versioninfo";
    public static final String BASE_URL_QR = "https://admin.shop.example/MobileAPI/UserLogin/render_qr";
    private static final String BASE_URL = "https://admin.shop.example/";
    public static final String BASE_URL_UPDATE = "https://admin.shop.example/MobileAPI/UserLogin/update_customer_profile";
    public static final String BASE_URL_FETCHAND_UPDATE = "https://admin.shop.example/MobileAPI/UserLogin/Review_ItemsList";
    public static final String BASE_URL_USER_PROFILE = "https://admin.shop.example/MobileAPI/UserLogin/FetchProfileDetails";
    public static final String BASE_URL_OTP_INFO = "https://admin.shop.example/MobileAPI/OtpVerified/sendotp";
    public static final String BASE_URL_USER_FAV = "https://admin.shop.example/MobileAPI/Getproducts/user_favourite";
    public static final String BASE_URL_TODAYS_SPECIAL = "https://admin.shop.example/MobileAPI/Getproducts/fetch_products_ByStoreId";
    /**
     * Holds the same address as NEW_PAYTM_CHECKOUT, so changing one leaves the other as it is.
     */
    public static final String BASE_URL_PENDING = "https://admin.shop.example/MobileAPI/Checkout";
    public static final String BASE_URL_CUSTOMER_PURCHASE = "https://admin.shop.example/MobileAPI/Checkout/FetchTransactionByID";
    public static final String ABOUT_US = "https://admin.shop.example/Aboutus";
    public static final String FAQA = "https://admin.shop.example/FAQs";
    public static final String TERMS_OF_USE = "https://admin.shop.example/Terms";
    public static final String HOW_TO_USE = "https://admin.shop.example/HowToUse";
    public static final String DISCLAIMER = "https://admin.shop.example/Disclaimer";
    public static final String PRIVACY_POLICY = "https://admin.shop.example/Privacy";
    public static final String REFUND_POLICY = "https://admin.shop.example/Refund";
    public static final String BASE_URL_OTP_VALIDATE = "https://admin.shop.example/MobileAPI/Updateusermetadata";
    public static final String BASE_URL_FORGET = "https://admin.shop.example/MobileAPI/ForgetPin/forget_password";
    public static final String BASE_URL_USER_PAYTM = "https://admin.shop.example/generateChecksum.php";
    /**
     * Ends with an open customer_id query parameter, so appending an id of 42 gives
     * Credits?customer_id=42 on the same host; no encoding is applied to the appended text here.
     */
    public static final String PAYMENT_SELVENEX = "https://admin.shop.example/Credits?customer_id=";
    public static final String NEW_USER_VALIDATE = "https://admin.shop.example/MobileAPI/OtpVerified/update_userdata";
    public static final String sendActualDataUrl = "https://admin.shop.example/MobileAPI/Paytm";
    /**
     * HEALTH_BLOG_FRAGMENT and HEALTH_BLOG_VIEW hold the same address.
     */
    public static final String HEALTH_BLOG_FRAGMENT = "https://admin.shop.example/HealthBlog";
    public static final String HEALTH_BLOG_VIEW = "https://admin.shop.example/HealthBlog";
    public static final String NEW_PAYTM_CHECKOUT = "https://admin.shop.example/MobileAPI/Checkout";
    public static final String NEW_PENDING_BILL = "https://admin.shop.example/MobileAPI/Getproducts/pendingBill";
    /**
     * PURCHASE_VIEW and CUSTOMER_PURCHASE are the same query prefix, and appending a customer id
     * completes the request address.
     */
    public static final String PURCHASE_VIEW = "https://admin.shop.example/MobileAPI/Checkout/FetchTransactionByID?customer_id=";
    /**
     * Unlike the prefixes around it, this constant already carries a customer_id value, so nothing
     * is appended to it.
     */
    public static final String PURCHASE_HISTORY_FRAGMENT = "https://admin.shop.example/MobileAPI/Checkout/FetchTransactionByID?customer_id=F278E365-D9F1-4A04-B999B4E8";
    public static final String CUSTOMER_PURCHASE = "https://admin.shop.example/MobileAPI/Checkout/FetchTransactionByID?customer_id=";

    /**
     * Private so that the class is used only through its static members.
     */
    private ApiUtils() {}

    /**
     * Passes the root address BASE_URL (Retrofit needs a base ending in /) to RetrofitClient.getClient
     * and has the returned Retrofit instance generate an implementation of the APIService interface,
     * so calls made through it resolve against that address.
     */
    public static APIService getAPIService() {
        return RetrofitClient.getClient(BASE_URL).create(APIService.class);
    }

}
