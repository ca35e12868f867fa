/*
 * Fires the rule manager's context-change event tagged with the EVENTS category; notifyChange only
 * delegates to sendEvent.
 */
package velverix.context.triggers;

import android.content.Context;

import velverix.activitysdk.Api;
import velverix.util.common.SdkUtils;

public class EventsNotifier {

	Context context = null;
	
    public EventsNotifier(Context context)
    {
    	this.context = context;
    	
    }
    
    public void notifyChange(){
		sendEvent();
	}
    
    
    public void sendEvent()
    {
    	try
    	{
	        // Nothing is sent while the API service is flagged stopped, and any error from firing
	        // is swallowed.
	        if(!Api.isApiServiceStopped)
	        	Api.getInstance().fireEvent("rulemgr_context_change_event", "rulemgr_context_change_type", SdkUtils.StorageConstants.VotingCategory.EVENTS.toString());
    	}catch(Exception e){}
    }
}
