/*
 * Holds four string values that Gson reads from and writes to the JSON keys apptype, invoiceno,
 * custID and total, with Expose marking each for a Gson set to require it. The getters and setters
 * are plain accessors.
 */
package com.jalvilix.apputils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewPayTMJJsonObject {

    @SerializedName("apptype")
    @Expose
    private String apptype;
    @SerializedName("invoiceno")
    @Expose
    private String invoiceno;
    @SerializedName("custID")
    @Expose
    private String custID;
    @SerializedName("total")
    @Expose
    private String total;

    public String getAppType() {
        return apptype;
    }

    public void setAppType(String apptype) {
        this.apptype = apptype;
    }

    public String getInvoiceno() {
        return invoiceno;
    }

    public void setInvoiceno(String invoiceno) {
        this.invoiceno = invoiceno;
    }

    public String getCustID() {
        return custID;
    }

    public void setCustID(String custID) {
        this.custID = custID;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    @Override
    public String toString() {
        // Joins the values by concatenation with no quotes or escaping, so a null field appears as
        // the word null.
        return "{" + "apptype:" + getAppType() + "," + "invoiceno:" + getInvoiceno() + ","
                + "custID:" + getCustID() + "," +  "total:" + getTotal() + "}";
    }

}
