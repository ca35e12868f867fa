/*
 * Wraps an Activity's window callback so that back-key and touch input can be recorded as
 * analytics events, and passes the calls on to the callback it replaced. A back-key release is
 * recorded. A press on a found view is recorded as a tap. A long vertical or horizontal drag whose
 * down and up both miss any found view is recorded as a scroll. Each record goes through a fresh
 * ScreenCapture. When Api.buildType is not 1, touches pass straight through unrecorded. The four
 * float fields carry a drag's start and end between separate dispatchTouchEvent calls. A focus
 * change also sends one pending screen-resume event by clearing a static flag in ScreenCapture.
 */
package velverix.analytics.capture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import velverix.activitysdk.Api;
import velverix.analytics.capture.ScreenCapture.EventType;
import velverix.context.prefs.DeviceUtils;

/**
 * This class handles the key and views click interaction.
 * It link-up with the activity's window callback and intercept the original callback to extract the views event.
 */
public class ActivityWindowCallback implements Window.Callback {

    final String tag = "ActivityWindowCallback";
    Activity activity;
    /**
     * Each override checks this for null: a missing wrapped callback gives false, null or no
     * action, so the event counts as unhandled.
     */
    public Window.Callback wrappedCallback;

    /**
     * The callback passed in should be the window's previous one, since almost all behaviour is
     * delegated to it; the activity supplies the decor view and application context for every
     * record.
     */
    public ActivityWindowCallback(Window.Callback callback, Activity activity) {
        wrappedCallback = callback;
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        boolean status = false;
        if (wrappedCallback != null) {
            status = wrappedCallback.dispatchGenericMotionEvent(event);
        }
        return status;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the ACTION_UP of the back key is recorded, so one press and release gives one
        // record rather than two. It is recorded before forwarding, so the record is made whatever
        // the wrapped callback then does with the key.
        if (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            new ScreenCapture().recordEvent(activity
                    .getWindow().getDecorView().getRootView(), EventType.Key_Back_Event, null, null, null, activity, activity.getApplicationContext());
        }
        if (wrappedCallback != null) {
            return wrappedCallback.dispatchKeyEvent(event);
        }
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        boolean status = false;
        if (wrappedCallback != null) {
            status = wrappedCallback.dispatchKeyShortcutEvent(event);
        }
        return status;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        boolean status = false;
        if (wrappedCallback != null) {
            status = wrappedCallback.dispatchPopulateAccessibilityEvent(event);
        }
        return status;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // For any build type other than 1, nothing is recorded and the method only forwards.
        if (1 != Api.buildType) {
            boolean status = false;
            if (wrappedCallback != null) {
                status = wrappedCallback.dispatchTouchEvent(event);
            }
            return status;
        }

        View root = activity
                .getWindow().getDecorView().getRootView();
        // getX and getY are relative to the window, and the decor view's root is searched from its
        // own origin. The cast requires the root to be a ViewGroup. A null result means no view
        // was found at that point, which sends the event down the drag path below.
        View touchedView = DeviceUtils.findViewAt(
                (ViewGroup) root, (int) event.getX(), (int) event.getY());

        // A press on a found view resets the stored drag points to 0. This keeps an earlier
        // unfinished drag from being completed by a later release.
        if (touchedView != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                /* clear pending gestures */
                downX = 0;
                downY = 0;
                upX = 0;
                upY = 0;

            }

        } else {

            // Raw screen coordinates are stored here. A downX of 0 doubles as "no drag pending",
            // so a press at screen x 0 is never followed up. The release is only handled when it
            // also lands where no view is found.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getRawX();
                downY = event.getRawY();
            } else if (downX != 0 && event.getAction() == MotionEvent.ACTION_UP) {
                upX = event.getRawX();
                upY = event.getRawY();

                // Vertical travel over 250 px with horizontal travel also over 250 px is treated
                // as diagonal and ignored. Otherwise the sign picks the direction, and the 120 px
                // test always passes after the 250 px one. Example: down (100, 900), up (130, 300)
                // gives dy 600 and dx 30, so Scroll_Up is recorded. touchedView is null in every
                // scroll record.
                if (Math.abs(downY - upY) > 250) {
                    if (Math.abs(downX - upX) > 250) {
                        // a diagonal swipe: no scroll recorded, the event still goes to the window below
                    } else if (downY - upY > 120) {

                        new ScreenCapture().recordEvent(root, EventType.Scroll_Up_Event, touchedView,
                                new Point((int) downX, (int) downY), new Point((int) upX, (int) upY), activity, activity.getApplicationContext());

                    } else if (upY - downY > 120) {

                        new ScreenCapture().recordEvent(root, EventType.Scroll_Down_Event, touchedView,
                                new Point((int) downX, (int) downY), new Point((int) upX, (int) upY), activity, activity.getApplicationContext());
                    }

                } else {
                    // With vertical travel of 250 px or less, horizontal travel over 120 px picks
                    // left or right. Example: down (600, 500), up (200, 520) gives downX - upX =
                    // 400, so Scroll_Left is recorded. A drag of 120 px or less in both axes
                    // records nothing.
                    if (downX - upX >= 0 && Math.abs(downX - upX) > 120) {
                        new ScreenCapture().recordEvent(root, EventType.Scroll_Left_Event, touchedView,
                                new Point((int) downX, (int) downY), new Point((int) upX, (int) upY), activity, activity.getApplicationContext());

                    } else if (downX - upX <= 0 && Math.abs(upX - downX) > 120) {

                        new ScreenCapture().recordEvent(root, EventType.Scroll_Right_Event, touchedView,
                                new Point((int) downX, (int) downY), new Point((int) upX, (int) upY), activity, activity.getApplicationContext());
                    }
                }

            }
        }

        // Every ACTION_DOWN over a found view records one tap at the raw screen point, with no
        // release point.
        if (touchedView != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                if (touchedView instanceof View) {

                    new ScreenCapture().recordEvent(root, EventType.Touch_Event, touchedView,
                            new Point((int) event.getRawX(), (int) event.getRawY()), null, activity, activity.getApplicationContext());
                }
            }
        }

        // Recording never consumes the event: the result is true only when a wrapped callback
        // exists and reports it handled.
        boolean status = false;
        if (wrappedCallback != null) {
            status = wrappedCallback.dispatchTouchEvent(event);

        }
        if (wrappedCallback != null && status) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Raw screen coordinates of the current drag's press and release. 0 means not set. They are
     * shared across calls, so they assume one touch stream at a time.
     */
    private float downX, upX, downY, upY;

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        boolean status = false;
        if (wrappedCallback != null) {
            status = wrappedCallback.dispatchTrackballEvent(event);
        }

        return status;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActionModeFinished(ActionMode mode) {
        if (wrappedCallback != null) {
            wrappedCallback.onActionModeFinished(mode);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActionModeStarted(ActionMode mode) {
        if (wrappedCallback != null) {
            wrappedCallback.onActionModeStarted(mode);
        }

    }

    @Override
    public void onAttachedToWindow() {
        if (wrappedCallback != null) {
            wrappedCallback.onAttachedToWindow();
        }

    }

    @Override
    public void onContentChanged() {
        if (wrappedCallback != null) {
            wrappedCallback.onContentChanged();
        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        boolean status = false;
        if (wrappedCallback != null) {
            status = wrappedCallback.onCreatePanelMenu(featureId, menu);
        }
        return status;

    }

    @Override
    public View onCreatePanelView(int featureId) {
        View v = null;
        if (wrappedCallback != null) {
            v = wrappedCallback.onCreatePanelView(featureId);
        }
        return v;
    }

    @Override
    public void onDetachedFromWindow() {
        if (wrappedCallback != null) {
            wrappedCallback.onDetachedFromWindow();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean status = false;
        if (wrappedCallback != null) {
            status = wrappedCallback.onMenuItemSelected(featureId, item);
        }
        return status;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        boolean status = false;
        if (wrappedCallback != null) {
            status = wrappedCallback.onMenuOpened(featureId, menu);
        }
        return status;
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        if (wrappedCallback != null) {
            wrappedCallback.onPanelClosed(featureId, menu);
        }
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        boolean status = false;

        if (wrappedCallback != null) {
            status = wrappedCallback.onPreparePanel(featureId, view, menu);
        }
        return status;
    }

    @Override
    public boolean onSearchRequested() {
        boolean status = false;

        if (wrappedCallback != null) {
            status = wrappedCallback.onSearchRequested();
        }
        return status;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        boolean status = false;
        if (wrappedCallback != null) {
            status = wrappedCallback.onSearchRequested(searchEvent);
        }
        return status;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        if (wrappedCallback != null) {
            wrappedCallback.onWindowAttributesChanged(attrs);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (wrappedCallback != null) {
            wrappedCallback.onWindowFocusChanged(hasFocus);
        }

        // This runs on focus gain and on focus loss. Clearing the flag before recording means a
        // pending resume is sent once, on the first focus change after it was set. Any exception
        // is dropped so the window's focus handling is unaffected.
        try {
            if (ScreenCapture.resumePending) {
                ScreenCapture.resumePending = false;
                new ScreenCapture().recordEvent(activity.getWindow().getDecorView(), EventType.Screen_Resume_Event, null, null, null, activity, activity.getApplicationContext());
            }
        } catch (Exception ex) {
        }
    }

    @SuppressLint("NewApi")
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {

        if (wrappedCallback != null) {
            return wrappedCallback.onWindowStartingActionMode(callback);
        }
        return null;
    }

    /**
     * Unlike the one-argument form, this overload returns null without consulting the wrapped
     * callback.
     */
    @Override
    @Nullable
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int i) {
        return null;
    }

}
