package velverix.context.rules;

/**
 * One row of the table "currentappdata" (see UsageColumns).
 */
public class AppUsageRecord {

    long id = -1;
    private String tableName;
    private String packageName;
    private String data;
    private int slot;
    private int count;
    private long status;
    private long timestamp;
    private int day;
    private int level;
    private String eventType;
    private long lastUpdated;
    private long apiType;
    private int viewCount;
    private long lastDisplayTime;
    private int pushFlag;
    private int receivedFlag;
    private String sessionId;
    private long lastShown;
    private String key;

    public AppUsageRecord() {
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    public String getPackage() {
        return packageName;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /** The query string of a cached API call, kept in the data column. */
    public String getQueryString() {
        return data;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    int getSlot() {
        return slot;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    /** The request method of a cached API call. */
    public void setStatus(long status) {
        this.status = status;
    }

    public long getUrlType() {
        return status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getDay() {
        return day;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    int getLevel() {
        return level;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    String getEventType() {
        return eventType;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    long getLastUpdated() {
        return lastUpdated;
    }

    /** The endpoint of a cached API call. */
    public void setApiType(long apiType) {
        this.apiType = apiType;
    }

    public long getApiType() {
        return apiType;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setLastDisplayTime(long lastDisplayTime) {
        this.lastDisplayTime = lastDisplayTime;
    }

    public long getLastDisplayTime() {
        return lastDisplayTime;
    }

    public void setPushFlag(int pushFlag) {
        this.pushFlag = pushFlag;
    }

    public int getPushFlag() {
        return pushFlag;
    }

    public void setReceivedFlag(int receivedFlag) {
        this.receivedFlag = receivedFlag;
    }

    public int getReceivedFlag() {
        return receivedFlag;
    }

    void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    void setLastShown(long lastShown) {
        this.lastShown = lastShown;
    }

    public long getLastShown() {
        return lastShown;
    }

    void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
