/*
 * Schedules and runs a background data sync through the job library under the tag "job_sync_tag".
 * Periodic scheduling cancels the job whose id is kept in PreferenceStore, then schedules a
 * 15-minute job with a 5-minute flex and saves its id. Exact scheduling runs once after the given
 * delay. onRunJob hands the work to DataSyncReceiver. Each step also sends a trace string through
 * DeviceUtils.sendZipData.
 */
package velverix.analytics.job;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import velverix.context.counthandler.DataSyncReceiver;
import velverix.context.prefs.DeviceUtils;
import velverix.context.prefs.PreferenceStore;
import velverix.util.job.Job;
import velverix.util.job.JobManager;
import velverix.util.job.JobRequest;
import velverix.util.job.support.bundle.JobExtras;

public class SyncJob extends Job {

    /**
     * The exact job's id is not saved, so cancelJob, which only reads the stored periodic id,
     * cannot cancel it. A failure to schedule is dropped silently.
     */
    public static void scheduleExactJob(long delayMs) {
        try {
            JobExtras extras = new JobExtras();
            extras.putString("job", "exact");
            int jobid = new JobRequest.JobRequestBuilder("job_sync_tag")
                    .setExact(delayMs)
                    .setExtras(extras)
                    .build()
                    .getJobId();
            DeviceUtils.sendZipData("Orbitly : SyncJob : scheduleExactJob : " + jobid +
                    " , forTime : " + delayMs);

        } catch (Exception ex) {

        }
    }

    public static void schedulePeriodicJob(Context context) {
        try {
            // Cancelling the saved job first means repeated calls replace the periodic job rather
            // than adding another.
            cancelJob(context);
            JobExtras extras = new JobExtras();
            extras.putString("job", "periodic");
            int jobid = new JobRequest.JobRequestBuilder("job_sync_tag")
                    .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                    .setExtras(extras)
                    .build()
                    .getJobId();
            PreferenceStore.saveJobId("velverix-job", jobid, context);

            DeviceUtils.sendZipData("Orbitly : SyncJob : scheulePeriodicJob : " + jobid);

        } catch (Exception ex) {
        }
    }

    public static void cancelJob(Context context) {
        try {
            int jobid = PreferenceStore.loadJobId("velverix-job", context);
            DeviceUtils.sendZipData("Orbitly : SyncJob : CancelJob : " + jobid + " , state : " + JobManager.getInstance().getJobState(jobid));
            JobManager.getInstance().cancel(jobid);
        } catch (Exception ex) {
        }
    }

    @Override
    @NonNull
    protected Result onRunJob(@NonNull Params params) {
        DeviceUtils.sendZipData("Orbitly : SyncJob : onRunJob : start : " + params.getId() + " , " + params.getExtras().getString("job", "unknown" ) + " , " + params.toString());
        // The receiver gets a null intent. SUCCESS is returned whatever the sync did, so the
        // library will not retry this run.
        new DataSyncReceiver().onReceive(getContext(), null);
        DeviceUtils.sendZipData("Orbitly : SyncJob : onRunJob : end");

        return Result.SUCCESS;
    }


}
