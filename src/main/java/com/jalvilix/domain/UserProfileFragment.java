/*
 * Dashboard tab (profile icon): the customer's name, email and phone read from the shop server
 * (layout userprofile, as UserInfoView), and a button that opens UpdateProfileView.
 */
package com.jalvilix.domain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jalvilix.activity.UpdateProfileView;
import com.jalvilix.activity.WebPageView;
import com.jalvilix.utils.Utils;
import com.selvenex.userapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileFragment extends Fragment {
    TextView firstnme, emailtext, mobilenumber;
    View progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.userprofile, container, false);
        progress = view.findViewById(R.id.progress);
        firstnme = view.findViewById(R.id.firstnme);
        emailtext = view.findViewById(R.id.emailtext);
        mobilenumber = view.findViewById(R.id.mobilenumber);
        view.findViewById(R.id.updateprofile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UpdateProfileView.class));
            }
        });
        getUserProfileInfo();
        return view;
    }

    private void getUserProfileInfo() {
        UserProfileinfoJsonObject profile = new UserProfileinfoJsonObject();
        profile.setCustID(WebPageView.storedCid(getContext()));
        try {
            JSONObject body = Utils.addDefaultValues(getContext(), new JSONObject(profile.toString()));
            progress.setVisibility(View.VISIBLE);
            Volley.newRequestQueue(getContext()).add(new JsonObjectRequest(Request.Method.POST, ApiUtils.BASE_URL_USER_PROFILE, body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progress.setVisibility(View.INVISIBLE);
                            if (response.toString().contains("true")) {
                                firstnme.setText(response.optString("firstname") + " " + response.optString("lastname"));
                                emailtext.setText(response.optString("email"));
                                mobilenumber.setText(response.optString("phone"));
                            } else if (getContext() != null) {
                                Toast.makeText(getContext(), "getting error", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progress.setVisibility(View.INVISIBLE);
                            if (getContext() != null) {
                                Toast.makeText(getContext(), "Please check your internet connection & try again", Toast.LENGTH_LONG).show();
                            }
                        }
                    }));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
