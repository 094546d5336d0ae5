package dk.prirevel.danalock.gcmmessages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import dk.prirevel.danalock.R;
import dk.prirevel.danalock.TestServer;
import dk.prirevel.danalock.keys.KeyManager;
import dk.prirevel.danalock.keys.ShowLogEventsForLockActivity;
import dk.prirevel.danalock.keys.models.PLCIR;

import java.nio.file.Files;
import java.util.List;

import lockserver.LockServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    /**
     * Two stored locks whose aliases the pushed texts name; "Shed" belongs to the ...:02 MAC,
     * which the plain-text test expects in the tap intent.
     */
    private static final String KEYS = "[{\"mac\":\"AA:BB:CC:DD:EE:01\",\"alias\":\"Front door\"},"
            + "{\"mac\":\"AA:BB:CC:DD:EE:02\",\"alias\":\"Shed\"}]";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the notification manager, read to see which notifications the service posted and
     * under which ids.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private LockServer server;

    @Before
    public void setUp() throws Exception {
        // The server listens on the port of the app's server_url and answers key requests from
        // this JSON.
        server = TestServer.start(KEYS);
        // A one-element array lets the lambda set a flag, which a captured local could not do.
        boolean[] done = new boolean[1];
        KeyManager.getInstance().resetAlarm((keys, error) -> done[0] = true, app);
        // Runs the main looper until the key fetch answers, so both keys are stored before any
        // push arrives.
        TestServer.waitFor(() -> done[0]);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The push as Android delivers it: broadcast, receiver, service. */
    private void push(Bundle extras) {
        // This is the action GCM deliveries use; the receiver registered for it is expected to
        // start GcmIntentService.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras));
        // Idling delivers the broadcast, so the receiver has run before the started service is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The service is built with the started intent and onHandleIntent is called directly, so
        // its work finishes on the test thread before the assertions.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);
    }

    private void pushMessage(String message) {
        Bundle extras = new Bundle();
        extras.putString("message", message);
        push(extras);
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * The intent saved in the notification's content PendingIntent, which is what a tap would
     * open.
     */
    private static Intent tapIntent(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void plainTextPostsNotificationForTheNamedLock() {
        // For a plain message the test expects the whole text, a number of 1, and the MAC and
        // alias of the stored lock whose alias "Shed" appears in it.
        pushMessage("Shed was unlocked");
        Notification n = notifications.getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals(app.getString(R.string.title_advertisments_from_server),
                n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Shed was unlocked", text(n));
        assertEquals(1, n.number);
        assertEquals("AA:BB:CC:DD:EE:02", tapIntent(n).getStringExtra("extra_mac_address"));
        assertEquals("Shed", tapIntent(n).getStringExtra("alias_extraa"));
    }

    @Test
    public void jsonMessageShowsMessageAndCount() {
        // For JSON with both fields, "message" becomes the text and "count" becomes the
        // notification number, 3 here.
        pushMessage("{\"message\":\"Front door was locked\",\"count\":3}");
        Notification n = notifications.getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Front door was locked", text(n));
        assertEquals(3, n.number);
        assertEquals("Front door", tapIntent(n).getStringExtra("alias_extraa"));
    }

    @Test
    public void jsonWithoutCountShowsRawJsonAndUnknownLockLeavesExtrasEmpty() {
        // Without "count" the raw JSON is expected as the text. "Garage" matches no stored alias,
        // so both tap extras are empty strings rather than null.
        pushMessage("{\"message\":\"Garage was locked\"}");
        Notification n = notifications.getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("{\"message\":\"Garage was locked\"}", text(n));
        assertEquals(1, n.number);
        assertEquals("", tapIntent(n).getStringExtra("extra_mac_address"));
        assertEquals("", tapIntent(n).getStringExtra("alias_extraa"));
    }

    @Test
    public void sendErrorAndDeletedMessagesPostTheirOwnNotifications() {
        Bundle extras = new Bundle();
        extras.putString("message_type", "send_error");
        push(extras);
        // The same Bundle is reused; this put replaces send_error, so the two pushes carry
        // different message types.
        extras.putString("message_type", "deleted_messages");
        push(extras);
        // Each type posts under its own id, 12121211 and 12121212 as checked below, so neither
        // replaces the other.
        assertEquals(2, notifications.size());
        assertEquals("GCM_ERROR", notifications.getNotification(12121211).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("GCM_DEL_MSG_ON_SERVER", notifications.getNotification(12121212).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void emptyExtrasPostNothing() {
        // The intent goes straight to the service without the broadcast, and the empty extras are
        // expected to post nothing.
        GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class).create().get();
        service.onHandleIntent(new Intent().putExtras(new Bundle()));
        assertEquals(0, notifications.size());
    }

    @Test
    public void tappingTheNotificationShowsTheLockLog() {
        pushMessage("{\"message\":\"Shed was unlocked\",\"count\":1}");
        Intent tap = tapIntent(notifications.getNotification(GcmIntentService.NOTIFICATION_ID));
        assertEquals(ShowLogEventsForLockActivity.class.getName(), tap.getComponent().getClassName());
        // Building the log screen from the tap intent checks that its extras alone are enough to
        // show the alias and the message.
        ShowLogEventsForLockActivity log = Robolectric.buildActivity(ShowLogEventsForLockActivity.class, tap).setup().get();
        assertEquals("Shed", ((TextView) log.findViewById(R.id.textViewLockAlias)).getText().toString());
        assertEquals("Shed was unlocked", ((TextView) log.findViewById(R.id.textViewLogMessage)).getText().toString());
    }

    @Test
    public void advertismentFetchesNewKeysAndRearmsTheAlarm() throws Exception {
        // The key file is rewritten before the push, so the fetch that the push triggers returns
        // only the Back door key.
        Files.writeString(TestServer.keyFile, "[{\"mac\":\"AA:BB:CC:DD:EE:03\",\"alias\":\"Back door\"}]");
        pushMessage("{\"advertisment\":\"new keys\"}");
        TestServer.waitFor(() -> KeyManager.getInstance().getKnownKey("AA:BB:CC:DD:EE:03", app) != null);
        assertEquals(0, notifications.size());
        // The old keys are replaced, not merged: one key is left, not three.
        List<PLCIR> keys = KeyManager.getInstance().getKnownKeys(app);
        assertEquals(1, keys.size());
        assertEquals("Back door", keys.get(0).getAlias());

        // One key alarm, whose receiver fetches the keys again
        List<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // Counts the requests made so far, so exactly one more can be expected after the alarm
        // fires.
        int fetches = server.records.size();
        // Firing the alarm's PendingIntent by hand stands for the alarm going off.
        alarms.get(0).operation.send();
        TestServer.waitFor(() -> server.records.size() == fetches + 1);
        assertEquals("keys.list", server.records.get(fetches).get("cmd"));
    }

    @Test
    public void serverFailureKeepsTheStoredKeys() throws Exception {
        // With the server stopped the fetch fails and the callback's error flag is set.
        server.stop();
        boolean[] failed = new boolean[1];
        KeyManager.getInstance().resetAlarm((keys, error) -> failed[0] = error, app);
        TestServer.waitFor(() -> failed[0]);
        // Both keys from setUp are still stored after the failed fetch.
        assertEquals(2, KeyManager.getInstance().getKnownKeys(app).size());
    }
}
