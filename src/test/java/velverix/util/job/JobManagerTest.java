package velverix.util.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import velverix.util.job.support.bundle.JobExtras;

@RunWith(RobolectricTestRunner.class)
public class JobManagerTest {

    /** A job goes to the platform scheduler; when the platform starts it, its tag's Job runs with its extras. */
    @Test
    public void scheduledJobRunsItsJob() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> ran = new CopyOnWriteArrayList<String>();
        JobManager.create(app).addJobCreator(new JobCreator() {
            @Override
            public Job createJob(String tag) {
                return !"test_tag".equals(tag) ? null : new Job() {
                    @Override
                    protected Result onRunJob(Params params) {
                        ran.add(params.getTag() + ":" + params.getExtras().getString("job", "unknown"));
                        return Result.SUCCESS;
                    }
                };
            }
        });

        JobExtras extras = new JobExtras();
        extras.putString("job", "exact");
        new JobRequest.JobRequestBuilder("test_tag").setExact(0).setExtras(extras).build();
        List<JobInfo> pending = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, pending.size());
        JobInfo info = pending.get(0);
        assertEquals(JobRunnerService.class.getName(), info.getService().getClassName());

        JobRunnerService service = Robolectric.setupService(JobRunnerService.class);
        JobParameters params = new JobParameters(null, null, info.getId(), info.getExtras(), null, null, 0,
                false, false, false, null, null, null);
        assertTrue(service.onStartJob(params));
        long end = System.currentTimeMillis() + 5000;
        while (!shadowOf(service).getIsJobFinished() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("[test_tag:exact]", ran.toString());
        assertTrue(shadowOf(service).getIsJobFinished());
    }
}
