// Stand-in for androidx.media3's ExoPlayer (the registries here do not serve it), a device: it decodes nothing and
// makes no sound, but keeps the real state of a player: idle (nothing prepared, or stopped), buffering (passed
// through on a seek) or ready; the position moves with SystemClock while it is ready and play was asked.
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.SystemClock;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ExoPlayer implements Player {
    private final List<Player.Listener> listeners = new ArrayList<>();
    private List<MediaItem> mediaItems = new ArrayList<>();
    private int currentIndex;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    /** The position at positionSetAt, in milliseconds of SystemClock.elapsedRealtime. */
    private long positionMs;
    private long positionSetAt;

    private ExoPlayer() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public ExoPlayer build() {
            return new ExoPlayer();
        }
    }

    @Override
    public long getCurrentPosition() {
        return isPlaying() ? positionMs + SystemClock.elapsedRealtime() - positionSetAt : positionMs;
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_READY && playWhenReady;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public MediaItem getCurrentMediaItem() {
        return mediaItems.isEmpty() ? null : mediaItems.get(currentIndex);
    }

    /** There is no sound to route, so the attributes change nothing. */
    @Override
    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
    }

    @Override
    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Player.Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setMediaItem(MediaItem mediaItem, long startPositionMs) {
        setMediaItems(Collections.singletonList(mediaItem), 0, startPositionMs);
    }

    @Override
    public void setMediaItems(List<MediaItem> items, int startIndex, long startPositionMs) {
        MediaItem previous = getCurrentMediaItem();
        MediaItem current = items.isEmpty() ? null : items.get(startIndex);
        setState(STATE_IDLE);
        mediaItems = new ArrayList<>(items);
        currentIndex = startIndex;
        setPosition(startPositionMs);
        if (current != previous) {
            for (Player.Listener listener : listeners) {
                listener.onMediaItemTransition(current, MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED);
            }
        }
    }

    /** Opens the current item's URL: ready, or idle with an error when it can't. */
    @Override
    public void prepare() {
        MediaItem item = getCurrentMediaItem();
        if (item == null) {
            return;
        }
        // Opens at once and is ready on return, unlike ExoPlayer, which loads on its own thread
        // and reports ready or an error later.
        try (InputStream stream = new URL(item.uri).openStream()) {
            setState(STATE_READY);
        } catch (IOException e) {
            setState(STATE_IDLE);
            int code = e instanceof FileNotFoundException
                    ? PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND : PlaybackException.ERROR_CODE_IO_UNSPECIFIED;
            PlaybackException error = new PlaybackException("Cannot open " + item.uri, e, code);
            for (Player.Listener listener : listeners) {
                listener.onPlayerError(error);
            }
        }
    }

    @Override
    public void play() {
        setPosition(getCurrentPosition());
        playWhenReady = true;
        // ExoPlayer's own play() does not prepare; a media3 session does prepare an idle player on
        // a controller's play.
        if (state == STATE_IDLE) {
            prepare();
        }
    }

    @Override
    public void pause() {
        setPosition(getCurrentPosition());
        playWhenReady = false;
    }

    /** When ready, the player passes through buffering at the new position. */
    @Override
    public void seekTo(long positionMs) {
        setPosition(positionMs);
        if (state == STATE_READY) {
            setState(STATE_BUFFERING);
            setState(STATE_READY);
        }
    }

    /** Idle, with the item and the position kept. */
    @Override
    public void stop() {
        setState(STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
    }

    private void setPosition(long positionMs) {
        this.positionMs = positionMs;
        positionSetAt = SystemClock.elapsedRealtime();
    }

    private void setState(int newState) {
        if (newState == state) {
            return;
        }
        setPosition(getCurrentPosition());
        state = newState;
        for (Player.Listener listener : listeners) {
            listener.onPlaybackStateChanged(newState);
        }
    }
}
