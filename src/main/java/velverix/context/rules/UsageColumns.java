package velverix.context.rules;

/**
 * Column names of the one table "currentappdata" that CampaignDatabase keeps. Index 1 is the logical
 * table name and index 7 the epoch-seconds timestamp; WifiScanTracker builds its SQL from them.
 */
public class UsageColumns {

    public static final String[] colNames = {
            "_id",             // 0 row id
            "name",            // 1 logical table (CampaignDatabase.TableName)
            "package",         // 2 package name or BSSID
            "data",            // 3 JSON payload or cached query string
            "first",           // 4 scan slot
            "counts",          // 5 scan count
            "status",          // 6 request method of a cached call
            "timestamp_epoch", // 7 seconds
            "day",             // 8 day of week
            "level",           // 9 signal level
            "event_type",      // 10 install / remove
            "last_updated",    // 11 server date in ms
            "api_type",        // 12 endpoint of a cached call
            "view_count",      // 13 displays of a campaign
            "last_display",    // 14 ms
            "push_flag",       // 15
            "received_flag",   // 16
            "session_id",      // 17
            "last_shown",      // 18
            "event_key"        // 19
    };
}
