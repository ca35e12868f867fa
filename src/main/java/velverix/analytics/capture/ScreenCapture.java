/*
 * Captures screenshots of an Activity's view hierarchy, blacks out sensitive areas, optionally
 * marks touches and scrolls, saves each frame as a JPEG under a per-session folder, and appends a
 * JSON description of the event to a stored list. startCapture installs an ActivityWindowCallback
 * wrapper and starts ViewTracker and CommonGestures, and stopCapture undoes these steps.
 * recordEvent drives each frame: captureBitmap grabs and downscales the image, masks are drawn
 * over it, saveScreenshot writes it, and the event is appended under "sessionEventsValue".
 * packageSession later zips the default and session folders into one archive and deletes both
 * folders. The view lists, screenSize and the cached ancestor rectangles are static, so every
 * instance shares them.
 */
package velverix.analytics.capture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.ContextSdk;
import velverix.context.prefs.DeviceUtils;
import velverix.context.prefs.PreferenceStore;

/**
 * All capture state is static, so the instance methods of every ScreenCapture read and change the
 * same block lists and cached rectangles.
 */
public class ScreenCapture {

    /**
     * Folder name used under the capture directory when no session id is stored; packageSession
     * zips it together with the session folder and then empties it.
     */
    private static String defaultSessionDir = "noSessionFldIdSessionRcrd";
    /**
     * Holds the size of the last captured bitmap after any downscaling, and gives the size of the
     * blank frame made for App_Backgrounnd_Event.
     */
    public static Point screenSize = null;
    /**
     * Views whose on-screen bounds are painted black in every frame; addBlockedView and
     * removeBlockedView keep a view in at most one of these two lists.
     */
    private static ArrayList<View> blockedViews = new ArrayList<>();
    /**
     * Views whose bounds are taken back out of the masked rectangles, so an EditText placed here
     * is left unmasked when its rectangle matches exactly.
     */
    private static ArrayList<View> unblockedViews = new ArrayList<>();
    /**
     * Both flags are reloaded from preferences: recordingEnabled in startCapture and hoverEnabled
     * on each recordEvent call that has a bitmap.
     */
    public static boolean recordingEnabled = false, hoverEnabled = false;
    /**
     * Set to true on every startCapture call, before the screen-on and preference checks run.
     */
    public static boolean resumePending = false;
    /**
     * Last non-empty ancestor rectangle array from a ViewEventData target, reused for keyboard
     * show and hide events that carry no rectangles of their own.
     */
    private static JSONArray cachedViewRects = null;

    /**
     * Each label is written as "et" in the event JSON and forms the suffix of the screenshot file
     * name, e.g. "1700_TouchEvent.jpg" for a timestamp of 1700.
     */
    public enum EventType {

        NO_Event("NoEvent"),
        Screen_Create_Event("ScreenCreated"),
        Screen_Resume_Event("ScreenResumed"),
        Screen_Pause_Event("ScreenPaused"),
        Touch_Event("TouchEvent"),
        Double_Event("DoubleTapEvent"),
        LongPress_Event("LongPressEvent"),
        Scroll_Up_Event("ScrollUpEvent"),
        Scroll_Down_Event("ScrollDownEvent"),
        Scroll_Left_Event("ScrollLeftEvent"),
        Scroll_Right_Event("ScrollRightEvent"),
        Toast_Event("ToastShownEvent"),
        Alert_Event("AlertShownEvent"),
        Keyboard_Show_Event("KeyboardShowEvent"),
        Keyboard_Hide_Event("KeyboardHideEvent"),
        Text_Focused_Gain_Event("InputFocusedGainEvent"),
        Text_Focused_Lost_Event("InputFocusedLostEvent"),
        Text_Editing_Event("InputEditingEvent"),
        Text_Edited_Event("InputEditedEvent"),
        Key_Back_Event("KeyBackEvent"),
        View_Select_Event("ViewSelectEvent"),
        App_Foregrounnd_Event("AppForegroundEvent"),
        App_Backgrounnd_Event("AppBackgroundEvent");


        private String label;

        EventType(String label) {
            this.label = label;
        }

        public String toString() {
            return this.label;
        }
    }

