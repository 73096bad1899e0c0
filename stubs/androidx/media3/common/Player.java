// Stand-in for androidx.media3 (the registries here do not serve it): what a session's controllers ask of its player,
// under the names that BackgroundMediaPlugin calls on its MediaController.
package androidx.media3.common;

import java.util.List;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED = 3;

    /** The position in milliseconds. */
    long getCurrentPosition();

    boolean isPlaying();

    /** Whether the player plays once it is ready, false after pause(). */
    boolean getPlayWhenReady();

    MediaItem getCurrentMediaItem();

    void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus);

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void setMediaItem(MediaItem mediaItem, long startPositionMs);

    void setMediaItems(List<MediaItem> mediaItems, int startIndex, long startPositionMs);

    void prepare();

    void play();

    void pause();

    void seekTo(long positionMs);

    void stop();

    interface Listener {

        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onMediaItemTransition(MediaItem mediaItem, int reason) {
        }

        /** The player could not play its item and is idle. */
        default void onPlayerError(PlaybackException error) {
        }
    }
}
