/*
 * Builds and posts a system notification from a JSON payload on a background thread. A caller
 * passes the payload, a client id and optional pre-loaded bitmaps to one of the two show methods.
 * That method stores the context and starts a NotificationTask. The task fills a
 * NotificationCompat builder from the JSON keys, attaches broadcast intents for taps, action
 * buttons and dismissal, and posts the result. The static notification id and request code
 * counters are shared by every instance and are advanced only inside a block locked on the class.
 */
package velverix.context.ui;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.ContextSdk;
import velverix.context.counthandler.ActionEventReceiver;
import velverix.context.counthandler.NotificationEventReceiver;
import velverix.context.prefs.DeviceUtils;

public class PushNotifier {

    /**
     * Shared id counter: each posted notification increments it and then uses it, and the intents
     * built before the increment carry the value plus one so both match. Starting from 10342, the
     * extras hold 10343 and notify also uses 10343.
     */
    public static int notificationId = 10342;
    /**
     * Shared counter advanced before every PendingIntent, so each one gets its own request code
     * and FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier intent with the same
     * target. With two action buttons, starting from 90999, the actions get 91000 and 91001, the
     * tap intent 91002 and the delete intent 91003.
     */
    public static int requestCode = 90999;
    /**
     * Set by both show methods before a task is created. The task reads it in its constructor and
     * again when it runs, so it sees whatever context was stored last on this instance.
     */
    private Context context = null;

    /**
     * Looks up a resource id by name and type in the given context's own package, and yields 0
     * when no such resource exists or the lookup throws.
     */
    public static int getResourceId(Context con, String type, String name) {
        int returnVal = 0;
        try {
            returnVal = con.getResources().getIdentifier(name, type, con.getPackageName());
        } catch (Exception ignored) {
        }
        return returnVal;
    }

