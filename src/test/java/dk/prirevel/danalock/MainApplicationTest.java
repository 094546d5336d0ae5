/*
 * Tests crash reporting. setUp installs a default uncaught-exception handler before running the
 * application's onCreate. crash throws on a new thread, then checks that the report reached the
 * server before that earlier handler ran, that the handler got the same exception exactly once,
 * and the report's fixed fields. The two tests check which exception the report describes: the
 * cause when there is one, otherwise the thrown exception.
 */
package dk.prirevel.danalock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lockserver.LockServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    private LockServer server;
    private final List<Throwable> previousHandlerGot = new ArrayList<Throwable>();
    /** Whether the report had reached the server when the previous handler, which ends the app, got the crash. */
    private boolean reportedFirst;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start("[]");
        // On a phone the runtime has a default handler before the app starts
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            reportedFirst = !server.records.isEmpty();
            previousHandlerGot.add(e);
        });
        // Runs after the handler above is set, so the app finds it in place when it sets up its
        // own.
        RuntimeEnvironment.getApplication().onCreate();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the handler keeps this test's handler from seeing crashes in later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private Map<String, String> crash(RuntimeException ex) throws Exception {
        Thread t = new Thread(() -> {
            throw ex;
        });
        t.start();
        // join returns only after the thread's uncaught handlers have run, so the checks below see
        // their effects.
        t.join();
        assertTrue(reportedFirst);
        assertEquals(1, previousHandlerGot.size());
        assertSame(ex, previousHandlerGot.get(0));
        Map<String, String> r = server.records.get(0);
        assertEquals("clientlog.add", r.get("cmd"));
        assertEquals("1.0", r.get("app-version"));
        assertEquals(Build.BRAND + " " + Build.MODEL, r.get("phone-model"));
        assertEquals("" + Build.VERSION.SDK_INT, r.get("client-os-version"));
        return r;
    }

    @Test
    public void crashWithCauseReportsTheCause() throws Exception {
        IllegalStateException cause = new IllegalStateException("inner");
        Map<String, String> r = crash(new RuntimeException(cause));
        assertEquals("IllegalStateException", r.get("exception-type"));
        // With a cause, the line comes from the cause's first frame with a "line: " prefix, and
        // custom-error is absent.
        assertEquals("line: " + cause.getStackTrace()[0].getLineNumber(), r.get("exception-class-line"));
        assertEquals(null, r.get("custom-error"));
    }

    @Test
    public void crashWithoutCauseReportsTheException() throws Exception {
        ArithmeticException ex = new ArithmeticException("outer");
        Map<String, String> r = crash(ex);
        assertEquals("ArithmeticException", r.get("exception-type"));
        // Without a cause, the line is the bare number of the thrown exception's first frame, and
        // custom-error begins with "time: ".
        assertEquals("" + ex.getStackTrace()[0].getLineNumber(), r.get("exception-class-line"));
        assertEquals(true, r.get("body").contains("ArithmeticException: outer"));
        assertEquals(true, r.get("custom-error").startsWith("time: "));
    }
}
