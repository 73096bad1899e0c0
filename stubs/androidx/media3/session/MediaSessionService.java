// Stand-in for androidx.media3 (the registries here do not serve it): a Service whose binder hands its session to
// each MediaController that binds to it, in the same process.
package androidx.media3.session;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public abstract class MediaSessionService extends Service {
    /** The action that a session service declares in its manifest's intent-filter. */
    public static final String SERVICE_INTERFACE = "androidx.media3.session.MediaSessionService";

    /** The session for the controller, or null to refuse it. */
    public abstract MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo);

    /**
     * Ignores the intent; media3 returns null for other actions.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new SessionBinder();
    }

    final class SessionBinder extends Binder {

        MediaSession getSession() {
            return onGetSession(new MediaSession.ControllerInfo());
        }
    }
}
