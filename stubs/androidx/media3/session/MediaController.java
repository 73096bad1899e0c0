// Stand-in for androidx.media3 (the registries here do not serve it): a controller bound to a session service, whose
// commands go to the session's player, under the names that BackgroundMediaPlugin calls.
package androidx.media3.session;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.ArrayList;
import java.util.List;

public final class MediaController {
    private final Context context;
    private final ServiceConnection connection;
    private final Player player;
    private final List<Player.Listener> listeners = new ArrayList<>();
    private boolean released;

    private MediaController(Context context, ServiceConnection connection, Player player) {
        this.context = context;
        this.connection = connection;
        this.player = player;
    }

    public static final class Builder {
        private final Context context;
        private final SessionToken token;

        public Builder(Context context, SessionToken token) {
            this.context = context;
            this.token = token;
        }

        /**
         * Binds to the token's service. The future gets a controller on the session's player, or fails when the
         * service gives no session.
         */
        public ListenableFuture<MediaController> buildAsync() {
            SettableFuture<MediaController> future = SettableFuture.create();
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    MediaSession session = binder instanceof MediaSessionService.SessionBinder
                            ? ((MediaSessionService.SessionBinder) binder).getSession() : null;
                    if (session == null) {
                        context.unbindService(this);
                        future.setException(new IllegalStateException(name + " gave no session"));
                    } else {
                        future.set(new MediaController(context, this, session.player));
                    }
                }

                // Empty here, so the controller stays usable after the service disconnects;
                // media3's controller releases itself when its service connection is lost.
                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            Intent intent = new Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(token.componentName);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            return future;
        }
    }

    /** The position in milliseconds. */
    public long getCurrentPosition() {
        // Reads the player even after release() in this stub; media3's controller returns
        // defaults, 0 here, once it is no longer connected.
        return player.getCurrentPosition();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public MediaItem getCurrentMediaItem() {
        return player.getCurrentMediaItem();
    }

    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
        if (!released) {
            player.setAudioAttributes(audioAttributes, handleAudioFocus);
        }
    }

    /** Adds a listener, which hears the player until the controller is released. */
    public void addListener(Player.Listener listener) {
        if (!released) {
            listeners.add(listener);
            // The listener goes on the session's player itself, so it hears events synchronously
            // within each command; media3's controller delivers them later on its application
            // looper.
            player.addListener(listener);
        }
    }

    public void setMediaItem(MediaItem mediaItem, long startPositionMs) {
        if (!released) {
            player.setMediaItem(mediaItem, startPositionMs);
        }
    }

    public void setMediaItems(List<MediaItem> mediaItems, int startIndex, long startPositionMs) {
        if (!released) {
            player.setMediaItems(mediaItems, startIndex, startPositionMs);
        }
    }

    public void prepare() {
        if (!released) {
            player.prepare();
        }
    }

    public void play() {
        if (!released) {
            player.play();
        }
    }

    public void pause() {
        if (!released) {
            player.pause();
        }
    }

    public void seekTo(long positionMs) {
        if (!released) {
            player.seekTo(positionMs);
        }
    }

    public void stop() {
        if (!released) {
            player.stop();
        }
    }

    /** Unbinds from the service; the controller's commands do nothing after it. */
    public void release() {
        if (!released) {
            released = true;
            for (Player.Listener listener : listeners) {
                player.removeListener(listener);
            }
            context.unbindService(connection);
        }
    }
}
