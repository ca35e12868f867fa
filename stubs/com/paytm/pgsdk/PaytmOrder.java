/*
 * Stand-in for the order of the PayTM payment SDK, which no registry here serves: the order's
 * request parameters (ORDER_ID, TXN_AMOUNT, ...), as given.
 */
package com.paytm.pgsdk;

import java.util.Map;

public class PaytmOrder {
    private final Map<String, String> params;

    public PaytmOrder(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getRequestParamMap() {
        return params;
    }
}
