/*
 * Sends the outcome of a playback request to a named page callback as a JSON object, either
 * {"success":true} or {"success":false,"error":name}. Both report methods drop the call when the
 * callback is blank or the activity does not implement JavascriptHost. Otherwise they build the
 * result on the caller's thread and post it to the activity's UI thread, where evaluateJs runs the
 * callback script.
 */
package app.media.bridge;

import android.app.Activity;

import core.JavascriptHost;
import core.JsUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class JsCallbackSender {
    
    /**
     * Single shared instance; the constructor is private, and the static senders reach evaluateJs
     * through this instance.
     */
    public static final JsCallbackSender instance = new JsCallbackSender();

    
    private JsCallbackSender() {
    }

    
    public final void reportError(final Activity activity, final String callback, String error) {
        try {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intrinsics.checkNotNullParameter(callback, "callback");
            Intrinsics.checkNotNullParameter(error, "error");
            // A blank callback, such as one the page left out and optString read as empty, means
            // nobody is waiting, so nothing is built or posted.
            if (StringsKt.isBlank(callback) || !(activity instanceof JavascriptHost)) {
                return;
            }
            // Example: the error name ERROR_CODE_IO_BAD_HTTP_STATUS gives
            // {"success":false,"error":"ERROR_CODE_IO_BAD_HTTP_STATUS"}.
            final JSONObject result = new JSONObject().put("success", false).put("error", error);
            activity.runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    JsCallbackSender.sendErrorResult(activity, callback, result);
                }
            });
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }


    
    public final void reportSuccess(final Activity activity, final String callback) {
        try {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intrinsics.checkNotNullParameter(callback, "callback");
            if (StringsKt.isBlank(callback) || !(activity instanceof JavascriptHost)) {
                return;
            }
            final JSONObject result = new JSONObject().put("success", true);
            activity.runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    JsCallbackSender.sendSuccessResult(activity, callback, result);
                }
            });
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    
    /**
     * Checks the host type again when the posted task runs, and returns whether the script was
     * handed to the host.
     */
    private final boolean evaluateJs(Activity activity, String script) {
        if (activity instanceof JavascriptHost) {
            ((JavascriptHost) activity).runJavascript(script);
            return true;
        }
        return false;
    }



    private static void sendSuccessResult(Activity activity, String callback, JSONObject result) {
        Intrinsics.checkNotNullParameter(activity, "$activity");
        Intrinsics.checkNotNullParameter(callback, "$callback");
        instance.evaluateJs(activity, JsUtils.createJsForCallback(callback, result));
    }


    private static void sendErrorResult(Activity activity, String callback, JSONObject result) {
        Intrinsics.checkNotNullParameter(activity, "$activity");
        Intrinsics.checkNotNullParameter(callback, "$callback");
        instance.evaluateJs(activity, JsUtils.createJsForCallback(callback, result));
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