    /**
     * The sample size divides each bitmap dimension and every recorded coordinate, and quality is
     * the JPEG level of the re-encode. For example, Mid turns a 1080x1920 capture into 270x480 at
     * JPEG quality 50.
     */
    enum ScreenshotQuality {
        None(1, 100), Low(2, 75), Mid(4, 50), High(8, 25), Highest(16, 10), Extreme(32, 1);
        private int sampleSize = 0;
        private int quality = 0;

        ScreenshotQuality(int sampleSize, int quality) {
            this.sampleSize = sampleSize;
            this.quality = quality;
        }

        int getSampleSize() {
            return sampleSize;
        }

        int getQuality() {
            return quality;
        }
    }

    /**
     * Returns a copy of the view's drawing cache, or a blank screen-sized bitmap for a background
     * event with no view. Otherwise it returns null.
     */
    private Bitmap captureBitmap(View view, EventType eventType, ScreenshotQuality quality, Context context) {

        Bitmap bitmap = null;
        try {
            if (view != null) {
                // The cache is enabled only long enough to copy it. createBitmap makes a separate
                // bitmap, so the cache can be turned off again right after.
                view.setDrawingCacheEnabled(true);
                bitmap = Bitmap.createBitmap(view.getDrawingCache());
                view.setDrawingCacheEnabled(false);
            } else if (eventType == EventType.App_Backgrounnd_Event) {
                try {
                    // The size comes from the last captured frame. If no frame has been captured
                    // yet, screenSize is null, the exception is swallowed and null is returned.
                    bitmap = Bitmap.createBitmap(screenSize.x, screenSize.y, Bitmap.Config.ARGB_8888);
                } catch (Exception imgEx) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Blank background frames and None quality skip the re-encode, so their size stays at
            // full scale and matches a sample size of 1.
            if (bitmap != null && quality != ScreenshotQuality.None && eventType != EventType.App_Backgrounnd_Event) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encoding to JPEG and decoding with inSampleSize reduces both the file weight
                // and the pixel size. If decoding fails, decodeByteArray returns null and the
                // method returns null.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality.getQuality(), baos);
                byte[] byteArray = baos.toByteArray();
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inSampleSize = quality.getSampleSize();
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The decoded bitmap has to be mutable because recordEvent draws masks and
                    // markers on it through a Canvas.
                    opt.inMutable = true;
                }
                bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, opt);
            }
        } catch (Exception e) {
        }

        // Turns the cache off a second time in case an exception skipped the earlier call.
        if (view != null) {
            try {
                view.setDrawingCacheEnabled(false);
            } catch (Exception e) {
            }
        }

        return bitmap;
    }


    /**
     * Returns the app's internal files directory followed by "screensCaptured" and a trailing
     * separator, or an empty string if resolving it throws, for example on a null context.
     */
    public static String getCaptureDir(Context context) {
        String dir = "";
        try {
            dir = context.getFilesDir() + File.separator + "screensCaptured" + File.separator;
        } catch (Exception ex) {
        }
        return dir;
    }

    /**
     * Always returns the file name, even when the folder could not be made or the write failed, so
     * the event log can name a file that does not exist.
     */
    private String saveScreenshot(Context context, Bitmap bitmap, String dirName, EventType eventType, long timeStamp) {
        String fileName = timeStamp + "_" + eventType.toString() + ".jpg";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is compressed at full JPEG quality here because any loss was already applied
        // in captureBitmap.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        File file = new File(getCaptureDir(context) + dirName + File.separator + fileName);
        try {
            File folder = new File(getCaptureDir(context) + dirName);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception exc) {
                exc.printStackTrace();
                return fileName;
            }
        }
        try {
            // createNewFile returns false when the file already exists, so a second frame with the
            // same millisecond and event type is not written, yet its name is still returned.
            if (file.createNewFile()) {
                FileOutputStream fo = new FileOutputStream(file);
                fo.write(baos.toByteArray());
                fo.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Flattens every descendant of v depth-first, with each group listed before its own children.
     * v itself is not included.
     */
    private List<View> collectChildViews(final ViewGroup v) {
        final List<View> col = new ArrayList<>();
        for (int i = 0; i < v.getChildCount(); i++) {
            final View c = v.getChildAt(i);
            if (c instanceof ViewGroup) {
                col.add(c);
                col.addAll(collectChildViews((ViewGroup) c));
            } else {
                col.add(c);
            }
        }
        return col;
    }

    /**
     * Called from stopCapture so that masking choices made for one Activity do not carry over to
     * the next.
     */
    private static void clearViewLists() {
        try {
            if (blockedViews != null && blockedViews.size() > 0) {
                blockedViews.clear();
            }
        } catch (Exception exp) {
        }
        try {
            if (unblockedViews != null && unblockedViews.size() > 0) {
                unblockedViews.clear();
            }
        } catch (Exception exp) {
        }
    }

    /**
     * Wraps the window callback so window events reach ActivityWindowCallback, then starts
     * ViewTracker and CommonGestures. Each step's exceptions are swallowed, so a failure in one
     * step does not stop the next.
     */
    public static void startCapture(Activity activity) {
        resumePending = true;
        // If the screen is off or recording is disabled in preferences, any capture already
        // running on this Activity is torn down.
        if (!DeviceUtils.isScreenOn(activity.getApplicationContext())) {
            stopCapture(activity);
            return;
        }
        recordingEnabled = PreferenceStore.getBoolean("videoSessionRecordState", activity.getApplicationContext());
        if (!recordingEnabled) {
            stopCapture(activity);
            return;
        }
        Window w = activity.getWindow();
        Window.Callback orig = w.getCallback();
        // The original callback is kept inside the wrapper so that stopCapture can restore it.
        // Calling this twice without a stop wraps the window twice.
        w.setCallback(new ActivityWindowCallback(orig, activity));
        try {
            ViewTracker.start(activity);
        } catch (Exception exp) {
        }
        try {
            CommonGestures.attach(activity);
        } catch (Exception exp) {
        }


    }

    /**
     * Reverses startCapture. It restores the callback only when the current one is this wrapper,
     * and then only one layer, and it clears both view lists.
     */
    public static void stopCapture(Activity activity) {
        try {
            Window.Callback wrapper = activity.getWindow().getCallback();
            if (wrapper instanceof ActivityWindowCallback) {
                activity.getWindow().setCallback(((ActivityWindowCallback) wrapper).wrappedCallback); // restore
            }
        } catch (Exception exp) {
        }
        try {
            ViewTracker.stop(activity);
        } catch (Exception exp) {
        }
        try {
            CommonGestures.detach(activity);
        } catch (Exception exp) {
        }
        try {
            clearViewLists();
        } catch (Exception exp) {
        }
    }

    /**
     * Zips the default folder's files and then the session folder's files into "<session
     * folder>_<timestamp>.zip" beside them, then deletes both folders.
     */
    public void packageSession(Context context, long currentTimeStamp) {
        try {
            String sessionSubDir, outputFilePath = null, inputFilePath = null;
            // The session id names the input folder. With no session id, no archive is written,
            // yet the default folder is still emptied and deleted below.
            sessionSubDir = PreferenceStore.getString("sessionUniqueIDValue", context);
            if (sessionSubDir != null && !sessionSubDir.isEmpty()) {
                inputFilePath = new File(getCaptureDir(context) + sessionSubDir).getAbsolutePath();
                outputFilePath = inputFilePath + "_" + currentTimeStamp + ".zip";
            }
            File[] files = null;
            String defaultDirPath = null;
            try {
                File defaultFolder = new File(getCaptureDir(context) + defaultSessionDir);
                defaultDirPath = defaultFolder.getAbsolutePath();
                // The default folder is read first so that frames saved before a session id
                // existed go into the same archive.
                if (defaultFolder.exists())
                    files = defaultFolder.listFiles();
            } catch (Exception defEx) {
            }
            if (inputFilePath != null && outputFilePath != null) {
                FileOutputStream out = new FileOutputStream(outputFilePath);
                ZipOutputStream zout = new ZipOutputStream(out);
                zout.setLevel(Deflater.BEST_COMPRESSION);
                zout.setMethod(ZipOutputStream.DEFLATED);
                ZipEntry ze = null;
                FileInputStream fi = null;
                if (files != null && files.length > 0) {
                    byte[] buffer = new byte[1024];
                    // Entries use bare file names. If a name appears in both folders, putNextEntry
                    // throws a ZipException, which is an IOException. The outer catch then ends
                    // the method before either folder is deleted.
                    for (File file : files) {
                        fi = new FileInputStream(file);
                        ze = new ZipEntry(file.getName());
                        zout.putNextEntry(ze);
                        int len;
                        // Copies in 1 KB chunks. read returns -1 at end of file, which ends the
                        // loop.
                        while ((len = fi.read(buffer)) > 0) {
                            zout.write(buffer, 0, len);
                        }
                        zout.closeEntry();
                        fi.close();
                    }
                }
                files = new File(inputFilePath).listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        byte[] buffer = new byte[1024];
                        fi = new FileInputStream(file);
                        ze = new ZipEntry(file.getName());
                        zout.putNextEntry(ze);
                        int len;
                        while ((len = fi.read(buffer)) > 0) {
                            zout.write(buffer, 0, len);
                        }
                        zout.closeEntry();
                        fi.close();
                    }
                }
                zout.close();
            }
            // Passes only the session folder path string, which is "null" when no session id is
            // stored.
            DeviceUtils.sendZipData("VIDEO FILE PATH : " + inputFilePath);
            if (defaultDirPath != null) {
                try {
                    File defaultFolder = new File(defaultDirPath);
                    if (defaultFolder.exists() && defaultFolder.isDirectory()) {
                        String[] children = defaultFolder.list();
                        // Only plain files one level deep are removed. A folder that still holds a
                        // subfolder stays non-empty, so its own delete fails quietly.
                        for (String child : children) {
                            new File(defaultFolder.getPath(), child).delete();
                        }
                    }
                    defaultFolder.delete();
                } catch (Exception defEx) {
                }
            }
            // The archive sits beside the session folder rather than inside it, so deleting the
            // folder leaves the zip in place.
            if (inputFilePath != null) {
                try {
                    File oldFolder = new File(inputFilePath);
                    if (oldFolder.exists() && oldFolder.isDirectory()) {
                        String[] children = oldFolder.list();
                        for (String child : children) {
                            new File(oldFolder.getPath(), child).delete();
                        }
                    }
                    oldFolder.delete();
                } catch (Exception oldEx) {
                }
            }
        } catch (IOException ioEx) {
        }
    }

    /**
     * Masks the view from the next frame on and drops it from the unblocked list, so the most
     * recent call wins for that view.
     */
    public void addBlockedView(View view) {
        try {
            if (view != null && !blockedViews.contains(view)) {
                blockedViews.add(view);
            }
        } catch (Exception exp) {
        }
        try {
            if (view != null && unblockedViews.contains(view)) {
                unblockedViews.remove(view);
            }
        } catch (Exception exp) {
        }

    }

    /**
     * Stops masking the view and also lists it as unblocked, so a matching EditText rectangle is
     * also lifted from the mask.
     */
    public void removeBlockedView(View view) {
        try {
            if (view != null && blockedViews.contains(view)) {
                blockedViews.remove(view);
            }
        } catch (Exception exp) {
        }
        try {
            if (view != null && !unblockedViews.contains(view)) {
                unblockedViews.add(view);
            }
        } catch (Exception exp) {
        }
    }

    /**
     * Captures one frame for the event, masks it, draws any touch or scroll marker, saves it, and
     * appends an event record to "sessionEventsValue". The whole flow reads and writes the shared
     * static state.
     */
    public void recordEvent(View view, EventType eventType, Object target, Point startPoint, Point endPoint,
                            Activity activity, Context context) {
        List<Rect> blockedRects = new ArrayList<Rect>();
        long sysMilliSec = System.currentTimeMillis();
        String screenShotName = null;
        ScreenshotQuality quality = ScreenshotQuality.Mid;
        // The radius is the size in pixels of the hover marker. It stays 5 when the preference is
        // empty or not one of the listed names.
        int radius = 5;
        String quality_ = PreferenceStore.getString("videoSessionRecordQuality", context);
        if (quality_ != null && quality_.length() > 0) {
            if (quality_.equalsIgnoreCase("none")) {
                quality = ScreenshotQuality.None;
            } else if (quality_.equalsIgnoreCase("blur")) {
                quality = ScreenshotQuality.Extreme;
                radius = 1;
            } else if (quality_.equalsIgnoreCase("poor")) {
                quality = ScreenshotQuality.Highest;
                radius = 2;
            } else if (quality_.equalsIgnoreCase("low")) {
                quality = ScreenshotQuality.High;
                radius = 3;
            } else if (quality_.equalsIgnoreCase("mid")) {
                quality = ScreenshotQuality.Mid;
                radius = 4;
            } else if (quality_.equalsIgnoreCase("high")) {
                quality = ScreenshotQuality.Low;
                radius = 5;
            }
        }
        Bitmap bitmap = captureBitmap(view, eventType, quality, context);
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Updated from the downscaled bitmap, so a later background frame is created at this
            // reduced size.
            screenSize = new Point(width, height);
        }
        // Every screen coordinate is divided by this ratio to line up with the downscaled bitmap.
        // For example, x=540 with Mid (4) becomes 135.
        int scaleDownRatio = quality.getSampleSize();

        if (view != null) {
            try {
                // The cast throws when view is not a ViewGroup. That exception is printed, and the
                // frame then carries no EditText masks.
                List<View> childViews = collectChildViews((ViewGroup) view);
                if (childViews != null && childViews.size() > 0) {
                    for (View cView : childViews) {
                        // Every text field is masked by default. Only an unblockedViews entry with
                        // an identical rectangle can lift the mask.
                        if (cView instanceof EditText) {
                            int[] location = new int[2];
                            cView.getLocationOnScreen(location);
                            int startY = location[1] / scaleDownRatio;
                            int startX = location[0] / scaleDownRatio;
                            int endX = (location[0] + cView.getWidth()) / scaleDownRatio;
                            int endY = (location[1] + cView.getHeight()) / scaleDownRatio;
                            blockedRects.add(new Rect(startX, startY, endX, endY));
                        }
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        try {
            JSONArray viewsArr = null;
            if (target != null && target instanceof ContextSdk.ViewEventData) {
                ContextSdk.ViewEventData data = (ContextSdk.ViewEventData) target;
                if (data != null && data.ancestors != null && data.ancestors.length() > 0) {
                    viewsArr = data.ancestors;
                }
            }
            // Keyboard events reuse the last ancestor rectangles whatever the target carries, so
            // the same areas stay masked while the keyboard moves.
            if (eventType == EventType.Keyboard_Show_Event || eventType == EventType.Keyboard_Hide_Event) {
                viewsArr = cachedViewRects;
            }
            if (viewsArr != null && viewsArr.length() > 0) {
                cachedViewRects = viewsArr;
                for (int v = 0; v < viewsArr.length(); v++) {
                    JSONObject vObj = viewsArr.optJSONObject(v);
                    if (vObj != null) {
                        // The cast applies before the division, so truncation happens first. A
                        // missing key gives NaN, which casts to 0. For example, x=101.7 with ratio
                        // 4 gives 101/4 = 25.
                        int startX = (int) vObj.optDouble("x") / scaleDownRatio;
                        int startY = (int) vObj.optDouble("y") / scaleDownRatio;
                        int endX = (int) (vObj.optDouble("x") + vObj.optDouble("w")) / scaleDownRatio;
                        int endY = (int) (vObj.optDouble("y") + vObj.optDouble("h")) / scaleDownRatio;
                        blockedRects.add(new Rect(startX, startY, endX, endY));
                    }
                }
            }
        } catch (Exception viewsExp) {
        }

        if (blockedViews != null && blockedViews.size() > 0) {
            for (View blockedView : blockedViews) {
                try {
                    int[] location = new int[2];
                    blockedView.getLocationOnScreen(location);
                    int startX = location[0] / scaleDownRatio;
                    int startY = location[1] / scaleDownRatio;
                    int endX = (location[0] + blockedView.getWidth()) / scaleDownRatio;
                    int endY = (location[1] + blockedView.getHeight()) / scaleDownRatio;
                    blockedRects.add(new Rect(startX, startY, endX, endY));
                } catch (Exception exp) {
                }

            }
        }
        if (unblockedViews != null && unblockedViews.size() > 0) {
            for (View unblockedView : unblockedViews) {
                try {
                    int[] location = new int[2];
                    unblockedView.getLocationOnScreen(location);
                    int startX = location[0] / scaleDownRatio;
                    int startY = location[1] / scaleDownRatio;
                    int endX = (location[0] + unblockedView.getWidth()) / scaleDownRatio;
                    int endY = (location[1] + unblockedView.getHeight()) / scaleDownRatio;
                    // Rect.equals compares the four coordinates, and List.remove drops only the
                    // first equal rectangle. A view that is both an EditText and blocked therefore
                    // keeps one of its two masks.
                    blockedRects.remove(new Rect(startX, startY, endX, endY));
                } catch (Exception exp) {
                }

            }
        }

        if (bitmap != null) {
            try {
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                for (Rect eachItem : blockedRects) {
                    // Masks are drawn before any marker, so a touch on a masked view still shows
                    // its red dot.
                    canvas.drawRect(eachItem, paint);
                }
                // The white fill covers the whole frame, including the masks already drawn, and
                // leaves only the centred notice text.
                if (eventType == EventType.App_Backgrounnd_Event) {
                    paint.setColor(Color.WHITE);
                    if (screenSize != null) {
                        canvas.drawRect(new Rect(0, 0, screenSize.x, screenSize.y), paint);
                        paint.setColor(Color.BLACK);
                        Rect bounds = new Rect();
                        // 22 is the full length of the notice string, so the measured bounds cover
                        // all of it and the text is centred horizontally. The y value is the text
                        // baseline at half height.
                        paint.getTextBounds("App Sent to BackGround", 0, 22, bounds);
                        canvas.drawText("App Sent to BackGround", (screenSize.x / 2) - (bounds.width() / 2), screenSize.y / 2, paint);
                    }
                }
                paint.setColor(Color.RED);
                // A null activity throws here. The catch then skips the markers, but the frame is
                // still saved below.
                hoverEnabled = PreferenceStore.getBoolean("videoSessionRecordHover", activity.getApplicationContext());
                if (hoverEnabled) {
                    if (eventType == EventType.Touch_Event || eventType == EventType.Double_Event
                            || eventType == EventType.LongPress_Event) {
                        // -99 marks a coordinate as absent, so a real point at exactly -99 is also
                        // treated as absent and draws nothing.
                        int startX = -99;
                        int startY = -99;
                        if (startPoint != null) {
                            startX = startPoint.x;
                            startY = startPoint.y;
                        } else if (target != null && target instanceof View) {
                            try {
                                View vObj = (View) target;
                                int[] loc = new int[2];
                                vObj.getLocationOnScreen(loc);
                                startX = loc[0] + (vObj.getWidth() / 2);
                                startY = loc[1] + (vObj.getHeight() / 2);
                            } catch (Exception expv) {
                            }
                        }
                        if (startX != -99 && startY != -99)
                            canvas.drawCircle(startX / scaleDownRatio, startY / scaleDownRatio, radius, paint);
                    }
                    if (eventType == EventType.Scroll_Up_Event || eventType == EventType.Scroll_Left_Event
                            || eventType == EventType.Scroll_Right_Event || eventType == EventType.Scroll_Down_Event) {
                        int startX = -99;
                        int startY = -99;
                        int endX = -99;
                        int endY = -99;
                        if (startPoint != null) {
                            startX = startPoint.x;
                            startY = startPoint.y;
                        }
                        if (endPoint != null) {
                            endX = endPoint.x;
                            endY = endPoint.y;
                        }

                        if (startX != -99 && startY != -99 && endX != -99 && endY != -99) {
                            int x1 = startX / scaleDownRatio;
                            int y1 = startY / scaleDownRatio;
                            int x2 = endX / scaleDownRatio;
                            int y2 = endY / scaleDownRatio;
                            canvas.drawLine((float) x1, (float) y1, (float) x2, (float) y2, paint);
                            // The dot marks the start of the stroke for up and left scrolls and
                            // the end for down and right ones.
                            if (eventType == EventType.Scroll_Up_Event || eventType == EventType.Scroll_Left_Event) {
                                canvas.drawCircle((float) x1, (float) y1, radius, paint);
                            } else {
                                canvas.drawCircle((float) x2, (float) y2, radius, paint);
                            }
                        }
                    }
                }

            } catch (Exception exp) {
            }
        }

        if (bitmap != null) {
            String clientSessionId = PreferenceStore.getString("sessionUniqueIDValue", context);
            String videoDirName = null;
            // Frames go to the session's folder when an id is stored, and otherwise to the default
            // folder that packageSession also picks up.
            if (clientSessionId != null && clientSessionId.length() > 0) {
                videoDirName = clientSessionId;
            } else {
                videoDirName = defaultSessionDir;
            }
            screenShotName = saveScreenshot(context, bitmap, videoDirName, eventType, sysMilliSec);
        }
        String eventScreenName = screenShotName;
        // A lifecycle event with no frame falls back to the Activity's class name as its page. Any
        // other event without a saved frame is dropped at the next check.
        if ((eventType == EventType.Screen_Create_Event || eventType == EventType.Screen_Pause_Event
                || eventType == EventType.Screen_Resume_Event) &&
                (eventScreenName == null || eventScreenName.length() <= 0)) {
            eventScreenName = activity.getLocalClassName();
        }
        if (eventScreenName == null || eventScreenName.length() <= 0) {
            return;
        }
        try {
            JSONArray previousEvents = null;
            boolean validEvent = false;
            String previousJsonStr = PreferenceStore.getString("sessionEventsValue", context);
            // A null stored value means no event list has been started, so nothing is recorded. An
            // empty string starts a fresh array.
            if (previousJsonStr != null) {
                if (previousJsonStr != null && previousJsonStr.length() > 0)
                    previousEvents = new JSONArray(previousJsonStr);
                else
                    previousEvents = new JSONArray();
            } else {
                return;
            }
            JSONObject eventJson = new JSONObject();
            try {
                eventJson.put("et", eventType.toString());
                eventJson.put("ti", sysMilliSec);
                if (eventType == EventType.Screen_Create_Event || eventType == EventType.Screen_Resume_Event
                        || eventType == EventType.Screen_Pause_Event) {
                    // For a lifecycle event, the screen name comes from the Activity when the
                    // target is a View, and from the data's eventType for ViewEventData. Other
                    // targets get no "sc".
                    if (target instanceof View) {
                        eventJson.put("sc", activity.getLocalClassName());
                    } else if (target instanceof ContextSdk.ViewEventData) {
                        ContextSdk.ViewEventData data = (ContextSdk.ViewEventData) target;
                        eventJson.put("sc", data.eventType);
                    }
                }
                if (target != null) {
                    if (target instanceof View) {
                        View vObj = (View) target;
                        eventJson.put("ot", target.getClass());
                        try {
                            // getResourceEntryName throws for views without a resource id, and
                            // that throw only skips the "id" key.
                            eventJson.put("id", activity.getResources().getResourceEntryName(vObj.getId()));
                        } catch (Exception exp) {
                        }
                        try {
                            if (vObj instanceof Button) {
                                eventJson.put("tx", ((Button) vObj).getText().toString());
                            } else if (vObj instanceof SeekBar) {
                                eventJson.put("tx", ((SeekBar) vObj).getProgress());
                            }
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                        int[] location = new int[2];
                        vObj.getLocationOnScreen(location);
                        // View bounds use integer division by the ratio, while the ViewEventData
                        // branch below divides as doubles and can store fractional values.
                        eventJson.put("ox", location[0] / scaleDownRatio);
                        eventJson.put("oy", location[1] / scaleDownRatio);
                        eventJson.put("ow", vObj.getWidth() / scaleDownRatio);
                        eventJson.put("oh", vObj.getHeight() / scaleDownRatio);
                    } else if (target instanceof ContextSdk.ViewEventData) {
                        ContextSdk.ViewEventData data = (ContextSdk.ViewEventData) target;
                        eventJson.put("ot", target.getClass());
                        try {
                            eventJson.put("id", data.viewId);
                        } catch (Exception exp) {
                        }
                        eventJson.put("tx", data.viewName);
                        eventJson.put("ox", data.relativeX / (double) scaleDownRatio);
                        eventJson.put("oy", data.relativeY / (double) scaleDownRatio);
                        eventJson.put("ow", data.parentWidth / (double) scaleDownRatio);
                        eventJson.put("oh", data.parentHeight / (double) scaleDownRatio);
                    }
                }
                if (startPoint != null) {
                    eventJson.put("lx", startPoint.x / scaleDownRatio);
                    eventJson.put("ly", startPoint.y / scaleDownRatio);
                }
                if (endPoint != null) {
                    eventJson.put("lx1", endPoint.x / scaleDownRatio);
                    eventJson.put("ly1", endPoint.y / scaleDownRatio);
                }
                eventJson.put("pt", eventScreenName);
                validEvent = true;
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            // The record is appended even after a partial failure, but it is persisted only when
            // validEvent shows the whole record was built.
            if (eventJson != null && eventJson.length() > 0) {
                previousEvents.put(eventJson);
            }
            if (previousEvents != null && previousEvents.length() > 0 && validEvent) {
                // The whole array is rewritten on every event, so the stored string grows by one
                // record for each frame in the session.
                PreferenceStore.putString("sessionEventsValue", previousEvents.toString(), context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
