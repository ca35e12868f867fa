/*
 * The shop's frequently asked questions.
 */
package com.jalvilix.utils;

import com.jalvilix.activity.WebPageView;
import com.jalvilix.domain.ApiUtils;

public class FAQ extends WebPageView {

    @Override
    protected String pageUrl() {
        return ApiUtils.FAQA;
    }
}
