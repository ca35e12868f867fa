package com.jalvilix.domain;

import static org.junit.Assert.assertEquals;

import android.content.Intent;


import com.selvenex.userapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {

    @Test
    public void loginRefusesAnEmptyEmail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginView.class);
        LoginView activity = Robolectric.buildActivity(LoginView.class, intent).setup().get();

        activity.findViewById(R.id.login).performClick();

        assertEquals("please enter your email first", ShadowToast.getTextOfLatestToast());
    }
}
