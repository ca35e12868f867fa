package velverix.util.job;

/**
 * Makes the Job for a tag, or null when the tag is not its own.
 */
public interface JobCreator {

    Job createJob(String tag);
}
