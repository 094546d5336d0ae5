package dk.prirevel.danalock.wiz.accessories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import dk.prirevel.danalock.R;
import dk.prirevel.danalock.TestServer;
import dk.prirevel.danalock.keys.KeyManager;

import java.util.Map;

import lockserver.LockServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeypadPairActivityTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    private final Application app = RuntimeEnvironment.getApplication();
    private LockServer server;
    private KeypadPairActivity activity;
    private EditText pin;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start("[{\"mac\":\"" + MAC + "\",\"alias\":\"Front door\"}]");
        KeyManager.getInstance().resetAlarm((keys, error) -> { }, app);
        TestServer.waitFor(() -> KeyManager.getInstance().getKnownKey(MAC, app) != null);
        // Clears the key-list request, so later counts see only the PIN saves.
        server.records.clear();

        Intent i = new Intent(app, KeypadPairActivity.class).putExtra("extra_mac_address", MAC);
        activity = Robolectric.buildActivity(KeypadPairActivity.class, i).setup().get();
        pin = (EditText) activity.findViewById(R.id.editTextPINcode);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void next(String typed) throws InterruptedException {
        pin.setText(typed);
        activity.findViewById(R.id.buttonNext).performClick();
        // Idling runs the click's main-looper work, so a validation error is set before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pairs with the typed PIN (or the hint when empty); returns the PIN the lock server saved. */
    private String pair(String typed) throws InterruptedException {
        next(typed);
        TestServer.waitFor(() -> activity.isFinishing());
        // The last saved record for this command must name the lock and the admin PIN name.
        Map<String, String> saved = TestServer.record(server, "pincode.savewithschedule");
        assertEquals(MAC, saved.get("mac"));
        assertEquals(app.getString(R.string.adminpin), saved.get("name"));
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoRequestApprovalActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("dk.prirevel.danalock.wiz.accessories.PIN_TYPE_KEYPAD",
                info.getStringExtra("dk.prirevel.danalock.wiz.accessories.EXTRA_PIN_TYPE"));
        // The info screen must show exactly the PIN the server saved.
        assertEquals(saved.get("pincode"), info.getStringExtra("dk.prirevel.danalock.wiz.accessories.EXTRA_PIN_CODE"));
        return saved.get("pincode");
    }

    @Test
    public void typedPinIsSentToTheLockSavedAndShown() throws Exception {
        assertEquals("1234", pair("1234"));
        // A valid PIN results in exactly one request.
        assertEquals(1, server.records.size());
    }

    @Test
    public void emptyFieldUsesTheEightDigitHint() throws Exception {
        String hint = pin.getHint().toString();
        // The hint is eight digits, and an empty field saves that hint as the PIN.
        assertTrue(hint.matches("[0-9]{8}"));
        assertEquals(hint, pair(""));
    }

    @Test
    public void wrongLengthOrNonDigitShowsErrorAndSendsNothing() throws Exception {
        // Three and nine digits both fail the length check, while four and eight digits pass
        // elsewhere in these tests.
        next("123");
        assertEquals(app.getString(R.string.error_pin_length), pin.getError().toString());
        next("123456789");
        assertEquals(app.getString(R.string.error_pin_length), pin.getError().toString());
        // "12a4" has a valid length but fails the digit check.
        next("12a4");
        assertEquals(app.getString(R.string.error_pin_numeric), pin.getError().toString());

        // Nothing was sent, and no listener was left to save a later answer
        next("5678");
        TestServer.waitFor(() -> activity.isFinishing());
        assertEquals(1, server.records.size());
        // Only the later valid PIN reached the server.
        assertEquals("5678", server.records.get(0).get("pincode"));
    }

    @Test
    public void tappingNextAgainBeforeTheAnswerSavesThePinOnce() throws Exception {
        pin.setText("1234");
        // The first click is not followed by an idle, so the second tap comes before any answer.
        activity.findViewById(R.id.buttonNext).performClick();
        next("1234");
        TestServer.waitFor(() -> activity.isFinishing());
        // Waiting half a second more and idling again gives a second save time to appear.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.records.size());
    }

    @Test
    public void serverFailureIsShownAndFinishes() throws Exception {
        server.stop();
        next("1234");
        TestServer.waitFor(() -> activity.isFinishing());
        // On failure no info screen is started, and the error is shown as a toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.error_saving_pin), ShadowToast.getTextOfLatestToast());
    }
}
