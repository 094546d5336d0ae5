/*
 * Shows the last pairing instructions for an accessory, using key fob or keypad content according
 * to the pin type in the starting Intent, and closes when the user taps finish. KeypadPairActivity
 * opens it for keypads once the pin is saved, passing the pin code so the keypad text can show it.
 */
package dk.prirevel.danalock.wiz.accessories;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dk.prirevel.danalock.R;

public class InfoRequestApprovalActivity extends Activity {

    /**
     * Both stay null when the Intent has no extras, and a null pin type falls through to the
     * keypad branch.
     */
    private String mPinType, mPinCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_request_approval);

        Bundle b = getIntent().getExtras();
        if(b != null) {
            mPinType = b.getString("dk.prirevel.danalock.wiz.accessories.EXTRA_PIN_TYPE");
            // Only the keypad branch reads this, where it fills the format argument of the pairing
            // text.
            mPinCode = b.getString("dk.prirevel.danalock.wiz.accessories.EXTRA_PIN_CODE");
        }

        // Key fob and keypad get their own title, texts and illustration;
        // the keypad text also shows the pin code
        if("dk.prirevel.danalock.wiz.accessories.PIN_TYPE_KEYFOB".equals(mPinType)) {
            ((TextView)findViewById(R.id.textViewTitle)).setText(R.string.title_key_fob);
            ((TextView)findViewById(R.id.textViewTitle)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.keyfob_icon, 0, 0, 0);
            ((TextView)findViewById(R.id.textView43)).setText(R.string.text_pair_key_fob);
            ((ImageView)findViewById(R.id.imageView3))
                    .setImageDrawable(getResources().getDrawable(R.drawable.keyfob_activate_illustration));
            ((TextView)findViewById(R.id.textView45)).setText(R.string.text_pair_key_fob_after);
        } else {
            ((TextView)findViewById(R.id.textViewTitle)).setText(R.string.title_keypad_pair);
            ((TextView)findViewById(R.id.textViewTitle)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.keypad_icon, 0, 0, 0);
            ((TextView)findViewById(R.id.textView43)).setText(getResources().getString(R.string.text_pair_keypad, mPinCode));
            ((ImageView)findViewById(R.id.imageView3))
                    .setImageDrawable(getResources().getDrawable(R.drawable.connect_your_danalock_with_keypad_2_illustration));
            ((TextView)findViewById(R.id.textView45)).setText(R.string.text_pair_keypad_after);
        }
    }

    /**
     * Closes only this screen and starts nothing; both pairing screens that lead here have already
     * finished themselves.
     */
    public void onClickFinish(View v) {
        finish();
    }
}
