package dk.prirevel.danalock.mwm;

import android.content.Context;
import android.os.Handler;

import com.prirevel.mwm_service.MWMDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's way to the locks over Bluetooth. Answers reach the listeners on the main thread.
 */
public class MWMFacade {
    private static MWMFacade ourInstance = new MWMFacade();

    public static MWMFacade getInstance() {
        return ourInstance;
    }

    private MWMFacade() {
    }

    // Listeners may remove themselves while being told
    private final List<MWMListener> listeners = new CopyOnWriteArrayList<MWMListener>();

    public void addListener(MWMListener l) {
        listeners.add(l);
    }

    public void removeListener(MWMListener l) {
        listeners.remove(l);
    }

    /**
     * Sends the PIN to the keypad of the lock; its answer goes to communicationResultReceived.
     */
    public void requestKeypadApproval(String mac, int[] pin, Context c) {
        final String[] pinInfo = MWMDevice.requestKeypadApproval(mac, pin);
        new Handler(c.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (MWMListener l : listeners) {
                    l.communicationResultReceived(pinInfo);
                }
            }
        });
    }

    public interface MWMListener {
        void ekReceived(String mac, String alias, String slek64, String mcu, String rf, String dialect, String designID);

        void lockSetUpReturned(MWMDevice.LockSetup lsetup);

        void lockRotationSensorReturned();

        void zWaveRemoteReturned();

        void opDisconnect(boolean wasError, MWMErrorMessage error);

        void communicationResultReceived(String[] pinInfo);
    }
}
