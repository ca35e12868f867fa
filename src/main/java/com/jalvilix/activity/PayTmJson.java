/*
 * Holds the fields of a payment request as strings with plain getters and setters; the Gson
 * annotations map each field to a JSON key of the same name. toString renders the fields as
 * brace-wrapped KEY:value pairs without quotes. PayTmPay feeds that text to org.json's JSONObject,
 * which accepts unquoted keys and values.
 */
package com.jalvilix.activity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PayTmJson {

    @Expose
    @SerializedName("ORDER_ID")
    private String ORDER_ID;
    @Expose
    @SerializedName("CUST_ID")
    private String CUST_ID;
    @Expose
    @SerializedName("TXN_AMOUNT")
    private String TXN_AMOUNT;
    @Expose
    @SerializedName("MSISDN")
    private String MSISDN;
    @Expose
    @SerializedName("EMAIL")
    private String EMAIL;
    @Expose
    @SerializedName("APP_TYPE")
    private String APP_TYPE;
    @Expose
    @SerializedName("STORE_ID")
    private String STORE_ID;
    @Expose
    @SerializedName("PRODUCT")
    private String PRODUCT;
    @Expose
    @SerializedName("SELVENEX_CREDITS")
    private String SELVENEX_CREDITS;

    public String getORDER_ID() {
        return ORDER_ID;
    }

    public void setORDER_ID(String ORDER_ID) {
        this.ORDER_ID = ORDER_ID;
    }

    public String getCUST_ID() {
        return CUST_ID;
    }

    public void setCUST_ID(String CUST_ID) {
        this.CUST_ID = CUST_ID;
    }

    public String getTXN_AMOUNT() {
        return TXN_AMOUNT;
    }

    public void setTXN_AMOUNT(String TXN_AMOUNT) {
        this.TXN_AMOUNT = TXN_AMOUNT;
    }

    public String getMSISDN() {
        return MSISDN;
    }

    public void setMSISDN(String MSISDN) {
        this.MSISDN = MSISDN;
    }

    public String getEMAIL() {
        return EMAIL;
    }

    public void setEMAIL(String EMAIL) {
        this.EMAIL = EMAIL;
    }

    public String getAPP_TYPE() {
        return APP_TYPE;
    }

    public void setAPP_TYPE(String APP_TYPE) {
        this.APP_TYPE = APP_TYPE;
    }

    public String getSTORE_ID() {
        return STORE_ID;
    }

    public void setSTORE_ID(String STORE_ID) {
        this.STORE_ID = STORE_ID;
    }

    public String getPRODUCT() {
        return PRODUCT;
    }

    public void setPRODUCT(String PRODUCT) {
        this.PRODUCT = PRODUCT;
    }

    public String getSELVENEX_CREDITS() {
        return SELVENEX_CREDITS;
    }

    public void setSELVENEX_CREDITS(String SELVENEX_CREDITS) {
        this.SELVENEX_CREDITS = SELVENEX_CREDITS;
    }

    /**
     * Unset fields print as the word null, which JSONObject reads as JSONObject.NULL. Any value
     * containing a comma, colon or brace changes how the text splits into pairs, so values must be
     * free of those characters.
     */
    @Override
    public String toString() {
        return "{" +
                "ORDER_ID:" + getORDER_ID() +
                ",CUST_ID:" + getCUST_ID() +
                ",TXN_AMOUNT:" + getTXN_AMOUNT() +
                ",MSISDN:" + getMSISDN() +
                ",EMAIL:" + getEMAIL() +
                ",APP_TYPE:" + getAPP_TYPE() +
                ",STORE_ID:" + getSTORE_ID() +
                ",PRODUCT:" + getPRODUCT() +
                ",SELVENEX_CREDITS:" + getSELVENEX_CREDITS() +
                "}";
    }
}
