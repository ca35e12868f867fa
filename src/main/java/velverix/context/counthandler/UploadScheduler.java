/*
 * Schedules the background sync job. startUpload waits for a device id, then computes a first
 * delay that keeps the next run at least 180 minutes after the last recorded tick. It schedules an
 * exact job with that delay plus a periodic job. stopUpload cancels the job through SyncJob. Both
 * fields are static, so all instances share the context and one retry count.
 */
package velverix.context.counthandler;

import android.content.Context;

import java.sql.Date;
import java.util.Timer;
import java.util.TimerTask;

import velverix.activitysdk.Api;
import velverix.analytics.job.SyncJob;
import velverix.context.prefs.DeviceUtils;
import velverix.context.prefs.PreferenceStore;

public class UploadScheduler {

    private static Context context = null;
    private static int retryLimit = 50;

    public UploadScheduler(Context context) {
        this.context = context;
    }

    /**
     * Schedules the upload jobs once a device id is available, retrying every second until then
     * (at most retryLimit times).
     */
    public void startUpload() {

        try {
            String deviceId = Api.getDeviceId(context);
            if(deviceId!=null && deviceId.length()>0) {
                long lastSync = PreferenceStore.getLong("appLastTickedTime",context);
                // The 10 second default applies when no tick is stored or 180 minutes have already
                // passed. If the last tick was 60 minutes ago, the delay becomes 120 minutes, or
                // 7200000 ms.
                long newTimer = 10 * 1000;
				long currTime = System.currentTimeMillis();
				long minTime180 = (180 * 60 * 1000);

				if(lastSync>0)
				{
					long elapsed = currTime-lastSync;
					if(elapsed<minTime180)
					{
						if(elapsed<minTime180)
						{
							newTimer = minTime180 - elapsed;
						}
						else
						{
							newTimer = 0;
						}
					}
				}
                DeviceUtils.sendZipData( "AppICE startUploadProcess data repeat time : " + newTimer + " , " + minTime180 + " , " + (currTime-lastSync) + " , " + new Date(lastSync).toLocaleString() + " , " + new Date(currTime).toLocaleString());

                SyncJob.scheduleExactJob(newTimer);
                SyncJob.schedulePeriodicJob(context);
            }
            else if(retryLimit-- > 0)
            {
                final Timer sync = new Timer();
                sync.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling the timer inside its only task ends its thread once the retry
                        // starts.
                        sync.cancel();
                        startUpload();
                    }
                }, 1000);
            }
        }
        catch(Exception err){}

    }

    public void stopUpload() {
        try
        {
            SyncJob.cancelJob(context);
        }
        catch(Exception err){}
    }
}
