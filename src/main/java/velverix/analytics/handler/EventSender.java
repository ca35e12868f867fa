package velverix.analytics.handler;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Map;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextApplication;

public class EventSender {

	public static void trackEvent(final String eventName, final String eventLabel, final int eventValue) {

		try {
		
			AsyncTask<Object, Void, Void> sendTask = new AsyncTask<Object, Void, Void>() {
				
			@Override
            protected Void doInBackground(Object... params) {
				try {
					dispatchEvent((String)params[0], (String)params[1],((Integer)params[2]).intValue());
				} catch (Exception e) {
				}
	            return null;
            }
			};
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eventName, eventLabel, eventValue);
			else
				sendTask.execute(eventName, eventLabel, eventValue);
			
		} catch (Exception e) {
		}
	}
	
	public static void trackEventWithContext(final String eventName, final String eventLabel, final int eventValue, final Context context) {

		try {
		
			AsyncTask<Object, Void, Void> sendTask = new AsyncTask<Object, Void, Void>() {
				
			@Override
            protected Void doInBackground(Object... params) {
				try {
					dispatchEventWithContext((String)params[0], (String)params[1],((Integer)params[2]).intValue(), (Context)params[3]);
				} catch (Exception e) {
				}
	            return null;
            }
			};
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eventName, eventLabel, eventValue, context);
			else
				sendTask.execute(eventName, eventLabel, eventValue, context);
			
		} catch (Exception e) {
		}
	}
	
	public static void trackEventData(final String eventName, final String eventLabel, final Map<String, String> eventValue) {

		try {
		
			AsyncTask<Object, Void, Void> sendTask = new AsyncTask<Object, Void, Void>() {
				
			@Override
            protected Void doInBackground(Object... params) {
				try {
					dispatchEventData((String)params[0], (String)params[1], (Map<String, Object>)params[2]);
				} catch (Exception e) {
				}
	            return null;
            }
			};
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eventName, eventLabel, eventValue);
			else
				sendTask.execute(eventName, eventLabel, eventValue);
			
		} catch (Exception e) {
		}
	}
	
	public static void trackEventDataWithContext(final String eventName, final String eventLabel, final Map<String, String> eventValue,  final Context context) {

		try {
		
			AsyncTask<Object, Void, Void> sendTask = new AsyncTask<Object, Void, Void>() {
				
			@Override
            protected Void doInBackground(Object... params) {
				try {
					dispatchEventDataWithContext((String)params[0], (String)params[1], (Map<String, String>)params[2], (Context)params[3]);
				} catch (Exception e) {
				}
	            return null;
            }
			};
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eventName, eventLabel, eventValue, context);
			else
				sendTask.execute(eventName, eventLabel, eventValue, context);
			
		} catch (Exception e) {
		}
	}

	private static void dispatchEvent(String eventName, String eventLabel,int eventValue) {

		try {
		
			AnalyticsHelper analyticsHelper = Api.getInstance().getAnalyticsHelper();
			
			Context mContext = ContextApplication.appContext;
			
			if (analyticsHelper != null) {
		        AnalyticsHelper.prepare(mContext);

				analyticsHelper.recordEvent(eventName, eventLabel, eventValue);

			} else {
	
				String deviceID = Api.getDeviceId(mContext);
	
				if (deviceID == null || deviceID.length() <= 0) {
					
					AsyncTask<Object, Void, Void> sendTask = new AsyncTask<Object, Void, Void>() {
						
						@Override
						protected Void doInBackground(Object... params) {
							Context context = (Context) params[0];
							String eventName = (String) params[1];
							String eventLabel = (String) params[2];
							int eventValue = (Integer) params[3];
	
	                        AnalyticsHelper.prepare(context);
							SessionTracker.getInstance(context).recordCustomSession(eventName, eventLabel, eventValue);
							return null;
						}
					};
	
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mContext, eventName, eventLabel, eventValue);
					else
						sendTask.execute(mContext, eventName, eventLabel, eventValue);
	
				} else {
					
					 AnalyticsHelper.prepare(mContext);
					SessionTracker.getInstance(mContext).recordCustomSession(eventName, eventLabel, eventValue);
				}
			}
	
		} catch (Exception e) {
		}
	}	

	private static void dispatchEventWithContext(String eventName, String eventLabel,int eventValue, Context context) {

		try {
			if(ContextApplication.appContext == null) {
				ContextApplication.appContext = context.getApplicationContext();
			}
			
			trackEvent(eventName, eventLabel, eventValue);
		} catch (Exception e) {
		}
	}	
	
	private static void dispatchEventData(String eventName, String eventLabel, Map<String, Object> eventValue) {

		try {
			AnalyticsHelper analyticsHelper = Api.getInstance().getAnalyticsHelper();
			
			Context mContext = ContextApplication.appContext;
			
			if (analyticsHelper != null) {
				AnalyticsHelper.prepare(mContext);
				
				analyticsHelper.recordEventData(eventName, eventLabel, eventValue);

			} else {
	
				String deviceID = Api.getDeviceId(mContext);
	
				if (deviceID == null || deviceID.length() <= 0) {
					
					AsyncTask<Object, Void, Void> sendTask = new AsyncTask<Object, Void, Void>() {
						
						@Override
						protected Void doInBackground(Object... params) {
							Context context = (Context) params[0];
							String eventName = (String) params[1];
							String eventLabel = (String) params[2];
							Map<String, Object> eventValue = (Map<String, Object>) params[3];
	                        AnalyticsHelper.prepare(context);
	
							SessionTracker.getInstance(context).recordCampaignEvent(eventName, eventLabel, eventValue, 1, 1.0);
							return null;
						}
					};
	
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mContext, eventName, eventLabel, eventValue);
					else
						sendTask.execute(mContext, eventName, eventLabel, eventValue);
	
				} else {
					
					 AnalyticsHelper.prepare(mContext);
					SessionTracker.getInstance(mContext).recordCampaignEvent(eventName, eventLabel, eventValue, 1, 1.0);
				}
			}
	
		} catch (Exception e) {
		}
	}
	
	private static void dispatchEventDataWithContext(String eventName, String eventLabel, Map<String, String> eventValue, Context context) {

		try {
			if(ContextApplication.appContext == null) {
				ContextApplication.appContext = context.getApplicationContext();
			}
			trackEventData(eventName, eventLabel, eventValue);
		} catch (Exception e) {
		}
	}
}
