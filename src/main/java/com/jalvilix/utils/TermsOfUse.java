/*
 * The shop's terms of use.
 */
package com.jalvilix.utils;

import com.jalvilix.activity.WebPageView;
import com.jalvilix.domain.ApiUtils;

public class TermsOfUse extends WebPageView {

    @Override
    protected String pageUrl() {
        return ApiUtils.TERMS_OF_USE;
    }
}
