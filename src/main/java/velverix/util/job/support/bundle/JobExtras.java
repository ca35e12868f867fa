package velverix.util.job.support.bundle;

import android.os.PersistableBundle;

/**
 * Extras a job is scheduled with; they travel to the platform scheduler and back to the job.
 */
public class JobExtras {

    private final PersistableBundle bundle;

    public JobExtras() {
        this(new PersistableBundle());
    }

    public JobExtras(PersistableBundle bundle) {
        this.bundle = bundle != null ? bundle : new PersistableBundle();
    }

    public void putString(String key, String value) {
        bundle.putString(key, value);
    }

    public String getString(String key, String defaultValue) {
        return bundle.getString(key, defaultValue);
    }

    public PersistableBundle toBundle() {
        return bundle;
    }
}
