/*
 * Opens key fob pairing. It keeps the lock's MAC address from the starting Intent and, on next,
 * passes it to PINListActivity along with the key fob pin type, then finishes so that back skips
 * this screen.
 */
package dk.prirevel.danalock.wiz.accessories;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import dk.prirevel.danalock.R;
import dk.prirevel.danalock.utils.PCDebug;

public class KeyFobApprovalInitActivity extends Activity {

    /**
     * Null when no extras arrive, in which case null is forwarded as the MAC extra.
     */
    String mMac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_fob_approval_init);

        // Grab mac address from Intent
        Bundle b = getIntent().getExtras();
        if(b != null) {
            mMac = b.getString("extra_mac_address");
        }
    }

    public void onClickNext(View view) {
        PCDebug.d("hello click keyfob init");
        Intent intent = new Intent(this, PINListActivity.class);
        intent.putExtra("extra_mac_address", mMac);
        intent.putExtra("dk.prirevel.danalock.wiz.accessories.EXTRA_PIN_TYPE",
                "dk.prirevel.danalock.wiz.accessories.PIN_TYPE_KEYFOB");
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_half);
        // Because this runs after startActivity, the screen is dropped from the back stack behind
        // the new one.
        finish();
    }
}
