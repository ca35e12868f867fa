package velverix.upload;

import android.util.Log;

import velverix.util.common.ConfigFlags;

/**
 * Where the SDK's trace lines go (DeviceUtils.sendZipData): the debug log, when debugging is on.
 */
public class ZipDataSender {

    public static void send(String data) {
        if (ConfigFlags.debug) {
            Log.d("velverix", data);
        }
    }
}
