package com.jalvilix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvenex.userapp.R;

public abstract class WebPageFragment extends Fragment {

    protected abstract String pageUrl();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.purcahsehistory, container, false);
        view.findViewById(R.id.appbar).setVisibility(View.GONE);
        WebPageView.showPage(view, pageUrl());
        return view;
    }
}
