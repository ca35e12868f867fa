/*
 * Watches an Activity's content views for double taps and flings through one shared
 * GestureDetector, and records them as analytics events. attach stores the activity and detector
 * in static fields. It installs one static touch listener on the content root and on each
 * non-group view below it. The listener feeds touches to the detector and returns false, so the
 * views still get them. detach clears the statics and removes the listeners. Gestures are recorded
 * against whichever activity was attached last.
 */
package velverix.analytics.capture;

import android.app.Activity;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import velverix.activitysdk.Api;
import velverix.analytics.capture.ScreenCapture.EventType;
import velverix.context.prefs.DeviceUtils;

/**
 * This class handles the user gesture interaction, it was extended from the {@link android.view.GestureDetector.OnGestureListener}
 */
public class CommonGestures implements GestureDetector.OnDoubleTapListener,
                                       GestureDetector.OnGestureListener {


    static GestureDetector detector;
    private static Activity activity;
    private static String tag = "CommonGestures";
    /**
     * Returning false leaves the touch unconsumed, so the view's own handling still runs. The
     * shared listener also makes removing it in detach cover every view it was set on.
     */
    private static View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (detector != null) // null once the last screen's capture stopped (another screen may still show)
                detector.onTouchEvent(event);
            return false;
        }
    };

    /**
     * This replaces any previously attached activity and detector. Only views already in the
     * hierarchy at this moment get the listener.
     */
    public static void attach(Activity activity) {

        CommonGestures.activity = activity;
        CommonGestures comlistener = new CommonGestures();
        detector = new GestureDetector(activity, comlistener);
        detector.setOnDoubleTapListener(comlistener);
        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            view.setOnTouchListener(touchListener);
            attachToChildren((ViewGroup) view);
        }
    }

    /**
     * Nested groups are walked but not given the listener; only their leaf views are. The content
     * root itself gets it in attach.
     */
    private static void attachToChildren(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                attachToChildren((ViewGroup) child);

            } else {
                child.setOnTouchListener(touchListener);
            }
        }
    }

    /**
     * Build type 2 records no gestures. The hit view is searched at event1's raw screen position.
     * The release point is null when there is no event2, as with a double tap.
     */
    private void recordGesture(final EventType type, MotionEvent event1, MotionEvent event2) {

        if (2 == Api.buildType) {
            return;
        }
        View root = activity
                .getWindow().getDecorView().getRootView();

        View hitView = DeviceUtils.findViewAt((ViewGroup) root, (int) event1.getRawX(), (int) event1.getRawY());

        Point releasedAt = null, pressedAt = null;
        if (event1 != null) {
            pressedAt = new Point((int) event1.getRawX(), (int) event1.getRawY());
        }

        if (event2 != null) {
            releasedAt = new Point((int) event2.getRawX(), (int) event2.getRawY());
        }

        new ScreenCapture().recordEvent(root, type, hitView, pressedAt, releasedAt, activity, activity.getApplicationContext());

    }


    /**
     * Clearing detector first makes the listener's null check stop feeding touches to it, even on
     * views of another screen that still hold the listener.
     */
    public static void detach(Activity activity) {
        CommonGestures.activity = null;
        CommonGestures.detector = null;
        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            view.setOnTouchListener(null);
            detachFromChildren((ViewGroup) view);
        }
    }

    private static void detachFromChildren(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                detachFromChildren((ViewGroup) child);
            } else {
                child.setOnTouchListener(null);
            }
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Only the down of the second tap is recorded, so each double tap gives one record.
        if (e.getAction() == MotionEvent.ACTION_DOWN)
            recordGesture(EventType.Double_Event, e, null);
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * This uses the same travel thresholds as the window callback's fallback path, plus a speed of
     * at least 200 px/s along the main axis. Example: e1 (300, 1000), e2 (320, 400), velocityY
     * -1500 gives dy 600, dx 20, so Scroll_Up is recorded. Travel of 200 px down and 100 px across
     * falls to the horizontal branch and fails the 120 px test. It returns false whether or not it
     * records.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        EventType type;

        if (Math.abs(e1.getY() - e2.getY()) > 250) {
            if (Math.abs(e1.getX() - e2.getX()) > 250) {
                return false;
            }

            if (Math.abs(velocityY) < 200) {
                return false;
            }

            if (e1.getY() - e2.getY() > 120) {
                type = EventType.Scroll_Up_Event;
            } else if (e2.getY() - e1.getY() > 120) {
                type = EventType.Scroll_Down_Event;

            } else {
                return false;
            }

        } else {
            if (Math.abs(velocityX) < 200) {
                return false;
            }

            if (e1.getX() - e2.getX() > 120) {
                type = EventType.Scroll_Left_Event;
            } else if (e2.getX() - e1.getX() > 120) {
                type = EventType.Scroll_Right_Event;
            } else {
                return false;
            }

        }

        recordGesture(type, e1, e2);

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }


}
