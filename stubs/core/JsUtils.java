// Stand-in for the host app's plug-in library (no registry serves it): builds the scripts that plug-ins run.
package core;

import org.json.JSONObject;

public final class JsUtils {

    private JsUtils() {
    }

    /**
     * The script that calls the page's function with the JSON as its argument, or with none when it is null.
     */
    public static String createJsForCallback(String function, JSONObject json) {
        return function + "(" + (json == null ? "" : json.toString()) + ")";
    }
}
