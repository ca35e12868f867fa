/*
 * Holds three on/off switches, for analytics tracking, rule engine events and debugging, plus a
 * GCM sender id. Callers read and change them through plain accessors.
 */
package velverix.activitysdk;

public class SdkConfig {

    /**
     * The accessor names do not pair up exactly: getAnalyticsTrackingStateAllowed pairs with
     * setAnalyticsTrackingAllowedState, and getRuleEngineEventAllowedState pairs with
     * setRuleEngineEventStateAllowed.
     */
    private boolean analyticsTrackingStateAllowed;
    private boolean ruleEngineEventStateAllowed;
    private boolean debuggingStateAllowed;

    private String gcmSenderId = "YOUR_GCM_SENDER_ID";


    /**
     * Every switch starts enabled, and the sender id is set to the same string as its field
     * initializer.
     */
    public SdkConfig() {
        analyticsTrackingStateAllowed = true;
        ruleEngineEventStateAllowed = true;
        debuggingStateAllowed = true;

        gcmSenderId = "YOUR_GCM_SENDER_ID";
    }

    public boolean getAnalyticsTrackingStateAllowed() {
        return analyticsTrackingStateAllowed;
    }

    public boolean getDebuggingStateAllowed() {
        return debuggingStateAllowed;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public boolean getRuleEngineEventAllowedState() {
        return ruleEngineEventStateAllowed;
    }

    public void setAnalyticsTrackingAllowedState(boolean isAllowed) {
        this.analyticsTrackingStateAllowed = isAllowed;
    }

    public void setDebuggingStateAllowed(boolean isAllowed) {
        debuggingStateAllowed = isAllowed;
    }

    public void setGcmSenderId(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    public void setRuleEngineEventStateAllowed(boolean isAllowed)
    {
        ruleEngineEventStateAllowed = isAllowed;
    }
}
