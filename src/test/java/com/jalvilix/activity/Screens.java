package com.jalvilix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static velverix.NewProcess.await;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Drives the app's screens under Robolectric against the stand-in servers (stubs/server). */
final class Screens {
    private Screens() {
    }

    /** A confirmed customer, stored as the logged-in one (as LoginView stores it). */
    static String logIn(String email, int credits) throws Exception {
        String cid = server.ShopServer.addCustomer(email, "pass1234", "9" + (100000000 + Math.abs(email.hashCode()) % 899999999), credits);
        prefs().edit().putString("cid", cid).putString("email", email).commit();
        return cid;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Opens the screen that an Intent names, with its extras. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen this one starts, checked to be of the given class. */
    static Intent next(Activity from, Class<?> expected) throws Exception {
        await("next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the action and returns the text of the first toast it leads to. */
    static String toast(Runnable action) throws Exception {
        ShadowToast.reset();
        action.run();
        await("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
