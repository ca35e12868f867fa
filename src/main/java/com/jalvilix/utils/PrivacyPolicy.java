/*
 * The shop's privacy policy.
 */
package com.jalvilix.utils;

import com.jalvilix.activity.WebPageView;
import com.jalvilix.domain.ApiUtils;

public class PrivacyPolicy extends WebPageView {

    @Override
    protected String pageUrl() {
        return ApiUtils.PRIVACY_POLICY;
    }
}
