package velverix.util.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import velverix.analytics.job.SyncJobCreator;
import velverix.context.prefs.PreferenceStore;
import velverix.util.job.support.bundle.JobExtras;

/**
 * The SDK's job scheduling: requests go to the platform JobScheduler, which starts JobRunnerService
 * when one is due; the service has the Job for the request's tag made by the registered creators
 * and run.
 */
public class JobManager {

    static final String TAG_KEY = "velverix.job.tag";
    private static final String LAST_ID_KEY = "velverixLastJobId";

    private static JobManager instance;

    private final Context context;
    private final List<JobCreator> creators = new CopyOnWriteArrayList<JobCreator>();

    private JobManager(Context context) {
        this.context = context;
    }

    /** The application's JobManager, made on first use with the SDK's SyncJobCreator, in a new process too. */
    public static synchronized JobManager create(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new JobManager(app);
            instance.addJobCreator(new SyncJobCreator());
        }
        return instance;
    }

    public static JobManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("JobManager.create was not called");
        }
        return instance;
    }

    public void addJobCreator(JobCreator creator) {
        creators.add(creator);
    }

    /** "pending" while the platform holds the job, else "none". */
    public String getJobState(int jobId) {
        return scheduler().getPendingJob(jobId) != null ? "pending" : "none";
    }

    public void cancel(int jobId) {
        scheduler().cancel(jobId);
    }

    synchronized void schedule(JobRequest request) {
        int id = PreferenceStore.getInt(LAST_ID_KEY, context) + 1;
        if (id <= 0) {
            id = 1;
        }
        PreferenceStore.putInt(LAST_ID_KEY, id, context);

        PersistableBundle extras = new PersistableBundle(request.extras.toBundle());
        extras.putString(TAG_KEY, request.tag);
        JobInfo.Builder builder = new JobInfo.Builder(id, new ComponentName(context, JobRunnerService.class))
                .setExtras(extras);
        if (request.intervalMs > 0) {
            builder.setPeriodic(request.intervalMs, request.flexMs);
        } else {
            long delay = Math.max(0, request.exactMs);
            builder.setMinimumLatency(delay).setOverrideDeadline(delay);
        }
        if (scheduler().schedule(builder.build()) == JobScheduler.RESULT_SUCCESS) {
            request.jobId = id;
        }
    }

    /** Makes and runs the Job for a due job; null when no creator knows its tag. */
    Job.Result run(int jobId, PersistableBundle extras) {
        String tag = extras != null ? extras.getString(TAG_KEY) : null;
        for (JobCreator creator : creators) {
            Job job = creator.createJob(tag);
            if (job != null) {
                return job.runJob(context, new Job.Params(jobId, tag, new JobExtras(extras)));
            }
        }
        return null;
    }

    private JobScheduler scheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
