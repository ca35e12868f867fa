package velverix.ruleengine.pushmanager;

import android.content.Context;

import org.json.JSONObject;

import velverix.ruleengine.campaign.CampaignManager;

/**
 * Renders a campaign that arrives as a message (the transactional campaigns of the pull) the way a pushed one is
 * rendered: straight to display, without rule matching or a stored record.
 */
public class PushMessagePrefixes {

    public void handleMessage(String json, Context context) {
        try {
            JSONObject campaign = new JSONObject(json);
            new CampaignManager(context).processCampaign(campaign.optString("t", "PUSH"), campaign.getJSONObject("data").toString(),
                    campaign.getString("_id"), null, false, true, false, false, null, context, true);
        } catch (Exception e) {
        }
    }
}