    /**
     * Runs the task with bitmaps the caller has already loaded; they are attached only when the
     * JSON also names an icon or a big image. Any failure to start the task is swallowed.
     */
    public void showNotificationWithImages(Context con, String packageName, final String jsonData,
                                    final Bitmap largeIcon, final Bitmap bigPicture) {
        context = con;
        try {
            NotificationTask task = new NotificationTask(jsonData, packageName, largeIcon, bigPicture);
            // From Honeycomb on, the thread pool executor lets tasks start side by side instead of
            // queueing on the serial default; the building itself still serializes on the class
            // lock.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * Starts a task without bitmaps, so the resulting notification gets no large icon and no big
     * picture.
     */
    public void showNotification(Context con, String packageName, final String jsonData,
                                 final String title, final int notificationIdentifier) {

        context = con;
        try {

            // the package name is used as the client id of the notification
            NotificationTask task = new NotificationTask(jsonData, packageName, null, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Non-static inner class, so it can read the outer context field; one instance builds and
     * posts one notification.
     */
    class NotificationTask extends AsyncTask<Void, Void, Void> {
        private String json = "";
        private String clientId = "";
        private Bitmap largeIcon = null;
        private Bitmap bigPicture = null;

        /**
         * Runs on the calling thread, so custom-variable substitution in the JSON happens here,
         * before the background work starts.
         */
        NotificationTask(final String jsonData, final String packageName,
                         final Bitmap lIcon, final Bitmap bitmap) {
            json = DeviceUtils.replaceCustomVariables(jsonData, context);
            clientId = packageName;
            largeIcon = lIcon;
            bigPicture = bitmap;
        }

        /**
         * Reads the JSON keys in a fixed order and feeds each into the builder. Most steps sit in
         * their own try blocks, so a missing or malformed key skips only that step, while a
         * failure in parsing or in creating the builder abandons the whole notification.
         */
        private void buildNotification(Context context) {
            try {
                String NOTIFICATION_CHANNEL_ID = "appice_default_channel";
                // From Android O a notification must name a registered channel, so the channel is
                // created before the builder is bound to its id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    final NotificationChannel notificationChannel = new NotificationChannel
                            (NOTIFICATION_CHANNEL_ID, "appice_default_channel_name", importance);
                    notificationChannel.setDescription("appice_default_channel_description");

                    final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                final JSONObject jsonObject = new JSONObject(json);
                NotificationCompat.Builder builder;
                // The two-argument constructor is tried first, and the context-only one is used
                // when the first is missing from the support library at runtime. If neither
                // exists, builder stays null, the next call throws into the outer catch, and
                // nothing is posted.
                try {
                    builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
                } catch (NoSuchMethodError e2) {
                    e2.printStackTrace();
                    try {
                        builder = new NotificationCompat.Builder(context);
                    } catch (NoSuchMethodError e) {
                        e.printStackTrace();
                        builder = null;
                    }
                }
                builder.setAutoCancel(true);

                // Set later from the cmd key; it marks both the tap intent and the delete intent.
                boolean isTransactional = false;

                try {
                    // set the small icon
                    ApplicationInfo applicationInfo = DeviceUtils.getAppInfo(context);
                    int icon = applicationInfo.icon;
                    if (icon == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                            icon = applicationInfo.banner;
                        }
                        if (icon == 0) {
                            icon = context.getResources()
                                    .getIdentifier("ic_notification", "drawable", context.getPackageName());
                            if (icon == 0) {
                                icon = context.getResources()
                                        .getIdentifier("avatar", "drawable", context.getPackageName());
                            }
                        }
                    }
                    // A name supplied through the notificationSmallIcon custom variable overrides
                    // the chain when it resolves as a drawable or, failing that, as a mipmap; a
                    // name that resolves to neither leaves the fallback in use.
                    String smallIconName = (String) ContextSdk.getCustomVariable("notificationSmallIcon", context);
                    int smallIcon = 0;
                    if (smallIconName != null && smallIconName.length() > 0) {
                        smallIcon = context.getResources()
                                .getIdentifier(smallIconName, "drawable", context.getPackageName());
                        if (smallIcon == 0) {
                            smallIcon = context.getResources()
                                    .getIdentifier(smallIconName, "mipmap", context.getPackageName());
                        }
                    }
                    if (smallIcon != 0) {
                        builder.setSmallIcon(smallIcon);
                    } else {
                        builder.setSmallIcon(icon);
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                }
                // set the large icon
                try {

                    // getString throws when ni is absent, which skips the large icon entirely.
                    String ic = jsonObject.getString("ni");
                    if (ic != null && ic.length() > 0) {
                        // Names without an http prefix get the first 19 characters of the base
                        // string prepended.
                        if (!ic.startsWith("http")) {
                            final String imageurl = "https://cdn.example/";
                            String prefix = imageurl.substring(0, 19);
                            ic = prefix + ic;
                        }
                    }
                    // The large icon is set only when ni is non-empty and the caller supplied a
                    // bitmap; the bitmap is never fetched from the name.
                    if (ic != null && ic.length() > 0) {
                        if (largeIcon != null) {
                            builder.setLargeIcon(largeIcon);
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                // the title
                String title = "";
                String message = "";
                // A missing nh or nd leaves the title or the text as an empty string instead of
                // aborting the notification.
                try {
                    title = jsonObject.getString("nh");
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                try {
                    message = jsonObject.getString("nd");
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                // set the title and text of the notification
                builder.setTicker(title);
                builder.setContentTitle(title);
                builder.setContentText(message);
                try {
                    // Each entry in actions becomes a button whose broadcast to
                    // ActionEventReceiver carries the button title, event title, link and client
                    // id. A bad entry ends the loop but keeps the buttons already added.
                    final JSONArray actions = jsonObject.getJSONArray("actions");
                    if (actions != null && actions.length() > 0) {
                        for (int count = 0; count < actions.length(); count++) {
                            final JSONObject actionObject = actions.getJSONObject(count);
                            final String actionTitle = actionObject.getString("nh");
                            final Intent actionIntent = new Intent(context,
                                    ActionEventReceiver.class);
                            actionIntent.putExtra("f", "c");
                            final String eventTitle = actionObject.optString("et");
                            final String link = actionObject.optString("eurl");
                            // The redirect type is exturl only for a non-empty eurl; optString
                            // returns an empty string when the key is absent.
                            if (link != null && link.length() > 0) {
                                actionIntent.putExtra("r", "exturl");
                            } else {
                                actionIntent.putExtra("r", "");
                            }
                            actionIntent.putExtra("u", link);
                            actionIntent.putExtra("i", clientId);
                            actionIntent.putExtra("x", eventTitle);
                            actionIntent.putExtra("n", notificationId + 1);
                            // The button index starts at 2001 for the first action, 2002 for the
                            // second, and so on.
                            actionIntent.putExtra("bi", 2000 + count + 1);
                            actionIntent.putExtra("bt", actionTitle);
                            requestCode++;
                            final PendingIntent actionPendingIntent = PendingIntent
                                    .getBroadcast(context, requestCode, actionIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);
                            builder.addAction(0, actionTitle, actionPendingIntent);
                        }
                    }
                } catch (final Exception ignored) {
                }
                // notification visibility
                try {
                    // Unknown or missing values fall through to public.
                    String visbilitylevel = jsonObject.optString("vi", "public");
                    switch (visbilitylevel) {
                        case "private":
                            builder.setVisibility(Notification.VISIBILITY_PRIVATE);
                            break;
                        case "secret":
                            builder.setVisibility(Notification.VISIBILITY_SECRET);
                            break;
                        case "public":
                        default:
                            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                            break;
                    }
                } catch (final Exception ignored) {
                }
                //setting priority of the notification
                builder.setPriority(Notification.PRIORITY_MAX);
                // Expanded text from end; it stays null when absent, and its presence decides
                // which style, if any, is applied.
                String bigstring = null;

                try {
                    bigstring = jsonObject.getString("end");
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                // check for bigpicture availabilty
                try {
                    String bigImageUrl = null;
                    try {
                        bigImageUrl = jsonObject.getString("eni");
                        if (bigImageUrl != null && bigImageUrl.length() > 0) {
                            if (!bigImageUrl.startsWith("http")) {
                                final String imageurl = "https://cdn.example/";
                                String prefix = imageurl.substring(0, 19);
                                bigImageUrl = prefix + bigImageUrl;
                            }

                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    // The big picture style needs both an eni value and a supplied bitmap, and its
                    // summary is end when present, otherwise the body message. Failing that, a big
                    // text style is used only when end is non-empty.
                    if (bigImageUrl != null && bigImageUrl.length() > 0 && bigPicture != null) {
                        final NotificationCompat.BigPictureStyle bigstyle = new NotificationCompat
                                .BigPictureStyle();
                        if (bigstring != null && bigstring.length() > 0) {
                            bigstyle.setSummaryText(bigstring);
                        } else {
                            bigstyle.setSummaryText(message);
                        }
                        try {
                            bigstyle.bigPicture(bigPicture);
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                        builder.setStyle(bigstyle);
                    } else {
                        if (bigstring != null && bigstring.length() > 0) {
                            final NotificationCompat.BigTextStyle bigbigtextstyle = new NotificationCompat.BigTextStyle();
                            try {
                                bigbigtextstyle.bigText(bigstring);
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                            builder.setStyle(bigbigtextstyle);
                        }
                    }
                    // check if transactional message
                    final String command = jsonObject.optString("cmd");
                    // Only a case-insensitive match of #transactional sets the flag.
                    if (command != null && command.length() > 0 && command.equalsIgnoreCase("#transactional")) {
                        isTransactional = true;
                    }
                    // pending intent
                    try {
                        String redirect = "";
                        String link = "";
                        String eventTitle = "";
                        // A missing eurl leaves the link empty and the redirect blank; a missing
                        // et leaves the event title empty.
                        try {
                            link = jsonObject.getString("eurl");
                            if (link != null && link.length() > 0) {
                                redirect = "exturl";
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            eventTitle = jsonObject.getString("et");
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }

                        final String customData = jsonObject.optString("cdata");
                        final Intent intent = new Intent(context,
                                NotificationEventReceiver.class);
                        final Bundle bundle = new Bundle();
                        bundle.putString("f", "c");
                        bundle.putString("r", redirect);
                        // The link and custom data are URL-encoded here, unlike the link on the
                        // action buttons. The encoder's checked exception lands in the enclosing
                        // catch, which skips the tap intent.
                        bundle.putString("u", URLEncoder.encode(link, "UTF-8"));
                        if (customData != null && customData.length() > 0) {
                            bundle.putString("ex", URLEncoder.encode(customData, "UTF-8"));
                        }
                        bundle.putString("i", clientId);
                        bundle.putString("x", eventTitle);
                        // Carries the id this notification will be posted under once the counter
                        // is incremented below.
                        bundle.putInt("n", notificationId + 1);
                        if (isTransactional) {
                            bundle.putString("t", "t");
                        }
                        intent.putExtras(bundle);
                        requestCode++;
                        try {
                            final PendingIntent pending = PendingIntent
                                    .getBroadcast(context, requestCode, intent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);
                            builder.setContentIntent(pending);
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    // delete intent
                    try {
                        // Dismissal broadcasts use flag d, where taps and buttons use c, and carry
                        // only the client id and the transactional marker.
                        final Intent deletedIntent = new Intent(context,
                                NotificationEventReceiver.class);
                        deletedIntent.putExtra("f", "d");
                        deletedIntent.putExtra("i", clientId);
                        if (isTransactional) {
                            deletedIntent.putExtra("t", "t");
                        }
                        requestCode++;
                        final PendingIntent ondelete = PendingIntent
                                .getBroadcast(context, requestCode, deletedIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setDeleteIntent(ondelete);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }

                    // show the notification
                    Notification notification = builder.build();
                    // sound and vibrate default to true when they are absent or not booleans.
                    boolean sound = true;
                    try {
                        sound = jsonObject.getBoolean("sound");
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    boolean vibrate = true;
                    try {
                        vibrate = jsonObject.getBoolean("vibrate");
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }

                    // With vibration wanted, sound on and VIBRATE granted, all three defaults
                    // apply. With sound on but the permission missing, the result is lights and
                    // sound; with sound off, it is vibration and lights. Without vibration, lights
                    // are always set and sound is added when it is on.
                    if (vibrate) {
                        if ((DeviceUtils.hasPermission(context, Manifest.permission.VIBRATE))
                                && sound) {
                            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                                    | Notification.DEFAULT_LIGHTS;
                        } else {
                            if (!sound) {
                                notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
                            } else {
                                notification.defaults = Notification.DEFAULT_LIGHTS
                                        | Notification.DEFAULT_SOUND;
                            }
                        }
                    } else {
                        if (!sound) {
                            notification.defaults = Notification.DEFAULT_LIGHTS;
                        } else {
                            notification.defaults = Notification.DEFAULT_LIGHTS
                                    | Notification.DEFAULT_SOUND;
                        }
                    }
                    final NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // Incremented before posting, so each notification gets a new id and none
                    // replaces an earlier one; this matches the n extra, which was computed as the
                    // old value plus one.
                    notificationId++;
                    // Registers the same channel id again, this time with the name default and
                    // high importance.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        final NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                                "default", NotificationManager.IMPORTANCE_HIGH);
                        notificationManager.createNotificationChannel(mChannel);
                    }
                    notificationManager.notify(notificationId, notification);


                } catch (final Exception e) {
                    e.printStackTrace();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Locking on the class serializes building across all tasks and instances, so the
                // shared counters are read and advanced without interleaving.
                synchronized (PushNotifier.class) {
                    buildNotification(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
