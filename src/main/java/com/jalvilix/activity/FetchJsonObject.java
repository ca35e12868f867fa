/*
 * Body for the review-list fetch, holding the operation name and customer id. Gson reads the
 * annotated keys, while FetchItem builds its request from toString.
 */
package com.jalvilix.activity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FetchJsonObject
{
    @SerializedName("operation")
    @Expose
    private String operation;

    public String getoperation()
    {
        return operation;
    }

    public void setoperation(String operation)
    {
        this.operation = operation;
    }

    @SerializedName("customer_id")
    @Expose
    private String customer_id;

    public String getcustomer_id()
    {
        return customer_id;
    }

    public void setcustomer_id(String customer_id)
    {
        this.customer_id = customer_id;
    }

    /**
     * Builds unquoted text, not Gson output; operation "fetch" with id "nothing" gives
     * {operation:fetch,customer_id:nothing}, and a null field prints as null.
     */
    @Override
    public String toString()
    {
        return
                "{" +
                        "operation:" + getoperation() +
                        ",customer_id:" + getcustomer_id() +
                        "}";
    }
}
