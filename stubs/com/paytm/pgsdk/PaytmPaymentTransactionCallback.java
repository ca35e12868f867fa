/*
 * Stand-in for the result callback of the PayTM payment SDK, which no registry here serves: the
 * answers PaytmPGService can give to a payment it was asked to make.
 */
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {
    void onTransactionResponse(Bundle response);

    void clientAuthenticationFailed(String message);

    void someUIErrorOccurred(String message);

    void onErrorLoadingWebPage(int code, String message, String url);

    void onBackPressedCancelTransaction();

    void onTransactionCancel(String message, Bundle response);

    void networkNotAvailable();
}
