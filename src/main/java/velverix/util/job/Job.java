package velverix.util.job;

import android.content.Context;

import velverix.util.job.support.bundle.JobExtras;

/**
 * A unit of work that JobManager runs for a scheduled JobRequest of its tag.
 */
public abstract class Job {

    public enum Result {
        SUCCESS
    }

    public static final class Params {
        private final int id;
        private final String tag;
        private final JobExtras extras;

        Params(int id, String tag, JobExtras extras) {
            this.id = id;
            this.tag = tag;
            this.extras = extras;
        }

        public int getId() {
            return id;
        }

        public JobExtras getExtras() {
            return extras;
        }

        @Override
        public String toString() {
            return "{id:" + id + ",tag:" + tag + "}";
        }
    }

    private Context context;

    protected abstract Result onRunJob(Params params);

    protected final Context getContext() {
        return context;
    }

    final Result runJob(Context context, Params params) {
        this.context = context;
        return onRunJob(params);
    }
}
