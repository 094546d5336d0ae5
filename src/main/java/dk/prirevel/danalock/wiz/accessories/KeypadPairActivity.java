/*
 * Pairs a keypad with a known lock. The user types a 4 to 8 digit pin or accepts a random one
 * shown as the hint. The pin goes to the keypad through MWMFacade, and the first reply from the
 * facade triggers saving it on the server. A single listener field links these steps: each tap on
 * next replaces it, and onDestroy removes it. After a successful save the screen hands the pin to
 * InfoRequestApprovalActivity; after a failed one it shows a toast and closes.
 */
package dk.prirevel.danalock.wiz.accessories;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.prirevel.mwm_service.MWMDevice;

import java.security.SecureRandom;

import dk.prirevel.danalock.R;
import dk.prirevel.danalock.gcmmessages.AdvertismentHandler;
import dk.prirevel.danalock.gcmmessages.GCMSetup;
import dk.prirevel.danalock.keys.JsonConverter;
import dk.prirevel.danalock.keys.KeyManager;
import dk.prirevel.danalock.keys.models.PLCIR;
import dk.prirevel.danalock.mwm.MWMErrorMessage;
import dk.prirevel.danalock.mwm.MWMFacade;
import dk.prirevel.danalock.services.RestAdapterBuilder;
import dk.prirevel.danalock.user.UserManager;
import dk.prirevel.danalock.utils.PCDebug;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class KeypadPairActivity extends Activity {

    /**
     * Looked up from the MAC address in the Intent; onClickNext sends its MAC to both the keypad
     * and the server.
     */
    PLCIR mKey;
    EditText mPin;
    /**
     * Created on the UI thread by showDialog and dismissed by stopDialog.
     */
    ProgressDialog dialog;
    /**
     * The listener this screen currently has registered with MWMFacade, or null before the first
     * tap on next.
     */
    MWMFacade.MWMListener mKeypadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keypad_pair);

        Bundle b = getIntent().getExtras();
        if(b != null) {
            String mac = b.getString("extra_mac_address");
            mKey = KeyManager.getInstance().getKnownKey(mac, this);
        }
        mPin = (EditText)findViewById(R.id.editTextPINcode);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh 8-digit random pin is drawn on every resume, so the suggested hint changes each
        // time the screen returns to the foreground.
        SecureRandom random = new SecureRandom();
        String randomPin = "";
        // Each pass appends one digit from 0 to 9, and leading zeros survive because the pin is
        // built as a string, e.g. "04718263".
        for(int i=0;i<8;i++) {
            randomPin = randomPin + random.nextInt(10);
        }
        mPin.setHint(randomPin);

    }

    public void onClickNext(View v) {
        Accessories.requestKeypadApproval(mKey.getMac(), mPin, this);
    }

    private static class Accessories {

        /**
         * Validates the pin, converts it to the digit array the keypad command takes, registers a
         * listener for the reply, then sends the command; bad input only sets an error on the
         * field and sends nothing.
         */
        public static void requestKeypadApproval(final String mac, final EditText etPin, final KeypadPairActivity activity) {

            // Use the PIN code typed by the user, or the hint if nothing was typed
            final String pinStr = getPINFromEitherHintOrValue(etPin);
            // Length 0 happens only when both the text and the hint are empty, since the hint
            // otherwise holds the 8-digit random pin.
            final int length = pinStr.length();

            // Validate that the pin code is between 4 and 8 digits long, or empty
            if((length >= 4 && length <= 8) || length == 0) {
                try {

                    // Validate that the pin code only has digits, and convert it
                    final int[] pin = getIntArrayPinFromString(pinStr);

                    // First listen to any incoming messages in regards to the approval, in place
                    // of a listener that an earlier tap left waiting
                    MWMFacade.getInstance().removeListener(activity.mKeypadListener);
                    // Every callback except communicationResultReceived is ignored, and that one
                    // unregisters the listener before doing anything else.
                    activity.mKeypadListener = new MWMFacade.MWMListener() {

                        @Override
                        public void ekReceived(String mac, String alias, String slek64, String mcu, String rf, String dialect, String designID) {}
                        @Override
                        public void lockSetUpReturned(MWMDevice.LockSetup lsetup) {}
                        @Override
                        public void lockRotationSensorReturned() {}
                        @Override
                        public void zWaveRemoteReturned() {}
                        @Override
                        public void opDisconnect(boolean wasError, MWMErrorMessage error) {}

                        @Override
                        public void communicationResultReceived(String[] pinInfo) {
                            // Since we received any message, we remove this listener.
                            MWMFacade.getInstance().removeListener(this);

                            // 0. Retrieve an ID item for the server, the retrofit adapter, and a service class
                            RestAdapter restAdapter = new RestAdapterBuilder().getDefaultAdapter(JsonConverter.getConverter(JsonConverter.SimpleServerResult.class, new AdvertismentHandler(activity)), activity);
                            // The stored username, password and GCM id go with the save request to
                            // identify the user.
                            String idu = UserManager.getInstance().getUsername(activity);
                            String idp = UserManager.getInstance().getPassword(activity);
                            String gcmId = GCMSetup.getGCMId(activity);
                            // The service interface comes from KeypadActivity; the savePin
                            // arguments are fixed values passed as they stand, apart from the
                            // credentials, the MAC, the admin pin string and the pin that was sent
                            // to the keypad.
                            KeypadActivity.PINScheduleService service = restAdapter.create(KeypadActivity.PINScheduleService.class);

                            // 1. Let the user know PIN is saved on server
                            if(activity != null) {
                                activity.showDialog(activity.getString(R.string.dialog_saving_pin));
                            }

                            // 2. Register the PIN on the server
                            service.savePin(
                                    "pincode.savewithschedule", "Android-Ivory",
                                    idu, idp, gcmId,
                                    mac,
                                    activity.getString(R.string.adminpin),
                                    pinStr, "0", "0", "0",
                                    "65535", "0", "0", "0",
                                    new Callback<JsonConverter.SimpleServerResult>() {
                                        @Override
                                        public void success(JsonConverter.SimpleServerResult result, Response response) {
                                            PCDebug.d("awesome \0/");
                                            // Dismiss the "saving PIN" spinner
                                            activity.stopDialog();

                                            // pinStr is the same string that was sent to the
                                            // keypad, so the next screen shows the pin that was
                                            // actually used.
                                            activity.startActivity(new Intent(activity, InfoRequestApprovalActivity.class)
                                                        .putExtra("dk.prirevel.danalock.wiz.accessories.EXTRA_PIN_TYPE",
                                                                "dk.prirevel.danalock.wiz.accessories.PIN_TYPE_KEYPAD")
                                                        .putExtra("dk.prirevel.danalock.wiz.accessories.EXTRA_PIN_CODE", pinStr)
                                            );
                                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_half);
                                            // Finishing after the start drops this screen from the
                                            // back stack; the listener has already removed itself,
                                            // so onDestroy's removal finds nothing left to do.
                                            activity.finish();
                                        }

                                        @Override
                                        public void failure(RetrofitError err) {
                                            // Dismiss the "saving PIN" spinner
                                            activity.stopDialog();

                                            PCDebug.d("bummer Dude :(");
                                            // On failure the user is told, and this screen closes.
                                            Toast.makeText(activity, R.string.error_saving_pin, Toast.LENGTH_LONG).show();
                                            activity.finish();
                                        }
                                    }
                            );

                        }
                    };
                    // Registered before the command is sent, so a reply that arrives right after
                    // the request still finds a listener.
                    MWMFacade.getInstance().addListener(activity.mKeypadListener);

                    // 2. Then, send the command to the keypad, if possible
                    MWMFacade.getInstance().requestKeypadApproval(mac, pin, activity);

                } catch(NumberFormatException nfe) {
                    // Reached when any pin character is not a digit; the conversion fails before
                    // the old listener is removed, so it stays registered and no command is sent.
                    etPin.setError(activity.getString(R.string.error_pin_numeric));
                    nfe.printStackTrace();
                }
            } else {
                // Lengths 1 to 3 and anything above 8 end up here, e.g. a typed "12".
                etPin.setError(activity.getString(R.string.error_pin_length));
            }
        }

        /**
         * Builds a fixed 10-slot array with one int per pin digit and 0xee in every unused slot,
         * e.g. "1234" gives [1,2,3,4,0xee,0xee,0xee,0xee,0xee,0xee], and an empty string gives ten
         * 0xee values.
         */
        private static int[] getIntArrayPinFromString(final String nums) {
            final int length = 10;
            final int[] pin = new int[length];
            for(int i=0;i<length;i++) {
                // Integer.parseInt on a one-character substring throws NumberFormatException for a
                // non-digit, and requestKeypadApproval catches it to flag the field.
                pin[i] = i < nums.length() ? Integer.parseInt(nums.substring(i, i+1)) : 0xee;
            }
            return pin;
        }

        /**
         * Typed text wins; the hint is used only when the field is empty.
         */
        private static String getPINFromEitherHintOrValue(final EditText et) {
            String nums = et.getText().toString();
            if(nums.isEmpty()) {
                nums = et.getHint().toString();
            }
            return nums;
        }

    }

    @Override
    protected void onDestroy() {
        // A keypad answer after leaving must not save the PIN for this closed screen
        MWMFacade.getInstance().removeListener(mKeypadListener);
        super.onDestroy();
    }

    /**
     * Posts the dialog creation to the UI thread, so the facade listener can call this whatever
     * thread it runs on; each call stores the new dialog in the dialog field.
     */
    private void showDialog(final String info) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = ProgressDialog.show(KeypadPairActivity.this, "", info, false);
                // The cancel listener does nothing, so cancelling only closes the dialog while the
                // save request carries on and its callback still runs.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // nothing
                    }
                });
            }
        });

    }

    /**
     * Does nothing when no dialog exists yet or it is no longer showing; both server callbacks
     * call it before moving on.
     */
    private void stopDialog() {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
