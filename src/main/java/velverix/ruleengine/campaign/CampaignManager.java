/*
 * Decides which stored marketing campaigns (push notifications, in-app screens, rating prompts and
 * surveys) to show, and then shows them. startSyncTask runs CampaignSyncTask in the background,
 * and only one run happens at a time. That task loads the campaign tables from CampaignDatabase,
 * checks each DisplayRule against the current ContextData, and sends the chosen records through
 * runRule into processCampaign. processCampaign downloads and checks the images, updates the
 * counters held in AnalyticsHelper and the record's history, sends received and viewed events, and
 * opens the matching UI. A per-day display count is kept in a JSON history object that is passed
 * along every call and saved back to the database at the end.
 */
package velverix.ruleengine.campaign;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextData;
import velverix.activitysdk.ContextSdk;
import velverix.analytics.handler.AnalyticsHelper;
import velverix.analytics.handler.EventSender;
import velverix.context.counthandler.TimeTickReceiver;
import velverix.context.prefs.DeviceUtils;
import velverix.context.prefs.PreferenceStore;
import velverix.context.rules.AppUsageRecord;
import velverix.context.rules.CampaignDatabase;
import velverix.context.rules.DisplayRule;
import velverix.context.ui.PushNotifier;
import velverix.context.ui.UIEeventsHandler;
import velverix.util.net.HttpClient2;
import velverix.util.common.SdkUtils;

public class CampaignManager
{

	/**
	 * Used for database access, HTTP image fetches, preferences, event tracking and starting
	 * activities; it is captured once at construction and never replaced.
	 */
	private Context context = null;
	/**
	 * Static, so it is shared by every CampaignManager instance; it is set in startSyncTask and
	 * cleared in onSyncFinished, so a request made while a sync runs is dropped along with its
	 * event name.
	 */
	private static boolean syncRunning = false;
	/**
	 * Static and shared across instances; set through setSkipDelay.
	 */
	public static boolean skipDelay = false;

	public CampaignManager(Context context)
	{
		this.context = context;
	}

	/**
	 * True only when the last push id recorded by processCampaign is non-empty and equals
	 * campaignId, ignoring case; a null or empty stored id gives false.
	 */
	private boolean matchesLastCampaign(String campaignId)
	{
		boolean matched = false;

		try
		{

			if (AnalyticsHelper.lastPushCampaignId != null)
			{
				if ((AnalyticsHelper.lastPushCampaignId.length() > 0) && AnalyticsHelper.lastPushCampaignId.equalsIgnoreCase(campaignId))
				{
					matched = true;
				}
			}
		}
		catch (Exception e)
		{

		}

		return matched;
	}

	/**
	 * Delegates to scheduleCampaignCheck, which delays the forced rule when no device id is known
	 * yet.
	 */
	public void start()
	{
		scheduleCampaignCheck();

	}

	public void stop()
	{
		// do nothing
	}

