package velverix.analytics.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.SdkBackend;
import velverix.NewProcess;
import velverix.activitysdk.ContextSdk;
import velverix.activitysdk.SdkConfig;
import velverix.context.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenCaptureTest {

    @After
    public void end() throws Exception {
        NewProcess.reset();
    }

    /** Starts the app and the SDK with the backend's video profile at the given quality, and waits for recording to be on. */
    private static Application startRecording(String quality) throws Exception {
        final Application app = NewProcess.start();
        SdkBackend.setProfile(null, new JSONObject().put("video", new JSONObject().put("t", "video").put("s", true).put("q", quality)));
        NewProcess.startSdk(app, new SdkConfig());
        assertTrue(NewProcess.until(() -> PreferenceStore.getBoolean("videoSessionRecordState", app)));
        return app;
    }

    /** The backend turns recording on; the screen, a tap, a double tap and a swipe are recorded, the sensitive view blacked out. */
    @Test
    public void recordsScreensTapsAndSwipesWithSensitiveViewsMasked() throws Exception {
        Application app = startRecording("high");

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        Button pay = new Button(activity);
        pay.setBackgroundColor(Color.RED);
        TextView card = new TextView(activity);
        card.setText("4111 1111 1111 1111");
        card.setBackgroundColor(Color.WHITE);
        root.addView(pay, new LinearLayout.LayoutParams(200, 100));
        root.addView(card, new LinearLayout.LayoutParams(200, 100));
        activity.setContentView(root);
        ContextSdk.markViewAsSensitive(card);
        controller.start().resume().visible().windowFocusChanged(true);

        int[] at = new int[2];
        pay.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        touch(window, t, MotionEvent.ACTION_DOWN, at[0] + 100, at[1] + 50);
        touch(window, t + 50, MotionEvent.ACTION_UP, at[0] + 100, at[1] + 50);
        touch(window, t + 150, MotionEvent.ACTION_DOWN, at[0] + 100, at[1] + 50);
        touch(window, t + 200, MotionEvent.ACTION_UP, at[0] + 100, at[1] + 50);
        touch(window, t + 1000, MotionEvent.ACTION_DOWN, 300, 400);
        touch(window, t + 1100, MotionEvent.ACTION_UP, 40, 400);

        String kinds = kinds(app);
        for (String kind : new String[]{"ScreenResumed", "TouchEvent", "DoubleTapEvent", "ScrollLeftEvent"}) {
            assertTrue(kinds, kinds.contains(kind));
        }
        assertEquals("one double tap, recorded once", 1, kinds.split("DoubleTapEvent", -1).length - 1);
        Bitmap shot = screenshot(app); // "high" quality: half size
        int[] c = new int[2];
        card.getLocationInWindow(c);
        assertTrue("sensitive view masked", dark(shot.getPixel((c[0] + 100) / 2, (c[1] + 50) / 2)));
        assertTrue("other views shown", Color.red(shot.getPixel((at[0] + 100) / 2, (at[1] + 50) / 2)) > 200);
    }

    /**
     * Quality "none" keeps the screen at full size, still masked; the screen's own handling gets each touch and key,
     * also when a second screen runs beside it (split screen) and then goes; moving focus on from a field is recorded.
     */
    @Test
    public void fullQualityScreenKeepsItsOwnTouchesKeysAndFocus() throws Exception {
        Application app = startRecording("none");

        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).create();
        Screen screen = controller.get();
        LinearLayout root = new LinearLayout(screen);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText name = new EditText(screen);
        TextView card = new TextView(screen);
        card.setText("4111 1111 1111 1111");
        card.setBackgroundColor(Color.WHITE);
        Button next = new Button(screen);
        next.setFocusableInTouchMode(true);
        root.addView(name, new LinearLayout.LayoutParams(100, 60));
        root.addView(card, new LinearLayout.LayoutParams(100, 60));
        root.addView(next, new LinearLayout.LayoutParams(100, 60));
        screen.setContentView(root);
        ContextSdk.markViewAsSensitive(card);
        controller.start().resume().visible().windowFocusChanged(true);

        name.requestFocus();
        View window = screen.getWindow().getDecorView();
        assertTrue("typed key handled", window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        next.requestFocus();
        int[] at = new int[2];
        root.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        touch(window, t, MotionEvent.ACTION_DOWN, 300, at[1] + 10); // a long diagonal swipe beside the views
        touch(window, t + 100, MotionEvent.ACTION_UP, 40, at[1] + 300);
        assertEquals("[0, 1]", screen.touches.toString());

        // a second screen shown beside this one (split screen), then gone: this one keeps its touches
        ActivityController<Activity> beside = Robolectric.buildActivity(Activity.class).create();
        beside.get().setContentView(new TextView(beside.get()));
        beside.start().resume().visible();
        touch(window, t + 1000, MotionEvent.ACTION_DOWN, 300, at[1] + 10);
        beside.pause();
        touch(window, t + 1100, MotionEvent.ACTION_UP, 300, at[1] + 10);
        touch(window, t + 2000, MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 30);
        assertEquals("[0, 1, 0, 1, 0]", screen.touches.toString());

        String kinds = kinds(app);
        assertTrue(kinds, kinds.contains("InputFocusedLostEvent ViewSelectEvent"));
        Bitmap full = screenshot(app);
        int[] c = new int[2];
        card.getLocationInWindow(c);
        assertTrue("sensitive view masked", dark(full.getPixel(c[0] + 50, c[1] + 30)));
    }

    /** A screen that notes the touches its window hands it. */
    public static class Screen extends Activity {
        final List<Integer> touches = new ArrayList<>();

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            touches.add(event.getAction());
            return super.dispatchTouchEvent(event);
        }
    }

    /** The kinds of the events recorded so far, in order. */
    private static String kinds(Application app) throws Exception {
        JSONArray events = new JSONArray(PreferenceStore.getString("sessionEventsValue", app));
        String kinds = "";
        for (int i = 0; i < events.length(); i++) {
            kinds += events.getJSONObject(i).getString("et") + " ";
        }
        return kinds;
    }

    /** The screen shot that the last ScreenResumed event names. */
    private static Bitmap screenshot(Application app) throws Exception {
        JSONArray events = new JSONArray(PreferenceStore.getString("sessionEventsValue", app));
        File shot = null;
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            if (e.getString("et").equals("ScreenResumed")) {
                shot = new File(ScreenCapture.getCaptureDir(app) + PreferenceStore.getString("sessionUniqueIDValue", app), e.getString("pt"));
            }
        }
        byte[] jpeg = java.nio.file.Files.readAllBytes(shot.toPath());
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static boolean dark(int pixel) {
        return Color.red(pixel) < 40 && Color.green(pixel) < 40 && Color.blue(pixel) < 40;
    }

    private static void touch(View window, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }
}
