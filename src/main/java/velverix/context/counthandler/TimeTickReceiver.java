/*
 * Maintains a repeating alarm for push campaigns that need checking more often than every 15
 * minutes. setupTimeTickReceiver scans stored campaign rows and finds the smallest interval below
 * 15 minutes among PUSH campaigns that are not expired and are under their show limit. It then
 * schedules or cancels the alarm and records the chosen interval in pushMinLastDiffTime. Each
 * alarm broadcast reaches onReceive, which fires a voting event tagged with the TIME category.
 */
package velverix.context.counthandler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import velverix.activitysdk.Api;
import velverix.context.prefs.PreferenceStore;
import velverix.context.rules.AppUsageRecord;
import velverix.context.rules.CampaignDatabase;
import velverix.context.rules.DisplayRule;
import velverix.util.common.SdkUtils;

public class TimeTickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            String votingType = SdkUtils.StorageConstants.VotingCategory.TIME.toString();
            Api.getInstance().fireEvent("votingmgr_already_voted", "votingmgr_voting_type", votingType);
        }
        catch (Exception err){}
    }

    private static void scheduleAlarm(Context context,long waitTime){
        try
        {
            Intent intent = new Intent(context, TimeTickReceiver.class);
            // The same target class and request code 100 let cancelAlarm build a matching
            // PendingIntent that cancels this alarm.
            final PendingIntent pIntent = PendingIntent.getBroadcast(context, 100, intent,PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The trigger is 1000 ms of elapsed time since boot, which has already passed, so the
            // first broadcast comes at once and then repeats every waitTime ms.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,1000L,waitTime, pIntent);
        }
        catch(Exception err){}
    }

    private static void cancelAlarm(Context context){
        try
        {
            Intent intent = new Intent(context, TimeTickReceiver.class);
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 100, intent,PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pIntent);
        }
        catch(Exception err){}
    }

    public static void setupTimeTickReceiver(Context context,boolean removeOld)
    {
        try
        {
            long time15min = (15 * 60 * 1000);
            // The minimum starts at 15 minutes, so only shorter campaign gaps can lower it.
            long nextTimer = time15min;
            if(removeOld){cancelAlarm(context);}

            CampaignDatabase dbHandler = CampaignDatabase.getInstance(context);
            List<AppUsageRecord> assets = dbHandler.getRecords(CampaignDatabase.TableName.EAppPushCmpTbl, 0, "");
            if(assets!=null && assets.size()>0)
            {
                for(AppUsageRecord rule: assets)
                {
                    try
                    {
                        if(rule==null)continue;
                        DisplayRule cCriteria = new DisplayRule(rule.getData());
                        boolean isItemSuspended = cCriteria.isExpired();

                        int frequencyPerDay = rule.getViewCount();
                        int displayLimit = cCriteria.getShowLimit();

                        if(isItemSuspended)continue;//item was suspended
                        // A show limit of -1 means unlimited. With a limit of 3 and a view count
                        // of 3, the campaign is skipped.
                        if(displayLimit!=-1 && frequencyPerDay>=displayLimit)continue;//FrequencyLimit exceed
                        if(!cCriteria.getType().equalsIgnoreCase("PUSH"))continue;//Only PUSH is required for Scheduling

                        long timeGap = cCriteria.getIntervalMillis();
                        // For example, active PUSH gaps of 20, 5 and 10 minutes leave nextTimer at
                        // 5 minutes; the 20 minute gap is ignored.
                        if(timeGap < time15min)//only gaps shorter than the 15 minutes cycle need a timer
                        {
                            if(timeGap < nextTimer)//get minimum time from campaigns
                            {
                                nextTimer = timeGap;
                            }
                        }
                    }
                    catch (Exception err){}
                }
            }

            long oldTimer = PreferenceStore.getLong("pushMinLastDiffTime",context);
            if(nextTimer<time15min)
            {
                // With removeOld the old alarm is already cancelled, so the code always schedules.
                // Otherwise it keeps the alarm when the stored interval equals the new one, and
                // cancels first when the stored interval is larger. A smaller or -1 stored value
                // reschedules straight away, and AlarmManager replaces the alarm for the same
                // PendingIntent.
                boolean existingAlarm = true;
                if(!removeOld)
                {
                    if(oldTimer==nextTimer)
                    {
                        existingAlarm = false;
                    }
                    else if(oldTimer>nextTimer)//cancel previous timer, update new timer, as per latest campaign rules
                    {
                        cancelAlarm(context);
                    }
                }
                if(existingAlarm)
                {
                    scheduleAlarm(context,nextTimer);
                    PreferenceStore.putLong("pushMinLastDiffTime",nextTimer,context);
                }
            }
            else//no campaign needs a shorter cycle than 15 minutes
            {
                // No active campaign needs a cycle under 15 minutes, so the alarm is removed and
                // -1 marks that none is set.
                cancelAlarm(context);
                PreferenceStore.putLong("pushMinLastDiffTime",-1,context);
            }
        }
        catch(Exception err){}
    }
}
