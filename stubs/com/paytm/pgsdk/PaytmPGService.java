/*
 * Stand-in for the payment service of the PayTM payment SDK, which no registry here serves. It is
 * a billing service that cannot be had, so it never takes a payment: every transaction it is asked
 * to start is answered as failed (STATUS TXN_FAILURE) for the order's id and amount.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

public class PaytmPGService {
    private PaytmOrder order;

    public static PaytmPGService getStagingService() {
        return new PaytmPGService();
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order, Object certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponse,
                                        PaytmPaymentTransactionCallback callback) {
        Map<String, String> params = order.getRequestParamMap();
        Bundle response = new Bundle();
        response.putString("ORDERID", params.get("ORDER_ID"));
        response.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPMSG", "Payment service not available");
        callback.onTransactionResponse(response);
    }
}
