/*
 * Owns one UploadScheduler and one ServerDataHandler. start() creates both, schedules uploads and
 * then requests a server data sync. stop() stops uploads, releases the handler and drops both
 * references. stop() expects start() to have run: on null fields it throws, and the catch hides
 * the error.
 */
package velverix.context.counthandler;

import android.content.Context;

/**
 * Starts and stops the upload scheduler and the server data handler.
 */
public class CountManager {

	private Context context = null;
	private ServerDataHandler dataHandler = null;
	private UploadScheduler uploader = null;
	/**
	 * Static, so it is shared by every instance; setEnabled writes it, and nothing in this file
	 * reads it.
	 */
	public static boolean enabled = false;

	public CountManager(Context context) {
		this.context = context;
	}

	public void start() {
      try {
              uploader = new UploadScheduler(this.context);
              uploader.startUpload();
              dataHandler = new ServerDataHandler(this.context);
              dataHandler.syncData();
       } catch (Exception ex) {
       }
	}

	public void setEnabled(boolean enable) {
		enabled = enable;
	}

	public void stop() {
        try {
                uploader.stopUpload();
                uploader = null;
                dataHandler.release();
                dataHandler = null;

        } catch (Exception ex) {
        }
	}
}
