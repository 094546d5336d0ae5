package dk.prirevel.danalock;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;

import lockserver.LockServer;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the lock server stand-in where the app's server_url points, and waits for the app's
 * answers on the main looper.
 */
public class TestServer {
    /** The key file of the server started last. */
    public static Path keyFile;

    public static LockServer start(String keysJson) throws Exception {
        keyFile = Files.createTempFile("keys", ".json");
        Files.writeString(keyFile, keysJson);
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
        return LockServer.start(port, keyFile);
    }

    /** Runs the main looper until done, for at most ten seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The last record the server kept for the command. */
    public static Map<String, String> record(LockServer server, String cmd) {
        Map<String, String> found = null;
        for (Map<String, String> r : server.records) {
            if (cmd.equals(r.get("cmd"))) {
                found = r;
            }
        }
        return found;
    }
}
