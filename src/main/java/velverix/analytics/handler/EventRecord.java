package velverix.analytics.handler;

import java.util.Map;

/**
 * One analytics event as SessionTracker records it.
 */
class EventRecord {

    String key;
    String appId;
    String campaignId;
    int duration;
    long timestamp;
    long millis;
    Map<String, Object> extras;
}
