/*
 * Replays a script of one-line commands against the host Activity: lifecycle moves, clock
 * advances, the page's status reply, or else a bridge URL with optional JSON params. After each
 * command the main looper is drained, so posted replies, callbacks and the scripts they send run
 * before the next line is read.
 */
package app.media.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: runs the commands file named by -Dexample.file through the plugin, as its host app would (README).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleSession {

    @Test
    public void run() throws Exception {
        ActivityController<HostActivity> host = HostActivity.launch();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("example.file")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 2);
            switch (words[0]) {
                case "background":
                    host.pause().stop();
                    break;
                case "foreground":
                    host.restart().resume(); // restart() starts the Activity too
                    break;
                case "destroy":
                    host.destroy();
                    break;
                case "wait":
                    // Moves the paused looper's clock by whole seconds and runs what falls due,
                    // which is how a playing position advances.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words[1])));
                    break;
                case "page":
                    host.get().pageStatus = words[1];
                    break;
                default:
                    host.get().openUrl(words[0], new JSONObject(words.length > 1 ? words[1] : "{}"));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
