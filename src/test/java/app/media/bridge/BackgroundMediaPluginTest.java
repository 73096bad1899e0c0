/*
 * Tests the plugin end to end under Robolectric: each test launches a fresh HostActivity, opens
 * bridge URLs as the page would, and compares the scripts the page receives. Positions are read
 * through getPlayerStatus after moving the main looper's clock, which the player stub's
 * SystemClock position follows. The helpers share the page's script list: each notes its size
 * before a step and returns only what was added after idling.
 */
package app.media.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import co.median.android.plugins.nativemediaplayer.MediaPlaybackService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Each job of the plugin, through the example's host Activity, the controller and MediaPlaybackService. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMediaPluginTest {
    private static final String PLAY_TRACK = "median://backgroundMedia/playTrack";
    private static final String SUCCESS = "played({\"success\":true})";

    /**
     * Real files give tracks file: URIs that the ExoPlayer stub opens with URL.openStream; a file
     * that is absent fails there with FileNotFoundException.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<HostActivity> host;
    private HostActivity page;

    @Before
    public void launch() {
        host = HostActivity.launch();
        page = host.get();
    }

    private String newTrack(String name) throws Exception {
        // An empty file is enough, because the player stub opens the stream and never reads it.
        return folder.newFile(name).toURI().toString();
    }

    private static JSONObject track(String url, String title) throws JSONException {
        return new JSONObject().put("url", url).put("title", title).put("callback", "played");
    }

    /** The page opens the URL; returns the scripts that the page got from it. */
    private List<String> open(String url, JSONObject params) {
        int before = page.scripts.size();
        // Every bridge URL here, handled or not, is expected to make handleUrl return false.
        assertFalse(page.openUrl(url, params));
        return idle(before);
    }

    private List<String> idle(int before) {
        shadowOf(Looper.getMainLooper()).idle();
        // Copied because subList is a view of page.scripts, which later steps keep adding to; a
        // view kept past those adds would throw ConcurrentModificationException.
        return new ArrayList<>(page.scripts.subList(before, page.scripts.size()));
    }

    private JSONObject status() throws JSONException {
        List<String> sent = open("median://backgroundMedia/getPlayerStatus", new JSONObject().put("callback", "s"));
        assertEquals(1, sent.size());
        // For callback "s" the reply is "s(<json>)": substring(2, length - 1) drops "s(" and the
        // closing ")".
        return new JSONObject(sent.get(0).substring(2, sent.get(0).length() - 1));
    }

    private long positionAfterSeconds(long seconds) throws JSONException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // currentTime is in whole seconds: a track started at 3 reads 5 after two seconds.
        return status().getLong("currentTime");
    }

    /** To the background and back; returns the scripts that the page got meanwhile. */
    private List<String> backgroundAndForeground() {
        int before = page.scripts.size();
        host.pause().stop().restart().resume();
        return idle(before);
    }

    @Test
    public void playTrackAnswersSuccessOnceAndReportsItsTrack() throws Exception {
        String url = newTrack("a.wav");
        JSONObject params = track(url, "First").put("artist", "Ann").put("album", "Tones")
                .put("artwork", "file:art.png").put("currentTime", 3);
        assertEquals(List.of(SUCCESS), open(PLAY_TRACK, params));
        assertEquals(5, positionAfterSeconds(2));
        JSONObject status = status();
        assertFalse(status.getBoolean("isPaused"));
        assertEquals("First|Ann|Tones|file:art.png|" + url, String.join("|", status.getString("title"),
                status.getString("artist"), status.getString("album"), status.getString("artwork"), status.getString("url")));
        // pause and play carry no callback, so neither is expected to send the page a script.
        assertEquals(List.of(), open("median://backgroundMedia/pause", new JSONObject()));
        assertEquals(List.of(), open("median://backgroundMedia/play", new JSONObject()));
    }

    @Test
    public void playTrackOnTheLoadedUrlSeeksAndResumesWithoutReload() throws Exception {
        File file = folder.newFile("a.wav");
        String url = file.toURI().toString();
        open(PLAY_TRACK, track(url, "First"));
        open("median://backgroundMedia/pause", new JSONObject());
        assertTrue(file.delete()); // a reload would fail now
        // Success, currentTime 12 at once and playing show that the loaded item was sought and
        // resumed; preparing the deleted file again would have failed.
        assertEquals(List.of(SUCCESS), open(PLAY_TRACK, new JSONObject().put("url", url).put("currentTime", 12)
                .put("callback", "played")));
        JSONObject status = status();
        assertEquals(12, status.getLong("currentTime"));
        assertFalse(status.getBoolean("isPaused"));
    }

    @Test
    public void aTrackThatCannotBeOpenedAnswersItsErrorAndNoSuccessAfter() throws Exception {
        String url = new File(folder.getRoot(), "missing.wav").toURI().toString();
        assertEquals(List.of("played({\"success\":false,\"error\":\"ERROR_CODE_IO_FILE_NOT_FOUND\"})"),
                open(PLAY_TRACK, track(url, "Missing")));
        folder.newFile("missing.wav");
        // Once the file exists, play sends nothing to "played", yet the stub's play() prepares the
        // idle item again, so one second later the position is 1.
        assertEquals(List.of(), open("median://backgroundMedia/play", new JSONObject()));
        assertEquals(1, positionAfterSeconds(1));
    }

    @Test
    public void streamPlaylistStartsAtItsTrackNumberAndNeedsTracks() throws Exception {
        String second = newTrack("b.wav");
        JSONArray tracks = new JSONArray().put(track(newTrack("a.wav"), "First")).put(track(second, "Second"));
        // currentTrackNumber counts from zero, so 1 picks the second track; the gonative scheme is
        // handled like median.
        assertEquals(List.of("listed({\"success\":true})"), open("gonative://backgroundMedia/streamPlaylist",
                new JSONObject().put("tracks", tracks).put("currentTrackNumber", 1).put("callback", "listed")));
        assertEquals(second, status().getString("url"));

        // Without tracks nothing is sent, not even to callback x, and the playing playlist is left
        // as it was.
        assertEquals(List.of(), open("median://backgroundMedia/streamPlaylist", new JSONObject().put("callback", "x")));
        JSONObject status = status();
        assertEquals("Second", status.getString("title"));
        assertFalse(status.getBoolean("isPaused"));
    }

    @Test
    public void statusFollowsPausePlayAndStop() throws Exception {
        open(PLAY_TRACK, track(newTrack("a.wav"), "First"));
        open("median://backgroundMedia/pause", new JSONObject());
        assertTrue(status().getBoolean("isPaused"));
        assertEquals(0, positionAfterSeconds(2));
        open("median://backgroundMedia/play", new JSONObject());
        assertFalse(status().getBoolean("isPaused"));
        assertEquals(2, positionAfterSeconds(2));
        open("median://backgroundMedia/stop", new JSONObject());
        // After stop the status still says not paused, but the position holds at 2 because the
        // stubbed player stays idle after stop.
        assertFalse(status().getBoolean("isPaused"));
        assertEquals(2, positionAfterSeconds(2));
        assertEquals(List.of(), open("median://backgroundMedia/getPlayerStatus", new JSONObject()));
    }

    @Test
    public void foregroundResumesThePagesPlayingTrackAndBackgroundStopsAndReports() throws Exception {
        String url = newTrack("a.wav");
        for (String reply : new String[] {"null", track(url, "First").put("isPaused", true).toString(), "{bad"}) {
            // Set before foregrounding, because evaluateJavascript reads pageStatus when the
            // question is sent.
            page.pageStatus = reply;
            // Only getPlayerStatus() arrives each round, so backgrounding with no track loaded
            // reports nothing.
            assertEquals(List.of("getPlayerStatus()"), backgroundAndForeground());
            assertTrue(status().isNull("url"));
        }
        page.pageStatus = track(url, "First").put("currentTime", 5).put("isPaused", false).toString();
        backgroundAndForeground();
        assertEquals(url, status().getString("url"));
        assertEquals(7, positionAfterSeconds(2));

        int before = page.scripts.size();
        host.pause().stop();
        // Backgrounding with a track loaded reports its position and state, and playback stops:
        // still 7 two seconds later.
        assertEquals(List.of("updatePlayerStatus({\"currentTime\":7,\"isPaused\":false})"), idle(before));
        assertEquals(7, positionAfterSeconds(2));
    }

    @Test
    public void aPageReplyBeforeTheControllerConnectsIsIgnored() throws Exception {
        Application application = RuntimeEnvironment.getApplication(); // the service does not answer the bind yet
        shadowOf(application).declareComponentUnbindable(new ComponentName(application, MediaPlaybackService.class));
        // Only created, so pageStatus can be set before start, when onStart asks the page.
        ActivityController<HostActivity> waiting = Robolectric.buildActivity(HostActivity.class).create();
        waiting.get().pageStatus = track(newTrack("a.wav"), "First").put("isPaused", false).toString();
        waiting.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("getPlayerStatus()"), waiting.get().scripts);
    }

    @Test
    public void connectsOnceAndDestroyStopsAndReleases() throws Exception {
        // A second onCreate on a connected plugin still leaves a single bound connection.
        page.plugin.onCreate(page);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        open(PLAY_TRACK, track(newTrack("a.wav"), "First"));
        host.pause().stop().destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        open("median://backgroundMedia/play", new JSONObject());
        page.plugin.onCreate(page); // the Activity is created again, with the same plugin
        shadowOf(Looper.getMainLooper()).idle();
        // The binder registered in launch is bound again, so this is the same player, and it stays
        // at 0: destroy stopped it and the play after it changed nothing.
        assertEquals(0, positionAfterSeconds(2));
        assertEquals(List.of(SUCCESS), open(PLAY_TRACK, track(newTrack("b.wav"), "Second")));
    }

    @Test
    public void onlyBackgroundMediaUrlsOfEitherSchemeAreHandled() throws Exception {
        String url = newTrack("a.wav");
        // Another plugin name, or a scheme other than median and gonative, sends nothing and loads
        // no track.
        assertEquals(List.of(), open("median://otherPlugin/playTrack", track(url, "First")));
        assertEquals(List.of(), open("https://backgroundMedia/playTrack", track(url, "First")));
        assertTrue(status().isNull("url"));
        assertEquals(List.of(SUCCESS), open("gonative://backgroundMedia/playTrack", track(url, "First")));
    }

    @Test
    public void aBlankCallbackGetsNothing() {
        int before = page.scripts.size();
        // Callback names that are blank, such as " " and "", are expected to get no script.
        JsCallbackSender.instance.reportSuccess(page, " ");
        JsCallbackSender.instance.reportError(page, "", "ERROR_CODE_IO_UNSPECIFIED");
        assertEquals(List.of(), idle(before));
    }
}
