/*
 * Walks the accessory-pairing screens for a key fob and a keypad without hardware. Each screen is
 * built from the intent the previous one started, so the MAC and PIN-type extras are checked as
 * they pass along. The info screen's title, texts and illustration are checked against the type it
 * receives.
 */
package dk.prirevel.danalock.wiz.accessories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import dk.prirevel.danalock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyFobPairingTest {
    private static final String EXTRA_PIN_TYPE = "dk.prirevel.danalock.wiz.accessories.EXTRA_PIN_TYPE";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Clicks Next and returns the screen it started. */
    private static Intent next(Activity activity) {
        // Next must both finish the current screen and start the next one; getNextStartedActivity
        // returns the intent it started.
        activity.findViewById(R.id.buttonNext).performClick();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int image(Activity activity) {
        // Gives the resource id the shown drawable was made from, so it can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.imageView3)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void keyFobIntroLeadsThroughThePinListToTheKeyFobInfo() {
        Intent init = new Intent(app, KeyFobApprovalInitActivity.class).putExtra("extra_mac_address", "AA:BB:CC:DD:EE:01");
        Intent list = next(Robolectric.buildActivity(KeyFobApprovalInitActivity.class, init).setup().get());
        assertEquals(PINListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("AA:BB:CC:DD:EE:01", list.getStringExtra("extra_mac_address"));

        // With no selection made on the PIN list, Next is expected to pass the key fob type.
        Intent info = next(Robolectric.buildActivity(PINListActivity.class, list).setup().get());
        assertEquals(InfoRequestApprovalActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("dk.prirevel.danalock.wiz.accessories.PIN_TYPE_KEYFOB", info.getStringExtra(EXTRA_PIN_TYPE));

        Activity shown = Robolectric.buildActivity(InfoRequestApprovalActivity.class, info).setup().get();
        assertEquals(app.getString(R.string.title_key_fob), text(shown, R.id.textViewTitle));
        assertEquals(app.getString(R.string.text_pair_key_fob), text(shown, R.id.textView43));
        assertEquals(app.getString(R.string.text_pair_key_fob_after), text(shown, R.id.textView45));
        assertEquals(R.drawable.keyfob_activate_illustration, image(shown));
    }

    @Test
    public void otherTypesShowTheKeypadInfoWithThePinAndFinishCloses() {
        // A keypad type together with a PIN code, which the info screen is expected to show.
        Intent info = new Intent(app, InfoRequestApprovalActivity.class)
                .putExtra(EXTRA_PIN_TYPE, "dk.prirevel.danalock.wiz.accessories.PIN_TYPE_KEYPAD")
                .putExtra("dk.prirevel.danalock.wiz.accessories.EXTRA_PIN_CODE", "24681357");
        Activity shown = Robolectric.buildActivity(InfoRequestApprovalActivity.class, info).setup().get();
        assertEquals(app.getString(R.string.title_keypad_pair), text(shown, R.id.textViewTitle));
        // The PIN is formatted into the pairing text.
        assertEquals(app.getString(R.string.text_pair_keypad, "24681357"), text(shown, R.id.textView43));
        assertEquals(R.drawable.connect_your_danalock_with_keypad_2_illustration, image(shown));

        // Finish closes the screen without starting another.
        shown.findViewById(R.id.buttonFinish).performClick();
        assertTrue(shown.isFinishing());
    }
}
