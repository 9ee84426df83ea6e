package stathelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Copies properties between JSON objects.
 */
public class JsonPropsMerger {

    /**
     * Puts every key of src into dst, replacing dst's value for a key both have; a null src adds
     * nothing.
     */
    public static void merge(JSONObject src, JSONObject dst) throws JSONException {
        if (src == null) {
            return;
        }
        Iterator<String> keys = src.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values are put as they are: a nested object becomes the same instance in both, and
            // JSONObject.NULL is copied too.
            dst.put(key, src.get(key));
        }
    }
}