	/**
	 * Starts a RuleTriggerTask with an empty rule id and action and the Forced extra set to
	 * "true"; any failure while building or starting it is swallowed.
	 */
	private void triggerForcedRule()
	{
		try
		{
			Intent intent = new Intent();
			intent.putExtra("RuleId", "");
			intent.putExtra("RuleAction", "");
			intent.putExtra("Forced", "true");
			RuleTriggerTask task = new RuleTriggerTask(intent, context);

			// From API 11 onward, running on the thread pool keeps the task from queuing behind
			// other AsyncTasks on the default serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				task.execute();
			}
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Reports true when a campaign is visible, or when not in push mode at all; in push mode it is
	 * true only once an in-app view has been counted.
	 */
	private boolean hasPendingCampaign()
	{
		boolean result = false;

		try
		{
			if (UIEeventsHandler.isCmpgVisible)
				return true;

			if (AnalyticsHelper.pushMode)
			{
				if (AnalyticsHelper.inAppViewCount > 0)
				{
					result = true;
				}
			}
			else
			{
				result = true;
			}
		}
		catch (Exception ex)
		{

		}

		return result;
	}

	private boolean isPushMode()
	{
		return AnalyticsHelper.pushMode;
	}

	private boolean hasLastCampaign()
	{
		boolean result = false;

		try
		{
			if (AnalyticsHelper.lastPushCampaignId != null)
			{
				if (AnalyticsHelper.lastPushCampaignId.length() > 0)
				{
					result = false;
				}
			}
		}
		catch (Exception ex)
		{

		}

		return result;
	}

	/**
	 * Returns the daily history JSON, updated by one for today's key when the campaign is shown.
	 * Otherwise it returns _jsonObject unchanged; on an early return or exception this may still
	 * be null. Each type first checks its images: an empty image key counts as valid, while a
	 * non-empty one must yield a bitmap with HTTP 200. enable forces display even when these
	 * checks fail. updateCount drives the AnalyticsHelper counters, and updateRecord persists the
	 * view to record, so record must be non-null when updateRecord is true.
	 */
	public JSONObject processCampaign(String type, String config, String ruleId, JSONObject _jsonObject, boolean dontShowIfAlreadyShown, boolean enable, boolean updateCount, boolean updateRecord, AppUsageRecord record, Context context, boolean isTransactionalCampaign)
	{
		boolean campaignAllowed = false;
		Bitmap bm = null;
		Bitmap addBm = null;
		byte[] byteArray = null;
		JSONObject jsonObject = _jsonObject;

		try
		{

			// For a push, both the "ni" image and the "eni" image must be valid; the two bitmaps
			// are later handed to PushNotifier.
			if (type.equalsIgnoreCase("PUSH"))
			{
				// push
				JSONObject cfgJson = null;

				 try
				 {
					 cfgJson = new JSONObject(config);
				 }
				 catch(Exception ex)
				 {

				 }

				 boolean urlValid = false;
				 boolean addUrlValid = false;
				 String url = "";
				 String addUrl = "";

				 try
				 {
					 if (cfgJson != null)
					 {
						 url = cfgJson.getString("ni");

					 }
				 }
				 catch(Exception ex)
				 {
					 
				 }

				 try
				 {
					 if (url != null)
					 {
						 if (url.length() > 0)
						 {
							 // Relative image paths are turned into absolute ones by prefixing a
							 // fixed host; values already starting with "http" are fetched as they
							 // are.
							 if(!url.startsWith("http"))
							 {
								 String hostUrl = "https://cdn.example/";
								 hostUrl = hostUrl.substring(0, 19);
								 url = hostUrl+url;
							 }

							 HttpClient2 httpClient = new HttpClient2(context);

							 bm = httpClient.getBitmap(url, null);

							 // A bitmap alone is not enough; a non-200 response leaves the flag
							 // false even when some image was decoded.
							 if (bm != null)
							 {
								 if (httpClient.getResponseCode() == 200)
								 {
									 urlValid = true;
								 }
							 }
						 }
						 else
						 {
							 // No image configured means nothing to fetch, so this image does not
							 // block the campaign.
							 urlValid = true;
						 }
					 }
				 }
				 catch (Exception ex)
				 {
					
				 }

				 try
				 {
					 if (cfgJson != null)
					 {
						 addUrl = cfgJson.getString("eni");

					 }
				 }
				 catch(Exception ex)
				 {
					 
				 }

				 try
				 {
					 if (addUrl != null)
					 {
						 if (addUrl.length() > 0)
						 {
							 if (!addUrl.startsWith("http"))
							 {
								 String hostUrl = "https://cdn.example/";
								 hostUrl = hostUrl.substring(0, 19);
								 addUrl = hostUrl + addUrl;
							 }

							 HttpClient2 httpClient = new HttpClient2(context);

							 addBm = httpClient.getBitmap(addUrl, null);

							 if (addBm != null)
							 {
								 if (httpClient.getResponseCode() == 200)
								 {
									 addUrlValid = true;
								 }
							 }
						 }
						 else
						 {
							 addUrlValid = true;
						 }
					 }
				 }
				 catch (Exception ex)
				 {

				 }

				 // Push campaigns never take the dontShowIfAlreadyShown early return that the
				 // other types use.
				 if ((urlValid) && (addUrlValid))
				 {
					 campaignAllowed = true;
				 }
			}
			else if (type.equalsIgnoreCase("IN-APP"))
			{
				// in-app
				JSONObject cfgJson = null;

				String mode = "";

				try
				{
					cfgJson = new JSONObject(config);
				}
				catch(Exception ex)
				{

				}

				try
				{
					// If config did not parse, cfgJson is null and the exception is swallowed,
					// leaving mode empty; the campaign then falls to the unsupported branch.
					mode = cfgJson.getString("mode");
				}
				catch (Exception ex)
				{
					// do nothing
				}

				boolean urlValid = false;
				String url = "";

				if (mode.equalsIgnoreCase("Fullscreen"))
				{
					try
					{
						 try
						 {
							 if (cfgJson != null)
							 {
								 url = cfgJson.getString("ni");

							 }
						 }
						 catch(Exception ex)
						 {
							 
						 }

						 if (url != null)
						 {
							 if (url.length() > 0)
							 {
								 if(!url.startsWith("http"))
								 {
									 String hostUrl = "https://cdn.example/";
									 hostUrl = hostUrl.substring(0, 19);
									 url = hostUrl+url;
								 }

								 // A URL containing ".gif" is read raw into byteArray, which is
								 // later passed to startFullActivity, instead of being decoded to
								 // a Bitmap.
								 if (url.contains(".gif"))
								 {
									 // animated images are kept as raw bytes
									 InputStream is = new URL(url).openStream();
									 ByteArrayOutputStream bs = new ByteArrayOutputStream();
									 int next = -1;
									 byte[] buff = new byte[65535];

									 // The stream is copied in 65535-byte chunks until read
									 // returns -1; an IOException jumps to the outer catch,
									 // leaving urlValid false.
									 while ((next = is.read(buff)) != -1)
									 {
										 bs.write(buff, 0, next);
									 }

									 bs.flush();
												
									 byteArray = bs.toByteArray();

									 // toByteArray never returns null, so a read that finishes
									 // marks the image valid, even when it has zero bytes.
									 if (byteArray != null)
									 {
										 urlValid = true;
									 }

									 if (is != null)
									 {
										 try
										 {
											 is.close();
										 }
										 catch (Exception ex)
										 {
											// do nothing
										 }
									 }
								 }
								 else
								 {
									 HttpClient2 httpClient = new HttpClient2(context);

									 bm = httpClient.getBitmap(url, null);

									 if (bm != null)
									 {
										 if (httpClient.getResponseCode() == 200)
										 {
											 urlValid = true;
										 }
									 }
								 }

							 }
							 else
							 {
								 urlValid = true;
							 }
						 }
					}
					catch (Exception ex)
					{

					}

					// When called from runRule (dontShowIfAlreadyShown is true), non-push
					// campaigns return here unless in push mode, after the image download has
					// already happened.
					if ((dontShowIfAlreadyShown) && (!isPushMode()))
						return jsonObject;

					if (urlValid)
					{
						// campaign type updation
						campaignAllowed = true;
					}
				}
				else if ((mode.equalsIgnoreCase("Mini")) || (mode.equalsIgnoreCase("Header")) || (mode.equalsIgnoreCase("Footer")))
				{
					try
					{
						try
						 {
							 if (cfgJson != null)
							 {
								 // Mini, Header and Footer layouts use the "ii" key for their
								 // image, unlike Fullscreen, which uses "ni".
								 url = cfgJson.getString("ii");

							 }
						 }
						 catch(Exception ex)
						 {
							
						 }

						 if (url != null)
						 {
							 if (url.length() > 0)
							 {
								 if(!url.startsWith("http"))
								 {
									 String hostUrl = "https://cdn.example/";
									 hostUrl = hostUrl.substring(0, 19);
									 url = hostUrl+url;
								 }

								 HttpClient2 httpClient = new HttpClient2(context);

								 bm = httpClient.getBitmap(url, null);

								 if (bm != null)
								 {
									 if (httpClient.getResponseCode() == 200)
									 {
										 urlValid = true;
									 }
								 }
							 }
							 else
							 {
								 urlValid = true;
							 }
						 }
					}
					catch (Exception ex)
					{

					}

					if ((dontShowIfAlreadyShown) && (!isPushMode()))
						return jsonObject;
					
					if (urlValid)
					{
						// campaign type updation
						campaignAllowed = true;
					}
				}
				else
				{
					// Unknown in-app modes are never allowed, but enable can still force the
					// tracking steps; no UI is opened for them below.
					if ((dontShowIfAlreadyShown) && (!isPushMode()))
						return jsonObject;

					// not supported
					campaignAllowed = false;
				}
			}
			else if (type.equalsIgnoreCase("RATING"))
			{
				// rating
				JSONObject cfgJson = null;

				try
				{
					cfgJson = new JSONObject(config);
				}
				catch(Exception ex)
				{

				}


				boolean urlValid = false;
				boolean addUrlValid = false;
				String url = "";
				String addUrl = "";

				 try
				 {
					 if (cfgJson != null)
					 {
						 // A rating campaign checks two images, "di" and "ai"; both must be valid
						 // before it is allowed.
						 url = cfgJson.getString("di");

					 }
				 }
				 catch(Exception ex)
				 {
					
				 }

				 try
				 {
					 if (url != null)
					 {
						 if (url.length() > 0)
						 {
							 if(!url.startsWith("http"))
							 {
								 String hostUrl = "https://cdn.example/";
								 hostUrl = hostUrl.substring(0, 19);
								 url = hostUrl+url;
							 }

							 HttpClient2 httpClient = new HttpClient2(context);

							 bm = httpClient.getBitmap(url, null);

							 if (bm != null)
							 {
								 if (httpClient.getResponseCode() == 200)
								 {
									 urlValid = true;
								 }
							 }
						 }
						 else
						 {
							 urlValid = true;
						 }
					 }
				}
				catch (Exception ex)
				{

				}

				 try
				 {
					 if (cfgJson != null)
					 {
						 addUrl = cfgJson.getString("ai");

					 }
				 }
				 catch(Exception ex)
				 {
					 
				 }

				 try
				 {
					 if (addUrl != null)
					 {
						 if (addUrl.length() > 0)
						 {
							 if (!addUrl.startsWith("http"))
							 {
								 String hostUrl = "https://cdn.example/";
								 hostUrl = hostUrl.substring(0, 19);
								 addUrl = hostUrl + addUrl;
							 }

							 HttpClient2 httpClient = new HttpClient2(context);

							 addBm = httpClient.getBitmap(addUrl, null);

							 if (addBm != null)
							 {
								 if (httpClient.getResponseCode() == 200)
								 {
									 addUrlValid = true;
								 }
							 }
						 }
						 else
						 {
							 addUrlValid = true;
						 }
					 }
				 }
				 catch (Exception ex)
				 {

				 }

				if ((dontShowIfAlreadyShown) && (!isPushMode()))
					return jsonObject;

				if ((urlValid) && (addUrlValid))
				{
					campaignAllowed = true;
				}
			}
			else if (type.equalsIgnoreCase("SURVEY"))
			{
				// A survey has no images to check, so it is allowed whenever it passes the
				// already-shown check.
				if ((dontShowIfAlreadyShown) && (!isPushMode()))
					return jsonObject;

				campaignAllowed = true;
			}

			// Everything below runs only when display is forced or the checks passed.
			if (enable || campaignAllowed)
			{
				// Non-push types count toward inAppViewCount, which hasPendingCampaign reads. A
				// push counts under pushModePushCount or otherPushCount, depending on the current
				// mode, and becomes lastPushCampaignId for matchesLastCampaign.
				if (updateCount)
				{
					// view count
					if (!type.equalsIgnoreCase("PUSH"))
					{
						AnalyticsHelper.inAppViewCount++;
					}
					else
					{
						if (isPushMode())
						{
							AnalyticsHelper.pushModePushCount++;
						}
						else
						{
							AnalyticsHelper.otherPushCount++;
						}

						// set push
						AnalyticsHelper.lastPushCampaignId = ruleId;
					}
				}

				// The received event fires only on a record's first display (receivedFlag goes
				// from 0 or less to 1). When no record update is requested, it fires every time.
				boolean isCampaignShown = false;
				if(updateRecord)
				{
					// update campaign history
					CampaignDatabase campaignDatabase = CampaignDatabase.getInstance(context);
					// Only the record's in-memory state is changed here; updateRecord writes it
					// back to the database.
					record.setLastDisplayTime(System.currentTimeMillis());
					record.setViewCount(record.getViewCount() + 1);

					if (type.equalsIgnoreCase("PUSH"))
					{

						if (record.getPushFlag() == 0)
						{
							record.setPushFlag(1);
						}

					}

					if (record.getReceivedFlag() <= 0)
					{
						record.setReceivedFlag(1);
						isCampaignShown = true;
					}

					campaignDatabase.updateRecord(record);

				}
				else
				{
					isCampaignShown = true;
				}

				// count
				Calendar calendar = Calendar.getInstance();
				// Today's key is local midnight in epoch milliseconds, written as a string, so all
				// displays on one calendar day share a single counter.
				calendar.setTime(new Date());
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				Date today = calendar.getTime();

				if (jsonObject == null)
				{
					jsonObject = new JSONObject();
				}

				try
				{
					int totalCount = 0;

					try
					{
						 // A missing or non-integer key starts the count at 0, so the first
						 // display of the day stores 1, and a stored 2 becomes 3.
						 totalCount = jsonObject.getInt(today.getTime()+"");
					}
					catch (Exception ex)
					{
						
					}

					jsonObject.put(today.getTime()+"", (totalCount+1));
				}
				catch (Exception e)
				{
					
				}

				// trigger campaign
				try
				{
					// Events are sent before the UI starts, so a failure while opening the UI
					// still leaves the received and viewed events recorded.
					if (isCampaignShown)
					{
						HashMap<String, String> addInfo = new HashMap<String, String>();
						
						if (isTransactionalCampaign)
						{
							addInfo.put("camp_type", "transactional");
						}
						

						// camp received
						EventSender.trackEventDataWithContext(SdkUtils.CampaignTypes.CampaignType.CmpTypeReceived
								.getValue(), ruleId, addInfo, context);
					}
					
					// trigger campaign
					HashMap<String, String> addInfo = new HashMap<String, String>();
					
					// Transactional campaigns carry camp_type=transactional on both events, so
					// they can be told apart from rule-driven ones.
					if (isTransactionalCampaign)
					{
						addInfo.put("camp_type", "transactional");
					}
					
					// camp viewed
					EventSender.trackEventDataWithContext(SdkUtils.CampaignTypes.CampaignType.CmpTypeViewed.getValue(), ruleId, addInfo, context);

					// The mode is parsed again from config here, because the earlier cfgJson is
					// scoped to the validation branch.
					if (type.equalsIgnoreCase("PUSH"))
					{
						PushNotifier pushNotifier = new PushNotifier();
						pushNotifier.showNotificationWithImages(context, ruleId, config, bm, addBm);
					}
					else if (type.equalsIgnoreCase("IN-APP"))
					{
						String mode = "";

						try
						{
							JSONObject cfgJson = new JSONObject(config);
							mode = cfgJson.getString("mode");
						}
						catch (Exception ex)
						{
							// do nothing
						}

						// Only Fullscreen gets the raw GIF bytes; the other layouts get only the
						// bitmaps.
						if (mode.equalsIgnoreCase("Fullscreen"))
						{
							DeviceUtils.startFullActivity(context, ruleId, config, bm, addBm, byteArray);
						}
						else if ((mode.equalsIgnoreCase("Mini")) || (mode.equalsIgnoreCase("Header")) || (mode.equalsIgnoreCase("Footer")))
						{
							DeviceUtils.startInAppActivity(context, mode, ruleId, config, bm, addBm);
						}
					}
					else if(type.equalsIgnoreCase("RATING"))
					{
						// show rating
						DeviceUtils.startRatingActivity(context, ruleId, config, bm, addBm);
					}
					else if (type.equalsIgnoreCase("SURVEY"))
					{
						DeviceUtils.startSurveyActivity(context, ruleId, config);
					}
				}
				catch (Exception ex)
				{

				}
			}

		}
		catch (Exception e)
		{
			// campaign display error
		}

		return jsonObject;
	}

	public void startSyncTask(String eventName)
	{
		try
		{
			// The flag is checked and set without synchronization; later calls made while a task
			// runs are ignored, not queued.
			if (!syncRunning)
			{
				syncRunning = true;
				CampaignSyncTask task = new CampaignSyncTask(eventName);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else
				{
					task.execute();
				}
			}
		}
		catch (Exception e1)
		{

		}
	}

	/**
	 * Runs one full evaluation pass off the UI thread and clears syncRunning when done. It is an
	 * inner class, so it reaches the manager's context and processCampaign directly.
	 */
	class CampaignSyncTask extends AsyncTask<Void, Void, Void>
	{

		private String trigger = "";

		public CampaignSyncTask(String eventName)
		{
			trigger = eventName;
		}

		@Override
		protected void onPreExecute()
		{
			// do nothing
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// Any exception ends the pass silently; onPostExecute still runs and resets
				// syncRunning.
				evaluateCampaigns(trigger);
			}
			catch (Exception e)
			{
				// exception
			}

			return null;
		}

		/**
		 * The order of steps is fixed. The history row is ensured, then at-risk and funnel
		 * campaigns are run without the event filters. Next, every rule records the current
		 * context and is saved, then each rule is filtered and displayed, with the held-back push
		 * shown last. Finally the history is saved.
		 */
		public void evaluateCampaigns(String eventName)
		{

			try
			{
				// LOCATION, TIME, INTEREST and VARIABLES enable the when, where and who checks,
				// and EVENTS also enables what. Any other event name leaves all four false, so no
				// record passes isActive in the main loop.
				boolean isWhen = false;
				boolean isWhere = false;
				boolean isWho = false;
				boolean isWhat = false;

				// set rule params
				if (eventName == SdkUtils.StorageConstants.VotingCategory.LOCATION.toString()
						|| eventName == SdkUtils.StorageConstants.VotingCategory.TIME.toString()
						|| eventName == SdkUtils.StorageConstants.VotingCategory.INTEREST.toString())
				{
					isWhen = true;
					isWhere = true;
					isWho = true;
				}
				else if (eventName == SdkUtils.StorageConstants.VotingCategory.EVENTS.toString())
				{
					isWhen = true;
					isWhere = true;
					isWho = true;
					isWhat = true;
				}
				else if (eventName == SdkUtils.StorageConstants.VotingCategory.VARIABLES.toString())
				{
					isWhen = true;
					isWhere = true;
					isWho = true;
				}

				// 2. get context data
				ContextSdk sdk = new ContextSdk(context);
				// One context snapshot is shared by every rule in this pass, so all rules are
				// judged against the same state.
				ContextData currentContext = sdk.getCurrentContext();

				// campaign db instance
				CampaignDatabase campaignDatabase = CampaignDatabase.getInstance(context);
				List<AppUsageRecord> cmpRecords;

				// 3. get history
				cmpRecords = campaignDatabase.getRecords(CampaignDatabase.TableName.ECampaignHistoryTbl, 0L, "");

				JSONObject campaignHistory = null;

				// Only the first history row is used; an empty, null or unparsable value leaves
				// campaignHistory null, and processCampaign then starts a fresh object.
				if ((cmpRecords != null) && (cmpRecords.size() > 0))
				{
					AppUsageRecord historyRecord = cmpRecords.get(0);
					String historyStr = historyRecord.getData();

					if (historyStr != null)
					{
						if (historyStr.length() > 0)
						{
							try
							{
								campaignHistory = new JSONObject(historyStr);
							}
							catch (Exception e)
							{

							}
						}
						else
						{
							campaignHistory = null;
						}
					}
					else
					{
						campaignHistory = null;
					}
				}
				else
				{
					// An empty history row is inserted when none exists, so the save step at the
					// end always has a row to update.
					AppUsageRecord record = new AppUsageRecord();
					record.setTableName(CampaignDatabase.TableName.ECampaignHistoryTbl.toString());
					record.setData("");
					campaignDatabase.insertRecord(record);
				}

				// 4. push campaigns
				List<AppUsageRecord> pushRecords = campaignDatabase.getRecords(CampaignDatabase.TableName.EAppPushCmpTbl, 0L, "");

				// 5. at risk campaigns
				List<AppUsageRecord> riskRecords = campaignDatabase.getRecords(CampaignDatabase.TableName.EAppAtRiskCmpTbl, 0L, "");

				// 6. funnel
				List<AppUsageRecord> funnelRecords = campaignDatabase.getRecords(CampaignDatabase.TableName.EAppFunnelCmpTbl, 0L, "");

				// allRecords feeds the main loops; pushRecords is used only for its size in the
				// push-selection logic.
				List<AppUsageRecord> allRecords = campaignDatabase.getAllRecords();
				boolean onlyPushPending = false;

				// 5. process at risk campaigns
				if (riskRecords != null)
				{
					// At-risk and funnel campaigns skip the who, what, where and when checks and
					// the push-mode gating, but runRule still applies shouldShow and isMatching.
					if (riskRecords.size() > 0)
					{
						for (AppUsageRecord record : riskRecords)
						{
							String configStr = record.getData();
							DisplayRule rule = new DisplayRule(configStr);

							campaignHistory = runRule(rule, record, currentContext, campaignHistory);
						}
					}
				}

				// 6. funnel
				if (funnelRecords != null)
				{
					if (funnelRecords.size() > 0)
					{
						for (AppUsageRecord record : funnelRecords)
						{
							String configStr = record.getData();
							DisplayRule rule = new DisplayRule(configStr);

							campaignHistory = runRule(rule, record, currentContext, campaignHistory);
						}
					}
				}

				// 7. process normal campaigns
				for (AppUsageRecord record : allRecords)
				{
					// recordEvent updates each rule's own state, and it is persisted before the
					// next loop, which rebuilds each rule from the updated data.
					String configStr = record.getData();
					DisplayRule rule = new DisplayRule(configStr);
					rule.recordEvent(currentContext);

					record.setData(rule.getRawConfig().toString());
					campaignDatabase.updateRecord(record);
				}

				AppUsageRecord currentPush = null;

				for (AppUsageRecord record : allRecords)
				{
					String configStr = record.getData();

					DisplayRule rule = new DisplayRule(configStr);
					// shouldShow receives the current history, so displays earlier in this same
					// pass already count toward the limits.
					boolean withinLimit = rule.shouldShow(rule.getType(), context, record.getViewCount(), campaignHistory);
					boolean isMatching = rule.isMatching(currentContext);

					if (withinLimit && isMatching)
					{
						// Push rules are throttled by time since their last display. Any other
						// type continues only in push mode with nothing pending, meaning no
						// visible campaign and no in-app view counted yet.
						if (rule.getType().equalsIgnoreCase("PUSH"))
						{
							// skip push campaigns shown too recently
							long retryDelay = computeRetryDelay(rule, record);
							long lastDisplayTime = record.getLastDisplayTime();
							long currentTime = System.currentTimeMillis();

							// A push that has never been displayed (lastDisplayTime 0) is never
							// throttled. For example, a delay of 300000 ms with the last display
							// 120000 ms ago skips the rule.
							if ((lastDisplayTime > 0) && ((currentTime - lastDisplayTime) < retryDelay))
							{
								continue;
							}
						}
						else
						{
							// if push mode and there are no pending campaigns of any other type
							if (isPushMode() && (!hasPendingCampaign()))
							{
								// do nothing
							}
							else
							{
								continue;
							}
						}

						// The session id and last-shown value are copied from the record, because
						// the rule was rebuilt from its config data alone.
						rule.setSessionId(record.getSessionId());
						rule.setLastShown(record.getLastShown());

						boolean whoMatched = false;

						if (isWho)
						{
							whoMatched = rule.hasWho();
						}

						boolean whatMatched = false;

						if (isWhat)
						{
							whatMatched = rule.hasWhat();
						}

						boolean whereMatched = false;

						if (isWhere)
						{
							whereMatched = rule.hasWhere();
						}

						// active if any requested condition holds
						boolean isActive = (isWhen && rule.isWhenValid()) || whereMatched || whoMatched || whatMatched;

						// A rule is active if any enabled check holds; when requires isWhen
						// together with isWhenValid. An expired rule is then turned off
						// regardless.
						if (isActive)
						{
							if (rule.isExpired())
							{
								isActive = false;
							}
						}

						if (isActive)
						{
							if (rule.getType().equalsIgnoreCase("PUSH"))
							{
								// push campaign
								if (!hasLastCampaign())
								{
									// When more than one push record exists, a push matching the
									// last shown push id is held in currentPush and skipped here.
									// onlyPushPending marks that it was deferred, and the
									// single-push step at the end shows it.
									if ((matchesLastCampaign(rule.getId()) && (pushRecords.size() > 1)) && (currentPush == null))
									{
										currentPush = record;
										onlyPushPending = true;
										continue;
									}

									// The first eligible push, when none is held, is set as
									// currentPush and falls through to display at once;
									// currentPush is then cleared right after runRule.
									if ((!onlyPushPending) && (currentPush == null))
									{
										currentPush = record;
									}
									else
									{
										// check equals
										if (matchesLastCampaign(rule.getId()))
										{
											// A repeat of the last push is skipped while another
											// push is held, and it marks onlyPushPending.
											if (currentPush != null)
											{
												onlyPushPending = true;
												continue;
											}
										}
										else
										{
											// A push that does not match is skipped only while a
											// push is held and nothing is pending; otherwise it is
											// displayed, which also clears currentPush.
											if (currentPush != null)
											{
												if (!onlyPushPending)
												{
													continue;
												}
											}
										}
									}
								}
							}

							// display campaign
							campaignHistory = runRule(rule, record, currentContext, campaignHistory);

							// Clearing currentPush here means the final single-push step runs only
							// for a push that was held back and never replaced by a later display.
							if (rule.getType().equalsIgnoreCase("PUSH"))
							{
								currentPush = null;
							}
						}
					}

				}

				// display single push
				if (currentPush != null)
				{
					// The rule is rebuilt from the stored data, so the session id and last-shown
					// values set in the loop are not carried over here.
					String configStr = currentPush.getData();
					DisplayRule rule = new DisplayRule(configStr);
					campaignHistory = runRule(rule, currentPush, currentContext, campaignHistory);
				}

				// save final history
				cmpRecords = campaignDatabase.getRecords(CampaignDatabase.TableName.ECampaignHistoryTbl, 0L, "");
				// The history row is read again rather than reused, and is updated even when
				// campaignHistory is null, in which case its data stays as read. After this,
				// setupTimeTickReceiver is called with false at the end of every successful pass.
				if (cmpRecords != null)
				{
					if (cmpRecords.size() > 0)
					{
						AppUsageRecord historyRecord = cmpRecords.get(0);

						if (historyRecord != null)
						{
							if (campaignHistory != null)
							{
								historyRecord.setData(campaignHistory.toString());
							}
						}

						campaignDatabase.updateRecord(historyRecord);
					}
				}

				// setup time tick
				TimeTickReceiver.setupTimeTickReceiver(context, false);

			}
			catch (Exception e)
			{
				// campaign exception
			}
		}

		/**
		 * Returns the given history unchanged when the rule is not shown or the record data cannot
		 * be parsed. Otherwise it passes the record's "data" object as config and "_id" as the
		 * rule id into processCampaign, with tracking and record updates on and forcing off.
		 */
		private JSONObject runRule(DisplayRule rule, AppUsageRecord record, ContextData currentContext, JSONObject campaignHistory)
		{
			try
			{
				int dailyViewCount = record.getViewCount();

				// These checks are repeated here because the at-risk and funnel paths call runRule
				// without checking first.
				if(rule.shouldShow(rule.getType(), context, dailyViewCount, campaignHistory))
				{
					if (rule.isMatching(currentContext))
					{
						String type = rule.getType();
						JSONObject jsonObject = new JSONObject(record.getData());
						String config = jsonObject.getJSONObject("data").toString();
						String ruleId = jsonObject.getString("_id");
						campaignHistory = processCampaign(type, config, ruleId, campaignHistory, true, false, true, true, record, context, false);
					}
				}
			}
			catch (Exception e)
			{

			}

			return campaignHistory;
		}

		// minimum time between two displays of the same push campaign
		private long computeRetryDelay(DisplayRule rule, AppUsageRecord record)
		{
			// For the last shown push, the order is the rule interval, then the stored
			// "pushGlobalDiffTime" preference, then 5 minutes (300000 ms); -1 means unset. Any
			// other push uses only the rule interval, or 0, so it is never throttled without one.
			// An exception leaves the delay at 0.
			long delay = 0;

			try
			{
				boolean matchesLastCampaign = matchesLastCampaign(rule.getId());
				long settings = -1;

				settings = PreferenceStore.getLong("pushGlobalDiffTime", context);

				long expectedWaitTime = rule.getIntervalMillis();

				if (matchesLastCampaign)
				{
					if (expectedWaitTime != -1)
					{
						delay = expectedWaitTime;
					}
					else if (settings != -1)
					{
						delay = settings;
					}
					else
					{
						delay = 5 * 60 * 1000;
					}
				}
				else
				{
					if (expectedWaitTime != -1)
					{
						delay = expectedWaitTime;
					}
					else
					{
						delay = 0;
					}
				}

			}
			catch (Exception e)
			{

			}

			return delay;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// onPostExecute runs on the main thread, so syncRunning is cleared only after the
			// whole pass, including UI starts, has returned.
			onSyncFinished(result);
		}

		protected void onSyncFinished(Void result)
		{
			syncRunning = false;
		}

	}

	/**
	 * Only sets the shared static flag; every CampaignManager instance sees the change.
	 */
	public void setSkipDelay(boolean skipMin)
	{
		skipDelay = skipMin;
	}

	/**
	 * With a non-empty device id, the forced rule fires at once. Otherwise a Timer fires it once
	 * after 2000 ms on the timer's thread, without checking the device id again.
	 */
	public void scheduleCampaignCheck()
	{
		try
		{
			String deviceId = Api.getDeviceId(context);

			if ((deviceId != null) && (deviceId.length() > 0))
			{
				triggerForcedRule();
			}
			else
			{

				// A new Timer is created for each call that finds no device id.
				new Timer().schedule(new TimerTask()
				{

					@Override
					public void run()
					{
						triggerForcedRule();

					}
				}, 2000);
			}

		}
		catch (Exception e)
		{

		}
	}

}
