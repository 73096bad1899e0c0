/*
 * Drives a background media player from the web page through a Media3 MediaController connected to
 * the playback service's session. Page commands arrive through handleUrl as playTrack,
 * streamPlaylist, stop, pause, play and getPlayerStatus. The answer to a track or playlist load
 * goes back to the pending page callback from the player listener. The lifecycle methods share
 * state: onCreate connects the controller asynchronously, and onStart asks the page for its player
 * status and may resume that track. onStop stops playback that this resume started and sends its
 * position back to the page, and onDestroy releases the controller. Commands that use the
 * controller throw before it connects, and handleUrl logs those exceptions.
 */
package app.media.bridge;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;
import android.util.Log;
import android.webkit.ValueCallback;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;

import co.median.android.plugins.nativemediaplayer.MediaPlaybackService;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import core.BridgePlugin;
import core.JavascriptHost;
import core.JsUtils;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackgroundMediaPlugin extends BridgePlugin {
    private static final String TAG = BackgroundMediaPlugin.class.getSimpleName();

    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Pending connection built in onCreate; onControllerReady reads its result once the future
     * completes.
     */
    private ListenableFuture<MediaController> controllerFuture;
    /**
     * Null until the connection completes and again after onDestroy. Each command path reads it,
     * and a null value raises Kotlin's UninitializedPropertyAccessException, a RuntimeException.
     */
    private MediaController mediaController;
    /**
     * True between onStart and onStop. handlePlayerStatus resumes a track only while it is true,
     * so a status reply that arrives after the activity stops does not restart playback.
     */
    private boolean activityStarted;
    /**
     * Written only by handlePlayerStatus. stopForBackground stops the player only while this is
     * true and the player is playing.
     */
    private boolean wasPlaying;
    /**
     * Media id of the item the player last moved to, which buildMediaItem sets to the track url.
     * It starts empty and only onMediaItemTransition updates it.
     */
    private String currentUrl = "";
    /**
     * Callback name of the pending playTrack or streamPlaylist request; a blank value means none
     * is pending. The listener reports the first ready state or error to it and clears it, and
     * each new request overwrites it, so only the latest request gets an answer.
     */
    private String callback = "";

    
    /**
     * Uses the track url as both media id and uri, which lets status replies report the url and
     * lets playTrack match it against currentUrl. Missing keys read as empty strings through
     * optString, so a missing artwork becomes an empty Uri and missing text fields become empty
     * strings.
     */
    private final MediaItem buildMediaItem(JSONObject track) {
        String trackUrl = track.optString("url");
        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder().setMediaId(trackUrl).setUri(trackUrl);
        Intrinsics.checkNotNullExpressionValue(mediaItemBuilder, "setUri(...)");
        MediaMetadata metadata = new MediaMetadata.Builder().setArtworkUri(Uri.parse(track.optString("artwork"))).setAlbumTitle(track.optString("album")).setTitle(track.optString("title")).setDisplayTitle(track.optString("title")).setArtist(track.optString("artist")).build();
        Intrinsics.checkNotNullExpressionValue(metadata, "build(...)");
        mediaItemBuilder.setMediaMetadata(metadata);
        MediaItem mediaItem = mediaItemBuilder.build();
        Intrinsics.checkNotNullExpressionValue(mediaItem, "build(...)");
        return mediaItem;
    }

    
    /**
     * Runs the page's getPlayerStatus function with no argument and passes the script result to
     * handlePlayerStatus. The activity must implement JavascriptHost, or the cast throws
     * ClassCastException.
     */
    private final void queryPlayerStatus(final Activity activity) {
        ((JavascriptHost) activity).evaluateJavascript(JsUtils.createJsForCallback("getPlayerStatus", null), new ValueCallback<String>() {
            @Override // android.webkit.ValueCallback
            public final void onReceiveValue(String value) {
                BackgroundMediaPlugin.handlePlayerStatus(BackgroundMediaPlugin.this, value);
            }
        });
    }

    
    /**
     * An absent reply, a literal "null" or an empty string is logged and ignored, and wasPlaying
     * keeps its old value. Otherwise playback resumes only if the page is not paused and the
     * activity is still started. A parse failure, or a reply that comes before the controller
     * connects, is logged and also leaves wasPlaying unchanged.
     */
    private static void handlePlayerStatus(BackgroundMediaPlugin plugin, String status) {
        boolean resumed = false;
        if (status == null || Intrinsics.areEqual(status, "null") || status.length() == 0) {
            Log.d(TAG, "GoNative Get JS Results Error");
            return;
        }
        try {
            JSONObject statusJson = new JSONObject(status);
            // Example: a reply {"url":"a.mp3","currentTime":95,"isPaused":false} that arrives
            // while the activity is started is handed whole to playTrack, which reads url,
            // currentTime and callback from it. A missing isPaused reads as false, so that reply
            // also resumes.
            if (!statusJson.optBoolean("isPaused") && plugin.activityStarted) {
                plugin.playTrack(statusJson);
                resumed = true;
            }
            // Set to false when the page is paused or the activity has stopped, so a later onStop
            // leaves the player alone.
            plugin.wasPlaying = resumed;
        } catch (Exception e) {
            Log.d(TAG, "GoNative JSON Exception :- " + e.getMessage());
        }
    }


    
    /**
     * Reads the controller's live state into the reply for getPlayerStatus. With no current item,
     * album, artist, title, artwork and url are null, and org.json's put with a null value removes
     * the key, so the reply omits them.
     */
    private final JSONObject buildPlayerStatus() throws JSONException {
        JSONObject status = new JSONObject();
        MediaController urlController = null;
        MediaController pausedController = this.mediaController;
        if (pausedController == null) {
            // throwUninitializedPropertyAccessException always throws, so the null assignment
            // after it never runs; each guarded controller read below works the same way.
            Intrinsics.throwUninitializedPropertyAccessException("mediaController");
            pausedController = null;
        }
        // isPaused is derived from the play-when-ready flag, not from the playback state, which is
        // buffering, not ready, while the player seeks or loads.
        status.put("isPaused", !pausedController.getPlayWhenReady());
        MediaController positionController = this.mediaController;
        if (positionController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaController");
            positionController = null;
        }
        // In seconds, the unit that playTrack takes back.
        status.put("currentTime", positionController.getCurrentPosition() / 1000);
        MediaController albumController = this.mediaController;
        if (albumController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaController");
            albumController = null;
        }
        MediaItem albumItem = albumController.getCurrentMediaItem();
        MediaMetadata albumMetadata;
        status.put("album", (albumItem == null || (albumMetadata = albumItem.mediaMetadata) == null) ? null : albumMetadata.albumTitle);
        MediaController artistController = this.mediaController;
        if (artistController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaController");
            artistController = null;
        }
        MediaItem artistItem = artistController.getCurrentMediaItem();
        MediaMetadata artistMetadata;
        status.put("artist", (artistItem == null || (artistMetadata = artistItem.mediaMetadata) == null) ? null : artistMetadata.artist);
        MediaController titleController = this.mediaController;
        if (titleController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaController");
            titleController = null;
        }
        MediaItem titleItem = titleController.getCurrentMediaItem();
        MediaMetadata titleMetadata;
        status.put("title", (titleItem == null || (titleMetadata = titleItem.mediaMetadata) == null) ? null : titleMetadata.title);
        MediaController artworkController = this.mediaController;
        if (artworkController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaController");
            artworkController = null;
        }
        MediaItem artworkItem = artworkController.getCurrentMediaItem();
        MediaMetadata artworkMetadata;
        // Stores the Uri object itself, the one buildMediaItem parsed from the track's artwork
        // string.
        status.put("artwork", (artworkItem == null || (artworkMetadata = artworkItem.mediaMetadata) == null) ? null : artworkMetadata.artworkUri);
        MediaController controller = this.mediaController;
        if (controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaController");
        } else {
            urlController = controller;
        }
        MediaItem urlItem = urlController.getCurrentMediaItem();
        // mediaId holds the url that buildMediaItem was given, so this reports the loaded track's
        // url.
        status.put("url", urlItem != null ? urlItem.mediaId : null);
        return status;
    }


    
    /**
     * Runs after onControllerReady stores the connected controller, and returns early while the
     * controller is null. Passing true as handleAudioFocus to setAudioAttributes lets the player
     * request audio focus and react to its loss itself.
     */
    private final void attachPlayerListener(final Activity activity) {
        if (this.mediaController == null) {
            return;
        }
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build();
        Intrinsics.checkNotNullExpressionValue(audioAttributes, "build(...)");
        MediaController attributesController = this.mediaController;
        MediaController listenerController = null;
        if (attributesController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaController");
            attributesController = null;
        }
        attributesController.setAudioAttributes(audioAttributes, true);
        MediaController controller = this.mediaController;
        if (controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaController");
        } else {
            listenerController = controller;
        }
        // The listener keeps the activity passed at connection time, so answers go to that
        // activity.
        listenerController.addListener(new Player.Listener() {
            @Override // androidx.media3.common.Player.Listener
            public void onPlaybackStateChanged(int state) {
                Player.Listener.super.onPlaybackStateChanged(state);
                // The ready state completes a pending request as success. Any later ready state is a
                // no-op because the callback is cleared.
                if (state == Player.STATE_READY && !StringsKt.isBlank(BackgroundMediaPlugin.this.callback)) {
                    // reportSuccess posts the script to the UI thread, so the page is answered
                    // after this listener returns.
                    JsCallbackSender.instance.reportSuccess(activity, BackgroundMediaPlugin.this.callback);
                    BackgroundMediaPlugin.this.callback = "";
                }
            }

            @Override // androidx.media3.common.Player.Listener
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                Player.Listener.super.onMediaItemTransition(mediaItem, reason);
                if (mediaItem != null) {
                    // Keeps currentUrl in step with the playing item, including automatic moves to
                    // the next playlist item. playTrack relies on this to choose between seeking
                    // and reloading.
                    BackgroundMediaPlugin.this.currentUrl = mediaItem.mediaId;
                }
            }

            @Override // androidx.media3.common.Player.Listener
            public void onPlayerError(PlaybackException error) {
                Intrinsics.checkNotNullParameter(error, "error");
                Player.Listener.super.onPlayerError(error);
                // An error answers the pending request with the error code name, for example
                // ERROR_CODE_IO_NETWORK_CONNECTION_FAILED. Clearing the callback stops a later
                // ready state from also reporting success.
                if (!StringsKt.isBlank(BackgroundMediaPlugin.this.callback)) {
                    String errorCodeName = error.getErrorCodeName();
                    Intrinsics.checkNotNullExpressionValue(errorCodeName, "getErrorCodeName(...)");
                    JsCallbackSender.instance.reportError(activity, BackgroundMediaPlugin.this.callback, errorCodeName);
                    BackgroundMediaPlugin.this.callback = "";
                }
            }
        });
    }

    
    /**
     * Plays one track given as JSON with url, currentTime in seconds and an optional callback,
     * which replaces any pending one.
     */
    private final void playTrack(JSONObject track) {
        this.callback = track.optString("callback");
        MediaController activeController = null;
        // When the url matches the item already loaded, the method only seeks and plays, without
        // replacing the item. currentUrl starts empty, so a track with a missing or empty url also
        // takes this branch.
        if (Intrinsics.areEqual(this.currentUrl, track.optString("url"))) {
            MediaController seekController = this.mediaController;
            if (seekController == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mediaController");
                seekController = null;
            }
            // Example: currentTime 95 seeks to 95000 ms; a missing currentTime seeks to 0.
            seekController.seekTo(track.optLong("currentTime", 0L) * 1000);
            MediaController resumeController = this.mediaController;
            if (resumeController == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mediaController");
            } else {
                activeController = resumeController;
            }
            activeController.play();
            return;
        }
        MediaController loadController = this.mediaController;
        if (loadController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaController");
            loadController = null;
        }
        // Otherwise replaces the player's items with this one track at the requested position,
        // then prepares and plays; the ready state that follows answers the callback.
        loadController.setMediaItem(buildMediaItem(track), track.optLong("currentTime", 0L) * 1000);
        MediaController prepareController = this.mediaController;
        if (prepareController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaController");
            prepareController = null;
        }
        prepareController.prepare();
        MediaController playController = this.mediaController;
        if (playController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaController");
        } else {
            activeController = playController;
        }
        activeController.play();
    }

    
    /**
     * Loads every entry of tracks as one playlist and starts at index currentTrackNumber. For
     * example, currentTrackNumber 2 starts the third track. An entry that is not an object throws
     * JSONException before anything is loaded, and handleUrl logs it.
     */
    private final void streamPlaylist(JSONObject params) throws JSONException {
        this.callback = params.optString("callback");
        int trackNumber = params.optInt("currentTrackNumber", 0);
        JSONArray tracks = params.optJSONArray("tracks");
        if (tracks != null) {
            ArrayList<MediaItem> mediaItems = new ArrayList<>();
            int length = tracks.length();
            for (int i = 0; i < length; i++) {
                JSONObject track = tracks.getJSONObject(i);
                Intrinsics.checkNotNullExpressionValue(track, "getJSONObject(...)");
                mediaItems.add(buildMediaItem(track));
            }
            MediaController loadController = this.mediaController;
            MediaController activeController = null;
            if (loadController == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mediaController");
                loadController = null;
            }
            // The start position is fixed at 0 ms; playlists do not read currentTime.
            loadController.setMediaItems(mediaItems, trackNumber, 0L);
            MediaController prepareController = this.mediaController;
            if (prepareController == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mediaController");
                prepareController = null;
            }
            prepareController.prepare();
            MediaController playController = this.mediaController;
            if (playController == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mediaController");
            } else {
                activeController = playController;
            }
            activeController.play();
            return;
        }
        Log.e(TAG, "startPlaylist: No tracks available.");
    }


    @Override // core.BridgePlugin
    public void onCreate(final Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        super.onCreate(activity);
        // Connects only once until onDestroy releases the controller. A recreated activity then
        // connects a new one.
        if (this.mediaController == null) {
            // The token names the playback service's session, so the controller sends commands to
            // the player in that service, not to one owned by the activity.
            SessionToken token = new SessionToken(activity, new ComponentName(activity, MediaPlaybackService.class));
            ListenableFuture<MediaController> future = new MediaController.Builder(activity, token).buildAsync();
            this.controllerFuture = future;
            if (future == null) {
                Intrinsics.throwUninitializedPropertyAccessException("controllerFuture");
                future = null;
            }
            // directExecutor runs onControllerReady on the thread that completes the future.
            future.addListener(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    BackgroundMediaPlugin.onControllerReady(BackgroundMediaPlugin.this, activity);
                }
            }, MoreExecutors.directExecutor());
        }
    }

    
    /**
     * Runs after the future has completed, so get returns at once. A failed connection makes get
     * throw ExecutionException, and sneakyThrow rethrows it unchecked. The listener is attached
     * only after this, because it needs the connected controller.
     */
    private static void onControllerReady(BackgroundMediaPlugin plugin, Activity activity) {
        try {
            Intrinsics.checkNotNullParameter(plugin, "this$0");
            Intrinsics.checkNotNullParameter(activity, "$activity");
            ListenableFuture<MediaController> future = plugin.controllerFuture;
            if (future == null) {
                Intrinsics.throwUninitializedPropertyAccessException("controllerFuture");
                future = null;
            }
            plugin.mediaController = future.get();
            plugin.attachPlayerListener(activity);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }


    /**
     * activityStarted is set before the query, so the reply, which arrives later through the
     * script callback, sees the activity as started.
     */
    @Override // core.BridgePlugin
    public void onStart(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activityStarted = true;
        super.onStart(activity);
        queryPlayerStatus(activity);
    }


    /**
     * activityStarted is cleared before stopping, so a status reply still in flight does not
     * resume playback after this.
     */
    @Override // core.BridgePlugin
    public void onStop(Activity activity) {
        super.onStop(activity);
        this.activityStarted = false;
        stopForBackground(activity);
    }

    
    /**
     * Does nothing without a controller, or unless the player is playing and wasPlaying is set.
     * Otherwise it stops the player and passes the position and paused flag to the page's
     * updatePlayerStatus function.
     */
    private final void stopForBackground(final Activity activity) {
        try {
            MediaController controller = this.mediaController;
            if (controller == null) {
                return;
            }
            MediaController stopController = null;
            if (controller.isPlaying() && this.wasPlaying) {
                MediaController positionController = this.mediaController;
                if (positionController == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mediaController");
                    positionController = null;
                }
                // Read before stop, because stopping the player can reset its position and state.
                // In seconds, the unit that playTrack takes back.
                final long position = positionController.getCurrentPosition() / 1000;
                MediaController stateController = this.mediaController;
                if (stateController == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mediaController");
                    stateController = null;
                }
                final boolean paused = !stateController.getPlayWhenReady();
                MediaController controllerToStop = this.mediaController;
                if (controllerToStop == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mediaController");
                } else {
                    stopController = controllerToStop;
                }
                stopController.stop();
                // Example: a player at 95432 ms with play-when-ready set sends
                // {"currentTime":95,"isPaused":false}.
                final JSONObject status = new JSONObject().put("currentTime", position).put("isPaused", paused);
                activity.runOnUiThread(new Runnable() {
                    @Override // java.lang.Runnable
                    public final void run() {
                        BackgroundMediaPlugin.sendPlayerStatus(activity, status);
                    }
                });
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    
    /**
     * The activity must implement JavascriptHost; the cast throws otherwise.
     */
    private static void sendPlayerStatus(Activity activity, JSONObject status) {
        Intrinsics.checkNotNullParameter(activity, "$activity");
        ((JavascriptHost) activity).runJavascript(JsUtils.createJsForCallback("updatePlayerStatus", status));
    }


    /**
     * Stops and releases the controller, and clears the field so that onCreate builds a new one
     * for this plugin.
     */
    @Override // core.BridgePlugin
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        MediaController controller = this.mediaController;
        if (controller != null) {
            MediaController releaseController = null;
            controller.stop();
            MediaController controllerToRelease = this.mediaController;
            if (controllerToRelease == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mediaController");
            } else {
                releaseController = controllerToRelease;
            }
            releaseController.release();
            // With the field null, stopForBackground returns early and commands throw, and
            // handleUrl logs those exceptions.
            this.mediaController = null;
        }
    }


    /**
     * Accepts only the backgroundMedia host under either of two schemes and dispatches on the
     * path. An unknown path, or getPlayerStatus without a callback key, does nothing. Any
     * exception from a command is logged and swallowed, including a missing controller or a JSON
     * error. Returns false on every path.
     */
    @Override // core.BridgePlugin
    public boolean handleUrl(Activity activity, Uri uri, JSONObject params, String webviewUrl) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(webviewUrl, "currentWebviewUrl");
        if ((Intrinsics.areEqual("median", uri.getScheme()) || Intrinsics.areEqual("gonative", uri.getScheme())) && Intrinsics.areEqual("backgroundMedia", uri.getHost())) {
            try {
                MediaController target = null;
                if (Intrinsics.areEqual("/playTrack", uri.getPath())) {
                    playTrack(params);
                } else if (Intrinsics.areEqual("/streamPlaylist", uri.getPath())) {
                    streamPlaylist(params);
                } else if (Intrinsics.areEqual("/stop", uri.getPath())) {
                    MediaController stopController = this.mediaController;
                    if (stopController == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mediaController");
                    } else {
                        target = stopController;
                    }
                    target.stop();
                } else if (Intrinsics.areEqual("/pause", uri.getPath())) {
                    MediaController pauseController = this.mediaController;
                    if (pauseController == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mediaController");
                    } else {
                        target = pauseController;
                    }
                    target.pause();
                } else if (Intrinsics.areEqual("/play", uri.getPath())) {
                    MediaController playController = this.mediaController;
                    if (playController == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mediaController");
                    } else {
                        target = playController;
                    }
                    target.play();
                } else if (Intrinsics.areEqual("/getPlayerStatus", uri.getPath()) && params.has("callback")) {
                    // Calls the page function named in callback with the status object; the
                    // activity must implement JavascriptHost.
                    String script = JsUtils.createJsForCallback(params.optString("callback"), buildPlayerStatus());
                    ((JavascriptHost) activity).runJavascript(script);
                }
            } catch (Exception e) {
                Log.e(TAG, "GoNative MediaPlayer Exception" + e.getMessage());
            }
        }
        return false;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics erase the cast to T, so the original throwable propagates unchanged. The return
        // type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
