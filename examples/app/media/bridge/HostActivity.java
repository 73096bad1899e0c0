package app.media.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

import co.median.android.plugins.nativemediaplayer.MediaPlaybackService;

import core.JavascriptHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host app's part, under Robolectric: an Activity that shows the page, loads BackgroundMediaPlugin and hands it
 * the page's bridge URLs. The page itself is stood in for: it prints each script it gets, and answers
 * getPlayerStatus() with pageStatus.
 */
public class HostActivity extends Activity implements JavascriptHost {
    /** The page's reply to getPlayerStatus(): JSON text, or "null" while the page has no track. */
    public String pageStatus = "null";
    /**
     * Every script the page got, in order; tests read new ones from the size taken before a call.
     */
    public final List<String> scripts = new ArrayList<>();
    final BackgroundMediaPlugin plugin = new BackgroundMediaPlugin();

    /**
     * Registers the playback service's binder for bindService, as the app's process would run the service, and
     * builds the Activity through to resumed.
     */
    public static ActivityController<HostActivity> launch() {
        Application application = RuntimeEnvironment.getApplication();
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // Without this, bindService would get no binder, and the plugin's controller would never
        // connect to the service.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, MediaPlaybackService.class), service.onBind(null));
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        // Runs the bind's connection callback and the plugin's first page requests before launch
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plugin.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        plugin.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        plugin.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // The plugin is told before the Activity's own teardown, the reverse of the order in
        // onCreate.
        plugin.onDestroy(this);
        super.onDestroy();
    }

    /** The page opened a bridge URL. */
    public boolean openUrl(String url, JSONObject params) {
        return plugin.handleUrl(this, Uri.parse(url), params, "file:///android_asset/index.html");
    }

    @Override
    public void runJavascript(String script) {
        scripts.add(script);
        System.out.println("page <- " + script);
    }

    /** The reply comes later on the main thread, as a WebView's does. */
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        runJavascript(script);
        // Read now, so a change to pageStatus after this call does not alter the reply that is
        // posted.
        String reply = pageStatus;
        new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(reply));
    }
}
