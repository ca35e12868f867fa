/*
 * The shop's refund and cancellation policy.
 */
package com.jalvilix.utils;

import com.jalvilix.activity.WebPageView;
import com.jalvilix.domain.ApiUtils;

public class RefunPolicy extends WebPageView {

    @Override
    protected String pageUrl() {
        return ApiUtils.REFUND_POLICY;
    }
}
