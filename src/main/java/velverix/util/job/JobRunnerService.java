package velverix.util.job;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * What the platform JobScheduler starts for a due job: runs it off the main thread through the
 * JobManager.
 */
public class JobRunnerService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        final JobManager manager = JobManager.create(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    manager.run(params.getJobId(), params.getExtras());
                } finally {
                    jobFinished(params, false);
                }
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
