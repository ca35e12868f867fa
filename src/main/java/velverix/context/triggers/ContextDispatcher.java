/*
 * Routes a category name to one of five notifiers, all built in the constructor from the same
 * Context and kept for the dispatcher's lifetime. Each category string is matched against the
 * VotingCategory names. startNotifier refreshes the cached location before firing for LOCATION and
 * just fires for the others. stopNotifier fires the context-change event directly on the matching
 * notifier.
 */
package velverix.context.triggers;

import android.content.Context;

import velverix.util.common.SdkUtils;

public class ContextDispatcher {

	/**
	 * Static, so setEnabled on any dispatcher changes the value that every instance and caller
	 * sees.
	 */
	public static boolean enabled = false;
	
	Context context = null;
	
	LocationNotifier locationNotifier = null;
	InterestNotifier interestNotifier = null;
	EventsNotifier eventsNotifier = null;
	VariablesNotifier variablesNotifier = null;
	TimeNotifier timeNotifier = null;

    public ContextDispatcher(Context context)
    {
    	this.context  = context;
    	locationNotifier = new LocationNotifier(this.context);
    	interestNotifier = new InterestNotifier(this.context);
    	eventsNotifier = new EventsNotifier(this.context);
    	variablesNotifier = new VariablesNotifier(this.context);
    	timeNotifier = new TimeNotifier(this.context);
    }
    
    public void setEnabled(boolean flag){
    	enabled = flag;
    }
    
    
    public void stop(){
    	
    }
    
    public void start(){
    	stop();
    }


    /**
     * An unmatched name does nothing, and a null name throws on equals and is swallowed by the
     * catch, as is any failure from the notifier.
     */
    public void stopNotifier(String notifierType)
	{
		try
		{
			if(notifierType.equals(SdkUtils.StorageConstants.VotingCategory.LOCATION.toString()))
			{
				locationNotifier.sendEvent();
			}
			else if(notifierType.equals(SdkUtils.StorageConstants.VotingCategory.INTEREST.toString()))
			{
				interestNotifier.sendEvent();
			}
			else if(notifierType.equals(SdkUtils.StorageConstants.VotingCategory.EVENTS.toString()))
			{
				eventsNotifier.sendEvent();
			}
			else if(notifierType.equals(SdkUtils.StorageConstants.VotingCategory.VARIABLES.toString()))
			{
				variablesNotifier.sendEvent();
			}
			else if(notifierType.equals(SdkUtils.StorageConstants.VotingCategory.TIME.toString()))
			{
				timeNotifier.sendEvent();
			}
		}
		catch(Exception e)
		{}
	}

	/**
	 * Same matching as stopNotifier, but LOCATION goes through syncLocationCache, which rewrites
	 * the cache before it fires its own event.
	 */
	public void startNotifier(String notifierType)
	{
		try
		{
			if(notifierType.equals(SdkUtils.StorageConstants.VotingCategory.LOCATION.toString()))
			{
				locationNotifier.syncLocationCache();
			}
			else if(notifierType.equals(SdkUtils.StorageConstants.VotingCategory.INTEREST.toString()))
			{
				interestNotifier.notifyChange();
			}
			else if(notifierType.equals(SdkUtils.StorageConstants.VotingCategory.EVENTS.toString()))
			{
				eventsNotifier.notifyChange();
			}
			else if(notifierType.equals(SdkUtils.StorageConstants.VotingCategory.VARIABLES.toString()))
			{
				variablesNotifier.notifyChange();
			}
			else if(notifierType.equals(SdkUtils.StorageConstants.VotingCategory.TIME.toString()))
			{
				timeNotifier.notifyChange();
			}
		}
		catch(Exception e)
		{}

	}
    
}
