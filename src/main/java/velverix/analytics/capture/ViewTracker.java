/*
 * Records focus moves, text-field focus and soft-keyboard visibility for one activity as analytics
 * events. start stores the activity and adds two static listeners to the decor view's tree
 * observer, and stop removes them. Both listeners read the static activity, so start must run
 * before they fire. Layout passes estimate the keyboard height, and only changes between shown and
 * hidden are recorded. The public static keyboardVisible flag remembers which state was last seen.
 */
package velverix.analytics.capture;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import velverix.analytics.capture.ScreenCapture.EventType;

/**
 * This class handles the keyboard visibility and text input interactions.
 */
public class ViewTracker {

    private static Activity activity;
    /**
     * The last text field that gained focus. It is compared on focus loss to decide whether an
     * edited event is recorded.
     */
    private static EditText focusedEditText = null;
    private static TextEditWatcher textWatcher = new TextEditWatcher();

    static class TextEditWatcher implements TextWatcher {

        private String tag = "TextWatcher";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    private static ViewTreeObserver.OnGlobalFocusChangeListener focusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {

        private final String tag = "FocusChangeListener";

        // When focus moves from field A to field B, five records follow in order: A edited, A
        // focus lost, B selected, B focus gained, B editing. Old focus is handled first. The
        // separate try blocks let a failure there still leave the new field watched and recorded.
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            try {
                if (oldFocus != null && oldFocus instanceof EditText) {

                    EditText lastFocusedEditText = (EditText) oldFocus;
                    lastFocusedEditText.removeTextChangedListener(textWatcher);

                    // The edited event is only recorded for the field stored when it gained focus.
                    // A field that gained focus elsewhere, before start, gives only a focus-lost
                    // record.
                    if (focusedEditText != null && lastFocusedEditText == focusedEditText) {
                        new ScreenCapture().recordEvent(activity.getWindow().getDecorView().getRootView(), EventType.Text_Edited_Event, lastFocusedEditText, null, null, activity, activity.getApplicationContext());
                    }

                    new ScreenCapture().recordEvent(activity.getWindow().getDecorView().getRootView(), EventType.Text_Focused_Lost_Event, lastFocusedEditText, null, null, activity, activity.getApplicationContext());

                }
                if (newFocus != null && newFocus instanceof View) {

                    new ScreenCapture().recordEvent(activity.getWindow().getDecorView().getRootView(), EventType.View_Select_Event, newFocus, null, null, activity, activity.getApplicationContext());


                }
            } catch (Exception ex) {

            }

            try {
                if (newFocus != null && newFocus instanceof EditText) {
                    EditText currentFocusView = (EditText) newFocus;

                    currentFocusView.addTextChangedListener(textWatcher);

                    focusedEditText = currentFocusView;

                    new ScreenCapture().recordEvent(activity.getWindow().getDecorView().getRootView(), EventType.Text_Focused_Gain_Event, currentFocusView, null, null, activity, activity.getApplicationContext());
                    new ScreenCapture().recordEvent(activity.getWindow().getDecorView().getRootView(), EventType.Text_Editing_Event, currentFocusView, null, null, activity, activity.getApplicationContext());

                }
            } catch (Exception ex) {

            }

        }
    };

    public static boolean keyboardVisible = false;
    public static int keyboardHeight = 0;

    private static ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private final String tag = "LayoutListener";

        // The status-bar and navigation-bar heights are looked up by resource name in the android
        // package. A missing name gives id 0, so that part counts as 0. The content view must have
        // a first child.
        private int computeKeyboardHeight(Activity activity) {
            int resultNavhigh = 0;
            int resNavId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resNavId > 0) {
                resultNavhigh = activity.getResources().getDimensionPixelSize(resNavId);
            }

            int resultStatushigh = 0;
            int resStatusId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resStatusId > 0) {
                resultStatushigh = activity.getResources().getDimensionPixelSize(resStatusId);
            }
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

            int rootHeight = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getRootView().getHeight();

            // Example: root 2000, status 60, navigation 120, visible frame 1820 gives 0, meaning
            // hidden. With the keyboard up and a visible frame of 1000, the result is 820.
            return rootHeight - (resultStatushigh + resultNavhigh + r.height());

        }

        @Override
        public void onGlobalLayout() {
            // A height of 0 or less counts as hidden. Records are made only when the flag changes,
            // so repeated layout passes in the same state record nothing.
            keyboardHeight = computeKeyboardHeight(activity);

            if (keyboardHeight <= 0) {
                if (keyboardVisible) {
                    keyboardVisible = false;
                    new ScreenCapture().recordEvent(activity.getWindow().getDecorView().getRootView(), EventType.Keyboard_Hide_Event, null, null, null, activity, activity.getApplicationContext());
                }
            } else {
                if (!keyboardVisible) {

                    new ScreenCapture().recordEvent(activity.getWindow().getDecorView().getRootView(), EventType.Keyboard_Show_Event, null, null, null, activity, activity.getApplicationContext());
                    keyboardVisible = true;
                }
            }

        }
    };

    /**
     * The cast requires the decor view's root to be a ViewGroup. Both listeners use the activity
     * stored here.
     */
    public static void start(Activity activity) {
        setActivity(activity);
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        if (root != null) {
            ViewTreeObserver viewTreeObserver = root.getViewTreeObserver();
            viewTreeObserver.addOnGlobalFocusChangeListener(focusListener);
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener);

        }
    }

    public static void stop(Activity activity) {
        setActivity(activity);
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        if (root != null) {
            ViewTreeObserver viewTreeObserver = root.getViewTreeObserver();
            viewTreeObserver.removeOnGlobalFocusChangeListener(focusListener);
            // removeOnGlobalLayoutListener exists only from Jelly Bean on, so on earlier systems
            // the layout listener stays registered after stop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
            }

        }
    }

    private static void setActivity(Activity activity) {
        ViewTracker.activity = activity;
    }
}
