package com.jalvilix.activity;

import com.jalvilix.domain.ApiUtils;

public class HealthBlogFragment extends WebPageFragment {

    @Override
    protected String pageUrl() {
        return ApiUtils.HEALTH_BLOG_FRAGMENT;
    }
}
