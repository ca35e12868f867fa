package velverix.context.rules;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's store of campaigns, Wi-Fi scans, locations, profile data and cached calls: one SQLite
 * table "currentappdata" whose column "name" holds the logical table (a TableName).
 */
public class CampaignDatabase extends SQLiteOpenHelper {

    /**
     * Logical tables. Each is stored in column "name" as its code, which is what toString()
     * gives, so it can stand in SQL text as a literal.
     */
    public enum TableName {
        EAppFeedbackCmpTbl(1), EAppPushCmpTbl(2), EAppInAppCmpTbl(3), EAppRatingCmpTbl(4),
        EAppSurveyCmpTbl(5), EAppAtRiskCmpTbl(6), EAppFunnelCmpTbl(7), ECampaignHistoryTbl(8),
        ECachedApiCallsTbl(9), EUserProfileTbl(10), EGenderFrequentTbl(11), EGeoFrequentTbl(12),
        EInterestFrequentTbl(13), ELocationFrequentTbl(14), EWifiFrequentTbl(15),
        EWifiScannedTbl(16), EWifiMatchedTbl(17), ELocationMatchedtbl(18), ELocationCachedTbl(19),
        EEventsFrequentTbl(20);

        private final int code;

        TableName(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return String.valueOf(code);
        }
    }

    private static final String TABLE = "currentappdata";
    private static final TableName[] CAMPAIGN_TABLES = {
            TableName.EAppFeedbackCmpTbl, TableName.EAppPushCmpTbl, TableName.EAppInAppCmpTbl,
            TableName.EAppRatingCmpTbl, TableName.EAppSurveyCmpTbl
    };

    private static CampaignDatabase instance;
    private static Context instanceContext;

    /** One store per application. */
    public static synchronized CampaignDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instanceContext != app) {
            instance = new CampaignDatabase(app);
            instanceContext = app;
        }
        return instance;
    }

    private CampaignDatabase(Context context) {
        super(context, "ContextCampaigns", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String[] c = UsageColumns.colNames;
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (" + c[0]
                + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 1; i < c.length; i++) {
            boolean text = i == 1 || i == 2 || i == 3 || i == 10 || i == 17 || i == 19;
            sql.append(", ").append(c[i]).append(text ? " TEXT" : " INTEGER DEFAULT 0");
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** All rows of one logical table, oldest first; never null. */
    public synchronized List<AppUsageRecord> getRecords(TableName table, long since, String filter) {
        return query(UsageColumns.colNames[1] + " = ?", new String[] {table.toString()}, null);
    }

    /** The rows of the campaign tables, oldest first. */
    public synchronized List<AppUsageRecord> getAllRecords() {
        StringBuilder where = new StringBuilder(UsageColumns.colNames[1] + " IN (");
        String[] args = new String[CAMPAIGN_TABLES.length];
        for (int i = 0; i < args.length; i++) {
            where.append(i == 0 ? "?" : ", ?");
            args[i] = CAMPAIGN_TABLES[i].toString();
        }
        return query(where.append(")").toString(), args, null);
    }

    public synchronized List<AppUsageRecord> query(String selection, String[] selectionArgs, String orderBy) {
        List<AppUsageRecord> records = new ArrayList<AppUsageRecord>();
        Cursor cursor = null;
        try {
            cursor = getWritableDatabase().query(TABLE, null, selection, selectionArgs, null, null,
                    orderBy != null ? orderBy : UsageColumns.colNames[0] + " ASC");
            while (cursor.moveToNext()) {
                records.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    public synchronized void insertRecord(AppUsageRecord record) {
        try {
            record.id = getWritableDatabase().insert(TABLE, null, toValues(record));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void updateRecord(AppUsageRecord record) {
        try {
            getWritableDatabase().update(TABLE, toValues(record), UsageColumns.colNames[0] + " = ?",
                    new String[] {String.valueOf(record.id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void deleteRecord(AppUsageRecord record) {
        try {
            getWritableDatabase().delete(TABLE, UsageColumns.colNames[0] + " = ?",
                    new String[] {String.valueOf(record.id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void execute(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    private static ContentValues toValues(AppUsageRecord r) {
        String[] c = UsageColumns.colNames;
        ContentValues v = new ContentValues();
        v.put(c[1], r.getTableName());
        v.put(c[2], r.getPackage());
        v.put(c[3], r.getData());
        v.put(c[4], r.getSlot());
        v.put(c[5], r.getCount());
        v.put(c[6], r.getUrlType());
        v.put(c[7], r.getTimestamp());
        v.put(c[8], r.getDay());
        v.put(c[9], r.getLevel());
        v.put(c[10], r.getEventType());
        v.put(c[11], r.getLastUpdated());
        v.put(c[12], r.getApiType());
        v.put(c[13], r.getViewCount());
        v.put(c[14], r.getLastDisplayTime());
        v.put(c[15], r.getPushFlag());
        v.put(c[16], r.getReceivedFlag());
        v.put(c[17], r.getSessionId());
        v.put(c[18], r.getLastShown());
        v.put(c[19], r.getKey());
        return v;
    }

    private static AppUsageRecord fromCursor(Cursor cu) {
        AppUsageRecord r = new AppUsageRecord();
        r.id = cu.getLong(0);
        r.setTableName(cu.getString(1));
        r.setPackage(cu.getString(2));
        r.setData(cu.getString(3));
        r.setSlot(cu.getInt(4));
        r.setCount(cu.getInt(5));
        r.setStatus(cu.getLong(6));
        r.setTimestamp(cu.getLong(7));
        r.setDay(cu.getInt(8));
        r.setLevel(cu.getInt(9));
        r.setEventType(cu.getString(10));
        r.setLastUpdated(cu.getLong(11));
        r.setApiType(cu.getLong(12));
        r.setViewCount(cu.getInt(13));
        r.setLastDisplayTime(cu.getLong(14));
        r.setPushFlag(cu.getInt(15));
        r.setReceivedFlag(cu.getInt(16));
        r.setSessionId(cu.getString(17));
        r.setLastShown(cu.getLong(18));
        r.setKey(cu.getString(19));
        return r;
    }
}
