// Stand-in for the host app's plug-in library (no registry serves it): the base class of a plug-in, which the host
// creates, drives with its Activity's lifecycle and hands every bridge URL that the page opens.
package core;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONObject;

public abstract class BridgePlugin {

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    /**
     * Returns true when the plug-in took the URL, so the host looks no further; the base takes none.
     */
    public boolean handleUrl(Activity activity, Uri uri, JSONObject params, String currentWebviewUrl) {
        return false;
    }
}
