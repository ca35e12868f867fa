/*
 * Makes a new SyncJob for the tag "job_sync_tag", the tag SyncJob schedules under, and returns
 * null for any other tag.
 */
package velverix.analytics.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import velverix.util.job.Job;
import velverix.util.job.JobCreator;

public class SyncJobCreator implements JobCreator {

    @Override
    @Nullable
    public Job createJob(@NonNull String tag) {
        switch (tag) {
            case ("job_sync_tag"):
                return new SyncJob();
            default:
                return null;
        }
    }


}
