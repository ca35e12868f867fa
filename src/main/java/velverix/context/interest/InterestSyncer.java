package velverix.context.interest;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import velverix.activitysdk.Api;
import velverix.context.rules.AppUsageRecord;
import velverix.context.rules.CampaignDatabase;
import velverix.jni.connector.InterestHandler;
import velverix.util.common.SdkUtils;

/**
 * Works out the user's interests on the device from the installed apps and their use
 * (InterestHandler), stores them as the current interests, and starts INTEREST voting.
 */
public class InterestSyncer {

    private final Context context;

    public InterestSyncer(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Runs in the background; callers are receivers on the main thread. */
    public void sync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<String> interests = new InterestHandler().ProcessUserInfo(installedApps(), usageSeconds());
                    save(new JSONArray(interests).toString());
                } catch (Exception e) {
                }
            }
        }).start();
    }

    private ArrayList<String> installedApps() {
        ArrayList<String> apps = new ArrayList<String>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(info.packageName);
            }
        }
        return apps;
    }

    /** Foreground seconds per package over the last week; empty without usage access. */
    private HashMap<String, Integer> usageSeconds() {
        HashMap<String, Integer> usage = new HashMap<String, Integer>();
        try {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 7L * 24 * 3600 * 1000, now);
            if (stats != null) {
                for (UsageStats s : stats) {
                    Integer old = usage.get(s.getPackageName());
                    int secs = (int) (s.getTotalTimeInForeground() / 1000);
                    usage.put(s.getPackageName(), old == null ? secs : old + secs);
                }
            }
        } catch (Exception e) {
        }
        return usage;
    }

    private void save(String interests) {
        CampaignDatabase db = CampaignDatabase.getInstance(context);
        for (AppUsageRecord old : db.getRecords(CampaignDatabase.TableName.EInterestFrequentTbl, 0, "")) {
            db.deleteRecord(old);
        }
        AppUsageRecord record = new AppUsageRecord();
        record.setTableName(CampaignDatabase.TableName.EInterestFrequentTbl.toString());
        record.setTimestamp(System.currentTimeMillis() / 1000);
        record.setData(interests);
        db.insertRecord(record);
        try {
            Api.getInstance().fireEvent("votingmgr_start_voting", "votingmgr_voting_type",
                    SdkUtils.StorageConstants.VotingCategory.INTEREST.toString());
        } catch (Exception e) {
        }
    }
}
