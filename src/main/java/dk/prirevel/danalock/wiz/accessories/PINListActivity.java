package dk.prirevel.danalock.wiz.accessories;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import dk.prirevel.danalock.R;

/**
 * The PINs of a lock; Next leads on to the info screen for the accessory type it was given.
 */
public class PINListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_list);
    }

    public void onClickNext(View view) {
        Intent intent = new Intent(this, InfoRequestApprovalActivity.class);
        intent.putExtra("dk.prirevel.danalock.wiz.accessories.EXTRA_PIN_TYPE",
                getIntent().getStringExtra("dk.prirevel.danalock.wiz.accessories.EXTRA_PIN_TYPE"));
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_half);
        finish();
    }
}
