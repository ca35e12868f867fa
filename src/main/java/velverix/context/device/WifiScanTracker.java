/*
 * Watches connectivity changes, runs a delayed Wi-Fi scan, and uses the access points it sees to
 * label the device's place as office, home or other. The constructor registers a connectivity
 * receiver, and that receiver calls scheduleScan when the network state changes. After one second,
 * scheduleScan registers the one-shot scan-results receiver and starts a scan. That receiver
 * stores each visible BSSID per day and time slot, derives office BSSIDs from the daytime slot and
 * home BSSIDs from the night slot, rewrites the frequent and matched tables in CampaignDatabase,
 * and then asks Api to start location voting. stop cancels the timer and unregisters both
 * receivers, and the static fields are shared by every instance in the process.
 */
package velverix.context.device;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.context.prefs.DeviceUtils;
import velverix.context.prefs.PreferenceStore;
import velverix.context.rules.AppUsageRecord;
import velverix.context.rules.CampaignDatabase;
import velverix.context.rules.CampaignDatabase.TableName;
import velverix.context.rules.UsageColumns;
import velverix.util.context.location.LocationContext;
import velverix.util.common.SdkUtils;

public class WifiScanTracker {

    /**
     * Wall-clock milliseconds of the last handled or dropped scan-results broadcast; it is static,
     * so the 5000 ms debounce spans all instances.
     */
    private static long lastScanTime = 0;
    /**
     * Set to 0 after each handled non-empty scan; nothing in this class reads it.
     */
    public static long lastMatchTime = 0;
    private Context context = null;
    private WifiManager wifiManager = null;
    private Timer scanTimer = null;
    /**
     * Process-wide flag that is 1 once some instance has registered its connectivityReceiver; the
     * constructor registers only while it is 0, and stop resets it.
     */
    public static long receiverRegistered = 0;
    /**
     * Starts as UNKNOWN so that the first real state reported by a connectivity broadcast counts
     * as a change.
     */
    private NetworkInfo.State networkState = NetworkInfo.State.UNKNOWN;
    /**
     * Time of the last accepted state change, used to ignore changes that arrive within 5000 ms of
     * it.
     */
    private long lastNetworkChangeTime = 0;
    /**
     * Reacts to connectivity broadcasts by scheduling a scan. It does so only when the reported
     * NetworkInfo state differs from the last one kept and more than 5 seconds have passed since
     * that one, so quick flaps trigger at most one scan.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The extra may be absent, and a null value skips the broadcast.
                NetworkInfo networkInfo = intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                if (networkInfo != null) {
                    long changeTimeDiff = System.currentTimeMillis() - lastNetworkChangeTime;
                    if (networkState != networkInfo.getState() && changeTimeDiff > 5000) {
                        networkState = networkInfo.getState();
                        lastNetworkChangeTime = System.currentTimeMillis();
                        scheduleScan();
                    }
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * One-shot handler for scan results. scheduleScan registers it before each scan, and every
     * handled or dropped broadcast unregisters it, so each new scan needs a new registration.
     */
    private BroadcastReceiver scanResultsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // Without coarse or fine location the handler returns at once, before any
                // unregister call, so the receiver stays registered until stop or a later
                // broadcast.
                boolean coarseLoc = DeviceUtils.hasPermission(WifiScanTracker.this.context,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                boolean fineLoc = DeviceUtils.hasPermission(WifiScanTracker.this.context,
                        Manifest.permission.ACCESS_FINE_LOCATION);

                if (coarseLoc || fineLoc) {
                    try {
                        // Debounce: a broadcast arriving within 5000 ms of the previous handled or
                        // dropped one is ignored, and lastScanTime is refreshed even then, so the
                        // window restarts from the dropped broadcast. Example: handled at 0 s,
                        // dropped at 3 s, then a broadcast at 7 s is still within 5 s of 3 s and
                        // is dropped too.
                        long tDiff = System.currentTimeMillis() - lastScanTime;
                        if (tDiff < 5000) {
                            lastScanTime = System.currentTimeMillis();
                            try {
                                // A dropped broadcast also unregisters the receiver, so no further
                                // results are handled until scheduleScan registers it again.
                                WifiScanTracker.this.context.unregisterReceiver(scanResultsReceiver);
                            } catch (Exception e) {
                            }
                            return;
                        }
                        lastScanTime = System.currentTimeMillis();
                    } catch (Exception eep) {
                    }
                    WifiManager wifiMgr = (WifiManager) context.getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    // Results come from the last scan the system finished, read through the
                    // application context's WifiManager.
                    List<ScanResult> mScanResults = wifiMgr.getScanResults();

                    try {
                        // Unregistering right after reading results is what makes the receiver
                        // one-shot; the second unregister at the end then throws and is ignored.
                        WifiScanTracker.this.context.unregisterReceiver(scanResultsReceiver);
                    } catch (Exception e) {
                    }
                    // A null or empty result list skips all database work and the voting request.
                    if (null != mScanResults && mScanResults.size() > 0) {
                        CampaignDatabase database = CampaignDatabase.getInstance(WifiScanTracker.this.context);

                        // Keys are signal levels from calculateSignalLevel on a 0 to 99 scale,
                        // times the number of results, plus the count of entries put so far, so
                        // access points with the same level each keep a key of their own.
                        Map<Integer, ScanResult> signalLevels = new HashMap<Integer, ScanResult>();
                        for (ScanResult result : mScanResults) {
                            try {
                                signalLevels.put(
                                        WifiManager.calculateSignalLevel(result.level, 100) * mScanResults.size() + signalLevels.size(),
                                        result);
                            } catch (Exception e) {
                            }
                        }
                        // descendingMap orders entries from strongest to weakest level. This set
                        // is walked once by saveScanResults through the iterator, and again later
                        // by the office and home matching loops.
                        Set<Entry<Integer, ScanResult>> wifiSorted = new TreeMap<Integer, ScanResult>(
                                signalLevels).descendingMap().entrySet();
                        Iterator<Entry<Integer, ScanResult>> iterator = wifiSorted.iterator();

                        //--------save current scan into database------------//
                        saveScanResults(iterator);

                        //-----evaluate office  spot----------
                        Set<String> officeSet = frequentBssids(1);
                        // Office BSSIDs come from slot 1 (10:00 to 18:59) and home BSSIDs from
                        // slot 3 (22:00 to 07:59). The loop below removes any BSSID found in both
                        // sets, so such an access point counts as office only.
                        Set<String> homeSet = frequentBssids(3);
                        for (String bssid : officeSet) {
                            if (homeSet.contains(bssid)) {
                                homeSet.remove(bssid);
                            }
                        }

                        // evaluate current locationtype
                        AppUsageRecord locationRec = null;
                        //-------clear previous current office spot entries-----//
                        try {
                            // All current EWifiFrequentTbl rows are deleted, so the table holds
                            // only the WORK and HOME records written next.
                            List<AppUsageRecord> sameNameEntries = database.getRecords(
                                    TableName.EWifiFrequentTbl, 0, "");
                            if (sameNameEntries != null && sameNameEntries.size() > 0) {
                                for (AppUsageRecord rec : sameNameEntries) {
                                    database.deleteRecord(rec);
                                }
                            }
                        } catch (Exception e) {

                        }

                        try {
                            // Stores the office BSSIDs as JSON with type WORK and the BSSID array
                            // under hull, in the record's data field, timestamped in epoch
                            // seconds; an empty officeSet gives an empty array.
                            AppUsageRecord locationRecGlobal = new AppUsageRecord();
                            locationRecGlobal.setTableName(TableName.EWifiFrequentTbl.toString());
                            locationRecGlobal.setTimestamp(System.currentTimeMillis() / 1000);
                            JSONObject objectWork = new JSONObject();
                            objectWork.put("type", "WORK");
                            JSONArray jArrayWorkMac = new JSONArray(officeSet);
                            objectWork.put("hull", jArrayWorkMac);
                            locationRecGlobal.setData(objectWork.toString());
                            database.insertRecord(locationRecGlobal);
                        } catch (Exception ee) {

                        }

                        try {
                            // Same layout for the home BSSIDs, with type HOME.
                            AppUsageRecord locationRecGlobal = new AppUsageRecord();
                            locationRecGlobal.setTableName(TableName.EWifiFrequentTbl.toString());
                            locationRecGlobal.setTimestamp(System.currentTimeMillis() / 1000);
                            JSONObject objectHome = new JSONObject();
                            objectHome.put("type", "HOME");
                            JSONArray jArrayHomeMac = new JSONArray(homeSet);
                            objectHome.put("hull", jArrayHomeMac);
                            locationRecGlobal.setData(objectHome.toString());
                            database.insertRecord(locationRecGlobal);
                        } catch (Exception ee) {

                        }
                        //---------------save current location type for Work/Home/Other---------------//
                        long timestamp = System.currentTimeMillis() / 1000;
                        try {
                            locationRec = new AppUsageRecord();
                            if (database != null) {
                                locationRec.setTimestamp(timestamp);

                                // Local time of the match in yyyy-MM-dd HH:mm:ss.SSS form; it
                                // stays empty if formatting fails.
                                String tzStr = "";
                                try {
                                    String pattern = "yyyy-MM-dd HH:mm:ss.SSS";
                                    SimpleDateFormat sdformate = new SimpleDateFormat(pattern,
                                            Locale.ENGLISH);
                                    tzStr = sdformate.format(new java.sql.Date(System
                                            .currentTimeMillis()));
                                } catch (Exception eee) {
                                }

                                JSONObject jsonLoc = new JSONObject();
                                jsonLoc.put("type", LocationContext.LocationType.OTHER.toString());
                                jsonLoc.put("timestmp", tzStr);
                                boolean isLoc = false;
                                // Office wins over home. Any visible BSSID found in officeSet sets
                                // OFFICE, and the home pass runs only if none matched; if neither
                                // matches, the type stays OTHER.
                                for (Map.Entry<Integer, ScanResult> entry : wifiSorted) {
                                    if (officeSet.contains(entry.getValue().BSSID)) {
                                        jsonLoc.put("type", LocationContext.LocationType.OFFICE.toString());
                                        isLoc = true;
                                        break;
                                    }
                                }
                                if (!isLoc) {
                                    for (Map.Entry<Integer, ScanResult> entry : wifiSorted) {
                                        if (homeSet.contains(entry.getValue().BSSID)) {
                                            isLoc = true;
                                            jsonLoc.put("type", LocationContext.LocationType.HOME.toString());
                                            break;
                                        }
                                    }
                                }

                                if (!isLoc) {
                                    jsonLoc.put("type", LocationContext.LocationType.OTHER.toString());
                                }

                                locationRec.setData(jsonLoc.toString());
                            }
                        } catch (Exception eeee) {
                            // A failure while building the record leaves it null, which selects
                            // the fallback record below.
                            locationRec = null;
                        }
                        // EWifiMatchedTbl is emptied before the insert, so it holds a single
                        // record for the latest match.
                        if (database != null) {
                            //-------clear previous entries-----//
                            List<AppUsageRecord> sameNameEntries = database.getRecords(
                                    TableName.EWifiMatchedTbl, 0, "");
                            if (sameNameEntries != null && sameNameEntries.size() > 0) {
                                for (AppUsageRecord rec : sameNameEntries) {
                                    database.deleteRecord(rec);
                                }
                            }
                            try {

                                if (locationRec != null) {
                                    locationRec.setTableName(TableName.EWifiMatchedTbl.toString());
                                    database.insertRecord(locationRec);
                                } else {
                                    // The fallback record carries empty access point fields, type
                                    // OTHER and isconnected 0.
                                    String tzStr = "";
                                    try {
                                        String pattern = "yyyy-MM-dd HH:mm:ss.SSS";
                                        SimpleDateFormat sdformate = new SimpleDateFormat(pattern,
                                                Locale.ENGLISH);
                                        tzStr = sdformate.format(new java.sql.Date(System
                                                .currentTimeMillis()));
                                    } catch (Exception eee) {
                                    }

                                    JSONObject jsonLoc = new JSONObject();
                                    jsonLoc.put("bssid", "");
                                    jsonLoc.put("ssid", "");
                                    jsonLoc.put("freq", "");
                                    jsonLoc.put("level", "");
                                    jsonLoc.put("type", LocationContext.LocationType.OTHER.toString());
                                    jsonLoc.put("timestmp", tzStr);
                                    jsonLoc.put("isconnected", "0");

                                    locationRec = new AppUsageRecord();
                                    locationRec.setTimestamp(timestamp);
                                    locationRec.setData(jsonLoc.toString());
                                    locationRec.setTableName(TableName.EWifiMatchedTbl.toString());
                                    database.insertRecord(locationRec);
                                }

                            } catch (Exception e) {

                            }
                        }
                        // Reset after every handled non-empty scan, just before voting is
                        // requested.
                        lastMatchTime = 0;
                        startVotingManager();
                    }

                } else {
                    return;
                }
                try{
                    WifiScanTracker.this.context.unregisterReceiver(scanResultsReceiver);
                } catch (Exception e) {

                }
            }catch(Exception e){
            }
        }

        // Records each visible BSSID under the current day and time slot. Hours 10 to 18 give slot
        // 1, 19 to 21 slot 2, 22 to 7 slot 3 and 8 to 9 slot 4, so every hour maps to one slot;
        // scans in slots 2 and 4 are not saved. A BSSID seen again in the same day and slot has
        // its count raised by one and its level replaced; otherwise a new row with count 1 is
        // added. Afterwards it deletes scanned rows whose UsageColumns.colNames[7] value is at or
        // before the start of the day seven days back.
        private void saveScanResults(Iterator<Entry<Integer, ScanResult>> iterator) {
            try {
                CampaignDatabase database = CampaignDatabase.getInstance(context);
                int slot = -1;
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(System.currentTimeMillis()));

                int timeOfday = cal.get(Calendar.HOUR_OF_DAY);
                if (timeOfday >= 10 && timeOfday <= 18) {
                    slot = 1;
                } else if (timeOfday >= 19 && timeOfday <= 21) {
                    slot = 2;
                } else if (timeOfday >= 22 || timeOfday <= 7) {
                    slot = 3;
                } else if (timeOfday >= 8 && timeOfday <= 9) {
                    slot = 4;
                }
                if (slot != 2 && slot != 4) {
                    //---------save scan results-------
                    cal.set(Calendar.HOUR, 0);
                    // Truncating to midnight makes the timestamp the start of the current day in
                    // seconds, so each BSSID has one row per day and slot. Example: scans at 11:00
                    // and 15:00 on the same day both hit the same slot 1 row, leaving count 2.
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    long timestamp = cal.getTimeInMillis() / 1000;
                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
                    int day = cal.get(Calendar.DAY_OF_WEEK);

                    TableName name = TableName.EWifiScannedTbl;
                    //----check for previous entries---------//
                    while (iterator.hasNext()) {
                        Entry<Integer, ScanResult> entry = iterator.next();
                        ScanResult result = entry.getValue();
                        try {
                            // The lookup key is the name, the BSSID in package, the day start in
                            // timestamp_epoch and the slot in the first column; only the first
                            // match is updated.
                            List<AppUsageRecord> sameNameEntries = database.query(
                                    "name = ? AND package = ? AND timestamp_epoch = ? AND first = ? ",
                                    new String[] {
                                            name.toString(), result.BSSID, timestamp + "",
                                            slot + ""
                                    }, null);

                            if (sameNameEntries != null && sameNameEntries.size() > 0) {
                                AppUsageRecord rec = sameNameEntries.get(0);
                                if (rec != null) {
                                    rec.setCount((rec.getCount() + 1));
                                    rec.setLevel(result.level);
                                    database.updateRecord(rec);
                                }
                            } else {
                                AppUsageRecord newRec = new AppUsageRecord();
                                newRec.setPackage(result.BSSID);
                                newRec.setSlot(slot);
                                newRec.setDay(day);
                                newRec.setCount(1);
                                newRec.setLevel(result.level);
                                newRec.setTimestamp(timestamp);
                                newRec.setTableName(TableName.EWifiScannedTbl.toString());
                                database.insertRecord(newRec);
                            }

                        } catch (Exception e) {

                        }
                    }
                    //-----------clear  archives app data over 7 days--------//
                    cal.add(Calendar.DAY_OF_MONTH, -7);
                    // After stepping back seven days the calendar is still at midnight, so the
                    // cutoff is the start of that day in seconds.
                    long cutoffSeconds = cal.getTimeInMillis() / 1000;
                    StringBuilder stringbuilder = new StringBuilder();
                    stringbuilder.append("DELETE FROM currentappdata WHERE ")
                            .append(UsageColumns.colNames[7]).append(" <= ").append(cutoffSeconds)
                            .append(" AND ");
                    stringbuilder.append(UsageColumns.colNames[1]).append(" = ")
                            .append(TableName.EWifiScannedTbl.toString());
                    // Any failure here or above is swallowed, so a scan that fails to save still
                    // goes on to evaluation.
                    database.execute(stringbuilder.toString());
                }
            } catch (Exception e) {

            }
        }

        // Returns the BSSIDs seen most often in the given slot. It sums counts per BSSID over all
        // stored days, tracks the largest total, and keeps every BSSID whose total reaches 75
        // percent of that total. Example: totals A=8, B=6 and C=3 give max 8 and cutoff 6, so A
        // and B are returned. With no records the set is empty, and a failing query also yields an
        // empty set.
        private Set<String> frequentBssids(final int slot) {
            final Set<String> mset = new HashSet<String>();
            try {
                CampaignDatabase database = CampaignDatabase.getInstance(context);
                TableName name = TableName.EWifiScannedTbl;
                String colString = "name = ? AND first = ? ";

                List<AppUsageRecord> records = database.query(colString, new String[] {
                        name.toString(), (slot) + ""
                }, "counts DESC");
                // Maps each BSSID to a map holding its running total under count and its set of
                // weekdays under day.
                HashMap<String, HashMap<String, Object>> finalList = new HashMap<String, HashMap<String, Object>>();

                long max = 0;
                if (records != null && records.size() > 0) {
                    for (AppUsageRecord rec : records) {
                        try {
                            if (rec != null) {
                                String mac = rec.getPackage();
                                HashMap<String, Object> bssidStats = finalList.get(mac);
                                Set<Object> daySet = null;
                                if (bssidStats != null && !bssidStats.isEmpty()) {
                                    //-----------get count-------//
                                    int total = (Integer) bssidStats.get("count");
                                    total = total + rec.getCount();
                                    bssidStats.put("count", total);
                                    // max follows the running total rather than single rows, so a
                                    // BSSID seen on several days can set it.
                                    if (total > max) {
                                        max = total;
                                    }
                                    daySet = (Set<Object>) bssidStats.get("day");
                                    daySet.add(rec.getDay());
                                } else {
                                    bssidStats = new HashMap<String, Object>();
                                    bssidStats.put("count", rec.getCount());
                                    if (rec.getCount() > max) {
                                        max = rec.getCount();
                                    }
                                    daySet = new HashSet<Object>();
                                    daySet.add(rec.getDay());
                                }
                                bssidStats.put("day", daySet);
                                finalList.put(mac, bssidStats);
                            }

                        } catch (Exception e2) {

                        }
                    }
                }
                // The cast truncates: max 7 gives a cutoff of 5, because 0.75 × 7 = 5.25.
                long refCount = max > 0 ? (long) (0.75 * max) : 0;
                Set<String> macSet = finalList.keySet();
                for (String bssid : macSet) {
                    try {
                        HashMap<String, Object> bssidStats = finalList.get(bssid);
                        if (bssidStats != null) {
                            int count = (Integer) bssidStats.get("count");
                            if (count >= refCount) {
                                //----------check for access points that have significantly more counts then the other access points---------//
                                mset.add(bssid);
                            }
                        }
                    } catch (Exception e3) {

                    }
                }
            } catch (Exception e) {
            }
            return mset;
        }

        // Asks the Api singleton to start voting in the LOCATION category; failures are ignored.
        public void startVotingManager() {
            try {
                Api.getInstance().fireEvent("votingmgr_start_voting", "votingmgr_voting_type",
                        SdkUtils.StorageConstants.VotingCategory.LOCATION.toString());
            } catch (Exception e) {

            }
        }
    };

    /**
     * Keeps the given context for later receiver registration and system-service lookups. The
     * connectivity receiver is registered only when a WifiManager was obtained and no instance has
     * registered one yet, so a second instance created while the flag is 1 never receives
     * connectivity broadcasts.
     */
    public WifiScanTracker(Context ctx) {
        context = ctx;
        try {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
        } catch (Exception e) {

        }
        try {
            if (wifiManager != null) {
                if (receiverRegistered == 0) {
                    receiverRegistered = 1;
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    context.registerReceiver(connectivityReceiver, filter);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Arms a single pending scan. It does nothing unless the placesLibSoName preference is
     * non-empty, the app holds ACCESS_WIFI_STATE, CHANGE_WIFI_STATE and coarse or fine location,
     * and the hotspot is off. Any earlier timer is cancelled first, so repeated calls within the
     * one-second delay collapse into one scan.
     */
    public void scheduleScan() {
        try {
            try {
                String placeLib = PreferenceStore.getValue("placesLibSoName", context);
                if (null == placeLib) {
                    return;
                } else {
                    if (!(placeLib.length() > 0)) {
                        return;
                    }
                }
            } catch (UnsatisfiedLinkError errr) {
                return;
            }
            try {
                // WifiManager is looked up again on each call, replacing the one obtained in the
                // constructor.
                wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);
            } catch (Exception e) {

            }
            if (wifiManager != null) {
                boolean accessWifiState = DeviceUtils.hasPermission(context,
                        Manifest.permission.ACCESS_WIFI_STATE);
                boolean changeWifiState = DeviceUtils.hasPermission(context,
                        Manifest.permission.CHANGE_WIFI_STATE);
                boolean hotspotOn = DeviceUtils.isHotspotEnabled(context);
                boolean coarseLoc = DeviceUtils.hasPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                boolean fineLoc = DeviceUtils.hasPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION);

                if (accessWifiState && changeWifiState && !hotspotOn && (coarseLoc || fineLoc)) {

                    if (scanTimer != null) {
                        scanTimer.cancel();
                        scanTimer.purge();
                    }
                    scanTimer = new Timer();
                    scanTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // The results receiver is registered just before startScan so it can
                            // see the broadcast for this scan; it unregisters itself once it
                            // handles or drops one.
                            if (scanResultsReceiver != null) {

                                IntentFilter sfilter = new IntentFilter();
                                sfilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                                context.registerReceiver(scanResultsReceiver, sfilter);
                            }
                            if (null != wifiManager) {
                                // With Wi-Fi disabled no scan starts, but the receiver stays
                                // registered and may handle a later results broadcast.
                                if (wifiManager.isWifiEnabled()) {
                                    wifiManager.startScan();
                                }
                            }
                        }
                    }, 1000);//---------scan after 1 second-------//
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Cancels any pending scan and unregisters both receivers. Each step has its own try because
     * unregistering a receiver that is not registered throws, and nothing happens at all when no
     * WifiManager was obtained.
     */
    public void stop() {
        if (wifiManager != null) {

            try {
                if (scanTimer != null) {
                    scanTimer.cancel();
                    scanTimer.purge();
                }
            } catch (Exception e) {
            }

            try {
                context.unregisterReceiver(scanResultsReceiver);
            } catch (Exception e) {
            }

            try {
                // The flag is cleared before unregistering, so it is reset even if this instance
                // never registered the receiver, letting a later instance register again.
                receiverRegistered = 0;
                context.unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
            }
        }
    }
}
