/*
 * Takes campaign lists received as JSON arrays and stores them in the local CampaignDatabase, with
 * one table per campaign type. Running the task calls handleIntent, which reads the rule id,
 * action and forced flag from the intent and passes them to DataSyncReceiver.doCombineGetRequest
 * unless the action is "deleted". processCampaigns merges a pulled list into the stored campaigns:
 * it skips entries already stored, removes entries flagged "d", filters by the DisplayRule
 * audience check and saves the newest "st" sync time. storeAtRiskCampaigns and
 * storeFunnelCampaigns instead replace their whole table on each call. A static isSyncing flag,
 * shared by all instances, stops a second task from starting a sync while one is running.
 */
package velverix.ruleengine.campaign;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextData;
import velverix.activitysdk.ContextSdk;
import velverix.analytics.handler.EventSender;
import velverix.analytics.handler.PackageEventReceiver;
import velverix.context.counthandler.DataSyncReceiver;
import velverix.context.counthandler.TimeTickReceiver;
import velverix.context.prefs.PreferenceStore;
import velverix.context.rules.AppUsageRecord;
import velverix.context.rules.CampaignDatabase;
import velverix.context.rules.DisplayRule;
import velverix.context.ui.UIEeventsHandler;
import velverix.util.common.SdkUtils.CampaignTypes;
import velverix.util.common.SdkUtils.StorageConstants;

public class RuleTriggerTask extends AsyncTask<Void, Void, Void>
{
    Context context=null;
    Intent intent=null;
    /**
     * Set in the constructor when another instance is already syncing, so that doInBackground does
     * nothing for this task.
     */
    private boolean skipSync=false;
    /**
     * Shared by every instance. doInBackground sets it to true before calling handleIntent, and it
     * is cleared only at the end of handleIntent's try block.
     */
    private static boolean isSyncing=false;

    /**
     * The constructor takes a snapshot of isSyncing. doInBackground checks both that snapshot and
     * the live flag before it starts.
     */
    public RuleTriggerTask(Intent intent1, Context context1)
    {
        context=null;
        intent=null;
        skipSync=false;
        context=context1;
        intent=intent1;
        if (isSyncing==true)
            skipSync=true;
    }

    /**
     * Reads every record of the at-risk table and deletes each one. Exceptions are swallowed, so a
     * clear that fails partway leaves some rows in place and the caller goes on storing.
     */
    private void clearAtRiskCampaigns(CampaignDatabase campaigndatabase)
    {
        try{
            List<AppUsageRecord> list= campaigndatabase.getRecords(CampaignDatabase.TableName.EAppAtRiskCmpTbl, 0L, "");
            if(list!=null && list.size()>0)
            {
                for(AppUsageRecord record: list)
                    campaigndatabase.deleteRecord(record);
            }

        }catch (Exception e)
        {

        }
    }

    /**
     * Same as clearAtRiskCampaigns, but for the funnel table.
     */
    private void clearFunnelCampaigns(CampaignDatabase campaigndatabase)
    {
        try{
            List<AppUsageRecord> list= campaigndatabase.getRecords(CampaignDatabase.TableName.EAppFunnelCmpTbl, 0L, "");
            if(list!=null && list.size()>0)
            {
                for(AppUsageRecord record: list)
                    campaigndatabase.deleteRecord(record);
            }

        }catch (Exception e)
        {

        }
    }


    /**
     * Runs handleIntent only when no sync is in progress now and none was in progress when the
     * task was built. Any exception is dropped and the task returns null.
     */
    protected Void doInBackground(Void avoid[])
    {
        try{
            if(!isSyncing && !skipSync)
            {
                isSyncing=true;
                handleIntent(intent);
            }
        }catch(Exception exception)
        {
        }
        return null;
    }

    /**
     * Returns at once for an unregistered device. A null intent or a missing or empty extra yields
     * "" for that value, so doCombineGetRequest always receives non-null strings.
     */
    public void handleIntent(Intent intent1)
    {
        try{
            if(Api.isDeviceRegistered(context)==false)
            { isSyncing=false; return; }
            String ruleId = "";
            if(intent1!=null)
            {
                ruleId=intent1.getStringExtra("RuleId");
                if(ruleId==null||ruleId.isEmpty()==true)
                    ruleId="";
            }
            String ruleAction = "";
            if(intent1!=null){
                ruleAction=intent1.getStringExtra("RuleAction");
                if(ruleAction==null||ruleAction.isEmpty()==true)
                    ruleAction="";
            }
            String forced = "";
            if(intent1!=null){
                forced=intent1.getStringExtra("Forced");
                if(forced==null||forced.isEmpty()==true)
                    forced="";
            }
            // The "deleted" action is matched case-insensitively. It makes no request and only
            // clears the isSyncing flag.
            if(ruleAction.equalsIgnoreCase("deleted"))
            {

            }else{
                DataSyncReceiver.doCombineGetRequest(context, ruleId, ruleAction, forced);
            }
            isSyncing=false;
        }catch (Exception e){

        }
    }

