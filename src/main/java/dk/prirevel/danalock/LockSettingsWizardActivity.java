package dk.prirevel.danalock;

import android.app.Activity;

/**
 * The lock settings wizard, which the auto-unlock wizard leads on to.
 */
public class LockSettingsWizardActivity extends Activity {
}
