package velverix.context.ui;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the host app; -1 when there is none.
 */
public class ResourceUtils {

    public static int getResourceId(Context context, String type, String name) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id != 0 ? id : -1;
    }
}