    /**
     * Parses s as a JSON array of campaigns and handles each entry on its own. An entry that
     * throws is skipped, and the rest are still processed.
     */
    public void processCampaigns(String s){
        try{
            // -1 marks "no sync time seen". Only entries other than "xxxxx" that have a readable
            // "st" raise it. For example, st values 100, 250 and 180 leave 250.
            long lastSyncTime=-1;
            JSONArray array=new JSONArray(s);
            CampaignDatabase database=CampaignDatabase.getInstance(context);
            ContextData data=new ContextSdk(context).getCurrentContext();
            ArrayList<String> campaignIds=new ArrayList<>();
            for(int i=0;i<array.length();i++){
                try{
                    JSONObject object=array.getJSONObject(i);
                    // Both "t" and "_id" are required. If either is missing, getString throws and
                    // the outer catch drops the entry.
                    String campaignType=object.getString("t");
                    String campId = object.getString("_id");
                    try{
                        if(!campId.equalsIgnoreCase("xxxxx")) {
                            long syncTime = object.getLong("st");
                            if (syncTime > lastSyncTime)
                                lastSyncTime = syncTime;
                        }
                    }catch (Exception e){

                    }
                    // goForInsert becomes false for duplicates and deletions. canEvaluate becomes
                    // false when no audience check should run.
                    boolean goForInsert=true;
                    boolean canEvaluate=true;
                    try{
                        // the special "xxxxx" feedback campaign is stored only once
                        if(campId.equalsIgnoreCase("xxxxx")){
                            List<AppUsageRecord> campaigns = database.getRecords(CampaignDatabase.TableName.EAppFeedbackCmpTbl, 0L, "");
                            boolean hasExisting = false;
                            if(campaigns!=null&&campaigns.size()>0) {
                                for (AppUsageRecord record:campaigns) {
                                    try {
                                        JSONObject feedback=new JSONObject(record.getData());
                                        if(feedback.getString("_id").equalsIgnoreCase("xxxxx")) {
                                            hasExisting=true;
                                            break;
                                        }
                                    }catch (Exception e){

                                    }
                                }
                            }
                            if(hasExisting)
                                goForInsert=false;
                        }
                    }catch (Exception e){
                        // If the lookup of the feedback table throws, the entry is skipped and not
                        // inserted.
                        continue;
                    }

                    if(goForInsert==false)
                        continue;

                    try{
                        boolean deleteCampaign = false;
                        // All stored records are read once per entry. The same list serves both
                        // the duplicate check and the deletion.
                        List<AppUsageRecord> campaigns = database.getAllRecords();

                        // campaigns flagged "d" are removed locally and not stored again
                        if (object.getBoolean("d")==true){
                            deleteCampaign=true;
                            if(campaigns==null || campaigns.size()<=0)
                                canEvaluate=false;
                        }

                        // a campaign that is already stored is not inserted again
                        if(!deleteCampaign && campaigns!=null && campaigns.size()>0){
                            for(AppUsageRecord record: campaigns) {
                                try {
                                    JSONObject cmpItem = new JSONObject(record.getData());
                                    if (cmpItem.getString("_id").equalsIgnoreCase(campId)) {
                                        goForInsert = false;
                                        break;
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }

                        // Every stored record whose "_id" matches, ignoring case, is deleted. The
                        // flagged entry itself is never inserted.
                        if(deleteCampaign){
                            if (campaigns != null && campaigns.size() > 0) {
                                for (AppUsageRecord record : campaigns) {
                                    try {
                                        JSONObject cmpItem = new JSONObject(record.getData());
                                        if (cmpItem.getString("_id").equalsIgnoreCase(campId)) {
                                            database.deleteRecord(record);
                                            continue;
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            }
                            goForInsert=false;
                            canEvaluate=false;
                        }

                    }catch (Exception e){

                    }

                    if(goForInsert==false)
                        continue;

                    boolean shouldAdd=true;

                    // countMatchingWho decides the entry's fate. A result of 0, or any value other
                    // than -1 and -2, keeps it as added. -1 drops it entirely. -2 still inserts
                    // it, but without status 1 and without the received event.
                    if(canEvaluate){
                        try{
                            DisplayRule displayRule=new DisplayRule(object.toString());
                            if(displayRule.hasWho()) {
                                int result = displayRule.countMatchingWho(data);
                                if (result != 0) {
                                    if (result == -1) {
                                        shouldAdd = false;
                                        continue;
                                    } else if (result == -2) {
                                        shouldAdd = false;
                                    }
                                }
                            }
                        }catch (Exception e){

                        }

                    }

                    try{

                        AppUsageRecord record = new AppUsageRecord();

                        // Accepted entries other than "xxxxx" are collected into campaignIds and
                        // reported with the received event. Every accepted entry, "xxxxx"
                        // included, gets status 1.
                        if(shouldAdd){
                            if(!campId.equalsIgnoreCase("xxxxx")) {
                                campaignIds.add(campId);
                                EventSender.trackEventDataWithContext(CampaignTypes.CampaignType.CmpTypeReceived.getValue(), campId,null, context);
                            }
                            record.setStatus(1);
                        }

                        // The table is chosen from "t", ignoring case. Any other type value leaves
                        // the record's table name unset before insertion.
                        if(campaignType.equalsIgnoreCase("FEEDBACK"))
                            record.setTableName(CampaignDatabase.TableName.EAppFeedbackCmpTbl.toString());
                        else if(campaignType.equalsIgnoreCase("PUSH"))
                            record.setTableName(CampaignDatabase.TableName.EAppPushCmpTbl.toString());
                        else if(campaignType.equalsIgnoreCase("IN-APP"))
                            record.setTableName(CampaignDatabase.TableName.EAppInAppCmpTbl.toString());
                        else if(campaignType.equalsIgnoreCase("RATING"))
                            record.setTableName(CampaignDatabase.TableName.EAppRatingCmpTbl.toString());
                        else if(campaignType.equalsIgnoreCase("SURVEY"))
                            record.setTableName(CampaignDatabase.TableName.EAppSurveyCmpTbl.toString());

                        record.setData(object.toString());

                        database.insertRecord(record);

                    }catch (Exception e){

                    }
                }catch (Exception e){

                }
            }

            // The newest sync time is saved only when at least one entry supplied a usable "st".
            if (lastSyncTime!=-1)
                PreferenceStore.putLong("lastCampaignPullTime", lastSyncTime, context);

            // This event is logged only when at least one campaign was accepted and
            // UIEeventsHandler reports no campaign as visible.
            if(campaignIds.size()>0){
                if (UIEeventsHandler.isCmpgVisible == false) {
                    try {
                        String type = StorageConstants.VotingCategory.TIME.toString();
                        Api.getInstance().fireEvent("votingmgr_already_voted","votingmgr_voting_type",type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // These schedulers run after every array that parses, even an empty one. A parse
            // failure jumps straight to the catch and skips them.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                PackageEventReceiver.checkAndSchedule(context);
            TimeTickReceiver.setupTimeTickReceiver(context, true);

        }catch(Exception e){

        }
    }

    /**
     * Invalid JSON throws before the clear, so the existing at-risk rows are kept. An empty array
     * only clears the table. Each entry is stored whole, and any entry lacking "t" or "_id" is
     * skipped.
     */
    public void storeAtRiskCampaigns(String s){
        try{
            JSONArray array=new JSONArray(s);
            CampaignDatabase database=CampaignDatabase.getInstance(context);
            clearAtRiskCampaigns(database);
            for(int i=0;i<array.length();i++){
                try{
                    JSONObject object=array.getJSONObject(i);
                    AppUsageRecord record = new AppUsageRecord();
                    String rule=object.getString("t");
                    String cmpId=object.getString("_id");
                    record.setTableName(CampaignDatabase.TableName.EAppAtRiskCmpTbl.toString());
                    record.setData(object.toString());

                    database.insertRecord(record);
                    EventSender.trackEventDataWithContext(CampaignTypes.CampaignType.CmpTypeReceived.getValue(), cmpId,null, context);

                }catch (Exception e){

                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Works like storeAtRiskCampaigns for the funnel table, except that only "_id" is required for
     * each entry.
     */
    public void storeFunnelCampaigns(String s){
        try{
            JSONArray array=new JSONArray(s);
            CampaignDatabase database=CampaignDatabase.getInstance(context);
            clearFunnelCampaigns(database);
            for(int i=0;i<array.length();i++){
                try{
                    JSONObject object=array.getJSONObject(i);
                    AppUsageRecord record = new AppUsageRecord();
                    String cmpId=object.getString("_id");
                    record.setTableName(CampaignDatabase.TableName.EAppFunnelCmpTbl.toString());
                    record.setData(object.toString());
                    database.insertRecord(record);
                    EventSender.trackEventDataWithContext(CampaignTypes.CampaignType.CmpTypeReceived.getValue(), cmpId,null, context);

                }catch (Exception e){

                }
            }
        }catch (Exception e){

        }
    }



}
