package velverix.context.prefs;

import java.util.HashMap;
import java.util.Map;

/**
 * Cleans event segmentation before it is sent: keeps entries with a non-empty key and a String,
 * Number or Boolean value.
 */
public class MapSanitizer {

    public static <V> Map<String, V> sanitize(Map<String, V> map) {
        if (map == null) {
            return null;
        }
        Map<String, V> clean = new HashMap<String, V>();
        for (Map.Entry<String, V> entry : map.entrySet()) {
            String key = entry.getKey();
            V value = entry.getValue();
            if (key != null && key.length() > 0 && (value instanceof String
                    || value instanceof Number || value instanceof Boolean)) {
                clean.put(key, value);
            }
        }
        return clean;
    }
}
