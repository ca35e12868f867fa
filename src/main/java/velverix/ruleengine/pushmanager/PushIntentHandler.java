/*
 * Turns a tapped or dismissed notification's intent into tracking events, an optional app or
 * browser launch, and a follow-up intent that reports the outcome. handleNotificationAction reads
 * string extras from the incoming intent, URL-decodes the target and extra-data values, and
 * branches on the "f" action. A "c" action tracks a click, cancels the notification, starts a
 * ButtonActionTask for button taps and opens a URL or the app's launch activity. A "d" action
 * tracks a deletion. Every non-empty action ends by building a second intent with "tap", "url" and
 * "cdata" extras and passing it to dispatchIntent, either at once or after a background HTTP
 * fetch.
 */
package velverix.ruleengine.pushmanager;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import velverix.analytics.handler.EventSender;
import velverix.context.prefs.DeviceUtils;
import velverix.ruleengine.campaign.ButtonActionTask;
import velverix.util.net.HttpClient2;
import velverix.util.common.SdkUtils.CampaignTypes.CampaignType;

/**
 * Holds no fields, so one instance can handle any number of intents in sequence.
 */
public class PushIntentHandler {

    /**
     * Delivers the follow-up intent. On API 26 and above it schedules a job for the first service
     * that resolves the intent; below 26 it broadcasts the intent only when some receiver matches.
     * Exceptions are printed and swallowed, so callers never learn whether delivery happened.
     */
    private void dispatchIntent(Context context, Intent intent) {
        try {
            PackageManager pkgManager = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// Oreo and above APIs
                ComponentName cName = null;
                List<ResolveInfo> qIntentServices = pkgManager.queryIntentServices(intent, 0);
                // The loop breaks on its first pass, so only the first service returned gets the
                // job. An empty list leaves cName null, and nothing is scheduled.
                for (ResolveInfo qis : qIntentServices) {
                    cName = new ComponentName(qis.serviceInfo.packageName, qis.serviceInfo.name);
                    break;
                }
                if (cName != null) {
                    // The job id is always 0. Under JobScheduler rules, scheduling again with the
                    // same id replaces a still-pending job instead of adding a second one.
                    JobInfo.Builder builder = new JobInfo.Builder(0, cName);
                    // The 3000 ms override deadline makes the job run within about three seconds,
                    // even though no other constraints are set.
                    builder.setOverrideDeadline(3000);
                    // JobInfo extras must be a PersistableBundle, so the intent's Bundle is
                    // converted. Only these extras reach the job; the intent's action and flags
                    // are used only to resolve the service.
                    builder.setExtras(DeviceUtils.toPersistableBundle(intent.getExtras()));
                    JobScheduler jScheduler = context.getSystemService(JobScheduler.class);
                    jScheduler.schedule(builder.build());
                }
            } else {// Pre Oreo
                // On this path a receiver query is made first, so nothing is broadcast when no
                // receiver listens for the intent.
                List<ResolveInfo> list = pkgManager.queryBroadcastReceivers(intent, 0);
                if (list != null) {
                    if (list.size() > 0) {
                        context.getApplicationContext().sendBroadcast(intent);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the "f" extra is non-empty. If the intent carries no extras, getString throws
     * a NullPointerException, the outermost catch takes it, and nothing happens.
     */
    public void handleNotificationAction(Context context, Intent intent) {
        try {
            Bundle inExtras = intent.getExtras();
            String action = inExtras.getString("f");
            if (action != null) {
                if (action.isEmpty() == false) {
                    String captureCampaignId = inExtras.getString("i");
                    // This intent is filled as the method runs and dispatched at the end for any
                    // non-empty action. Actions other than "c" and "d" send it with no "tap"
                    // extra.
                    Intent notifyEvthenIntent = new Intent();
                    HashMap<String, String> map = new HashMap<>();
                    try {
                        // Any non-empty "t" extra adds "camp_type" = "transactional" to map. The
                        // same map goes with both the click event and the delete event.
                        String isTranSameTask = inExtras.getString("t");
                        if (isTranSameTask != null && isTranSameTask.length() > 0) {
                            map.put("camp_type", "transactional");
                        }
                    } catch (Exception ee) {
                    }
                    String targetUrl = intent.getStringExtra("u");
                    if (targetUrl != null) {
                        try {
                            if (targetUrl.length() > 0) {
                                targetUrl = URLDecoder.decode(targetUrl, "UTF-8");
                            }
                        } catch (Exception exc) {
                        }
                    }
                    String cexData = intent.getStringExtra("ex");
                    if (cexData != null) {
                        try {
                            if (cexData.length() > 0) {
                                cexData = URLDecoder.decode(cexData, "UTF-8");
                            }
                        } catch (Exception exc) {
                        }
                    }
                    // Steps run in this order: track the click, cancel the notification, start the
                    // button task, then decide what to open. Each step has its own catch, so a
                    // failure in one does not stop the next.
                    if (action.equalsIgnoreCase("c"))//clicked
                    {
                        if (captureCampaignId != null) {
                            if (captureCampaignId.length() > 0) {
                                // The click is tracked only for a non-empty campaign id. The rest
                                // of the branch runs either way.
                                EventSender.trackEventDataWithContext(CampaignType.CmpTypeClicked.getValue(), captureCampaignId, map, context);
                            }
                        }
                        String actionType = inExtras.getString("r");
                        String subActon = inExtras.getString("x");
                        try {
                            // getInt returns 0 when "n" is absent, so the cancel runs only for a
                            // positive notification id. After the cancel, the CLOSE_SYSTEM_DIALOGS
                            // broadcast asks the system to collapse the notification shade.
                            int notifyId = inExtras.getInt("n");
                            if (notifyId > 0) {
                                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancel(notifyId);
                                Intent close = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
                                context.sendBroadcast(close);
                            }
                        } catch (Exception e) {

                        }
                        try {
                            // The test passes for every value except -1, including the 0 that
                            // getInt returns when "bi" is missing. Whether a task starts depends
                            // on the non-empty "bt" check below.
                            int buttonIndex = inExtras.getInt("bi");
                            if (buttonIndex != -1 || buttonIndex > 0) {
                                CampaignType cType = CampaignType.CmpPushTypeBtn1;
                                // Indexes 2001, 2002 and 2003 select buttons 1 to 3. Any other
                                // index keeps the Btn1 default set just above.
                                switch (buttonIndex) {
                                    case 2001:
                                        cType = CampaignType.CmpPushTypeBtn1;
                                        break;
                                    case 2002:
                                        cType = CampaignType.CmpPushTypeBtn2;
                                        break;
                                    case 2003:
                                        cType = CampaignType.CmpPushTypeBtn3;
                                        break;
                                }
                                String defaultValue = inExtras.getString("bt");
                                if (defaultValue != null) {
                                    if (defaultValue.length() > 0) {
                                        // The task gets a one-element list holding the campaign
                                        // id, which can be null when "i" was absent.
                                        ArrayList<String> cIds = new ArrayList<>();
                                        cIds.add(captureCampaignId);
                                        ButtonActionTask handler = new ButtonActionTask(context, cIds, cType, defaultValue);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                            // THREAD_POOL_EXECUTOR runs the task alongside other
                                            // AsyncTasks instead of queueing it behind them on the
                                            // serial executor.
                                            handler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        } else {
                                            handler.execute();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A missing or empty "r" launches the app, and "expand" opens nothing.
                        // "exturl" opens targetUrl, and any other value launches the app.
                        if (actionType != null) {
                            if (actionType.isEmpty() == false) {
                                if (!actionType.equalsIgnoreCase("expand")) {
                                    if (actionType.equalsIgnoreCase("exturl")) {
                                        try {
                                            Intent browserIntent = null;
                                            // A non-empty "x" chooses how to open the URL. "lp"
                                            // opens a plain VIEW intent. "dl" opens a browsable
                                            // VIEW intent only if some activity resolves it, and
                                            // otherwise launches the app. Any other value leaves
                                            // browserIntent null, so nothing opens.
                                            if (subActon != null && subActon.length() > 0) {
                                                if (subActon.equalsIgnoreCase("lp")) {
                                                    browserIntent = new Intent("android.intent.action.VIEW", Uri
                                                            .parse(targetUrl));
                                                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                } else if (subActon.equalsIgnoreCase("dl")) {
                                                    Uri myUri = Uri.parse(targetUrl);
                                                    browserIntent = new Intent(Intent.ACTION_VIEW, myUri);
                                                    browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                                    browserIntent.setData(myUri);
                                                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    boolean validAction = false;
                                                    PackageManager packageManager = context.getPackageManager();
                                                    try {
                                                        // A non-empty result means at least one installed
                                                        // activity can handle the deep link.
                                                        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(browserIntent, PackageManager.GET_RESOLVED_FILTER);
                                                        if (resInfos != null) {
                                                            if (resInfos.size() > 0)
                                                                validAction = true;
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (!validAction) {
                                                        // If the app has no launch activity, this returns
                                                        // null. setFlags then throws, and the enclosing
                                                        // catch ends the branch without opening anything.
                                                        browserIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
                                                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                                    }
                                                }
                                            } else {
                                                if (targetUrl != null && (targetUrl.startsWith("http://") || targetUrl.startsWith("https://"))) {
                                                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                                                            .parse(targetUrl));
                                                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                } else if (targetUrl != null) {
                                                    if (targetUrl.length() > 0) {
                                                        if (targetUrl.contains("://")) {
                                                            Uri myUri = Uri.parse(targetUrl);
                                                            browserIntent = new Intent(Intent.ACTION_VIEW, myUri);
                                                            browserIntent.setData(myUri);
                                                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        }
                                                    }
                                                }
                                            }
                                            if (browserIntent != null) {
                                                try {
                                                    context.startActivity(browserIntent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    try {
                                                        String httpUrl = "http://" + targetUrl;
                                                        browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                                                                .parse(httpUrl));
                                                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        context.startActivity(browserIntent);
                                                    } catch (Exception ert) {
                                                        ert.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // Launch the app
                                        Intent browserIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                                        // NEW_TASK is required when starting an activity from a
                                        // non-Activity context. RESET_TASK_IF_NEEDED brings an
                                        // existing task forward the way a launcher tap does.
                                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                        context.startActivity(browserIntent);
                                    }
                                }
                            } else {
                                // Launch the app
                                Intent browserIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                context.startActivity(browserIntent);
                            }
                        } else {
                            // Launch the app
                            Intent browserIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            context.startActivity(browserIntent);
                        }
                        // "tap" is "true" after any click action, even when no activity was
                        // opened.
                        notifyEvthenIntent.putExtra("tap", "true");
                    } else if (action.equalsIgnoreCase("d")) {
                        if (captureCampaignId != null) {
                            if (captureCampaignId.length() > 0) {
                                // A deletion is tracked only for a non-empty campaign id, using
                                // the same map as clicks.
                                EventSender.trackEventDataWithContext(CampaignType.CmpTypeDeleted.getValue(), captureCampaignId, map, context);
                            }
                        }
                        notifyEvthenIntent.putExtra("tap", "false");
                    }
                    try {
                        // FLAG_INCLUDE_STOPPED_PACKAGES lets the pre-Oreo broadcast reach
                        // receivers in apps that are in the stopped state.
                        notifyEvthenIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        notifyEvthenIntent.setAction("com.appice.campaignEvent");
                        if (targetUrl != null) {
                            try {
                                if (targetUrl.length() > 0) {
                                    // The regex \" matches a plain double quote, so every quote
                                    // character is removed. For example, "\"a\"" becomes a.
                                    targetUrl = targetUrl.replaceAll("\\\"", "");
                                    notifyEvthenIntent.putExtra("url", targetUrl);
                                }
                            } catch (Exception ee) {
                            }
                        }
                        // Extra data given as a URL is fetched in the background before dispatching
                        boolean sameTask = false;
                        try {
                            if (cexData != null) {
                                if (cexData.length() > 0) {
                                    // An http or https value sets sameTask and sends delivery to
                                    // the background fetch below. Any other value, with its quotes
                                    // removed, becomes "cdata" unchanged.
                                    if (cexData.startsWith("http://") || cexData.startsWith("https://")) {
                                        sameTask = true;
                                    } else {
                                        cexData = cexData.replaceAll("\\\"", "");
                                        notifyEvthenIntent.putExtra("cdata", cexData);
                                    }
                                }
                            }
                        } catch (Exception et) {

                        }
                        if (!sameTask) {
                            dispatchIntent(context, notifyEvthenIntent);
                        } else {
                            try {
                                // doInBackground casts params by position: intent, context, then
                                // URL. The execute calls below must keep that order.
                                AsyncTask task = new AsyncTask() {
                                    @Override
                                    protected Object doInBackground(Object[] params) {
                                        try {
                                            Intent dataIntent = (Intent) params[0];
                                            Context cx = (Context) params[1];
                                            String cExtData = (String) params[2];
                                            HttpClient2 client = new HttpClient2(cx);
                                            // The response body replaces the URL as the "cdata"
                                            // value. If the request or the quote stripping throws,
                                            // the catch still dispatches the intent without
                                            // "cdata".
                                            cExtData = client.request(cExtData, "", null);
                                            cExtData = cExtData.replaceAll("\\\"", "");
                                            dataIntent.putExtra("cdata", cExtData);
                                            dispatchIntent(cx, dataIntent);
                                        } catch (Exception ew) {
                                            dispatchIntent((Context) params[1], (Intent) params[0]); // the event without the extra data
                                        }
                                        return null;
                                    }
                                };
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notifyEvthenIntent, context, cexData);
                                } else {
                                    task.execute(notifyEvthenIntent, context, cexData);
                                }
                            } catch (Exception ed) {
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
