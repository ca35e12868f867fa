package velverix.util.job;

import velverix.util.job.support.bundle.JobExtras;

/**
 * A job to run: its tag, when, and its extras. build() hands it to the JobManager, which schedules
 * it with the platform and gives it its id.
 */
public class JobRequest {

    final String tag;
    final long exactMs;
    final long intervalMs;
    final long flexMs;
    final JobExtras extras;
    int jobId = -1;

    private JobRequest(JobRequestBuilder builder) {
        tag = builder.tag;
        exactMs = builder.exactMs;
        intervalMs = builder.intervalMs;
        flexMs = builder.flexMs;
        extras = builder.extras;
    }

    public int getJobId() {
        return jobId;
    }

    public static class JobRequestBuilder {
        private final String tag;
        private long exactMs = -1;
        private long intervalMs = -1;
        private long flexMs = -1;
        private JobExtras extras = new JobExtras();

        public JobRequestBuilder(String tag) {
            this.tag = tag;
        }

        /** Runs once, this many ms from now. */
        public JobRequestBuilder setExact(long exactMs) {
            this.exactMs = exactMs;
            return this;
        }

        /** Runs every intervalMs, within the last flexMs of each interval. */
        public JobRequestBuilder setPeriodic(long intervalMs, long flexMs) {
            this.intervalMs = intervalMs;
            this.flexMs = flexMs;
            return this;
        }

        public JobRequestBuilder setExtras(JobExtras extras) {
            this.extras = extras != null ? extras : new JobExtras();
            return this;
        }

        /** Schedules the request with the JobManager (JobManager.create must have run). */
        public JobRequest build() {
            JobRequest request = new JobRequest(this);
            JobManager.getInstance().schedule(request);
            return request;
        }
    }
}
