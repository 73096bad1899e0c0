package co.median.android.plugins.nativemediaplayer;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;

/**
 * Hosts the media session and its player, so that playback goes on while the host's activity is in the background.
 * BackgroundMediaPlugin's controller connects to it.
 */
public class MediaPlaybackService extends MediaSessionService {
    private ExoPlayer player;
    private MediaSession mediaSession;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new ExoPlayer.Builder(this).build();
        // The session wraps the player, so the player is built first.
        mediaSession = new MediaSession.Builder(this, player).build();
    }

    /** Every controller that connects gets the one session. */
    @Override
    public MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo) {
        return mediaSession;
    }

    @Override
    public void onDestroy() {
        // The session is released before the player it wraps.
        mediaSession.release();
        player.release();
        super.onDestroy();
    }
}
