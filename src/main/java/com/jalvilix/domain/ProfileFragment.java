/*
 * Dashboard tab (payment icon): the customer's SelveNex credits and payments page.
 */
package com.jalvilix.domain;

import com.jalvilix.activity.WebPageFragment;
import com.jalvilix.activity.WebPageView;

public class ProfileFragment extends WebPageFragment {

    @Override
    protected String pageUrl() {
        return ApiUtils.PAYMENT_SELVENEX + WebPageView.storedCid(getContext());
    }
}
