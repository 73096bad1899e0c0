// Stand-in for the host app's plug-in library (no registry serves it): what the host's Activity, which shows the
// web page, offers its plug-ins.
package core;

import android.webkit.ValueCallback;

public interface JavascriptHost {

    /**
     * Runs the script in the page and hands its result, as JSON text, to the callback.
     */
    void evaluateJavascript(String script, ValueCallback<String> callback);

    void runJavascript(String script);
}
