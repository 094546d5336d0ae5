package dk.prirevel.danalock.keys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import dk.prirevel.danalock.R;
import dk.prirevel.danalock.gcmmessages.GcmIntentService;

/**
 * The log of a lock, opened from a push message's notification: the lock's alias and the message.
 */
public class ShowLogEventsForLockActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_log_events_for_lock);

        ((TextView) findViewById(R.id.textViewLockAlias)).setText(getIntent().getStringExtra("alias_extraa"));
        ((TextView) findViewById(R.id.textViewLogMessage)).setText(getIntent().getStringExtra(GcmIntentService.GCM_MESSAGE));
    }
}
