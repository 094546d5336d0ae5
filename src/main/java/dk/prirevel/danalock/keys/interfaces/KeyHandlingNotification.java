package dk.prirevel.danalock.keys.interfaces;

import dk.prirevel.danalock.keys.models.PLCIR;

import java.util.List;

/**
 * Told when a call to the lock server about keys is done.
 */
public interface KeyHandlingNotification {
    void serverCallComplete(List<PLCIR> retrievedKeys, boolean error);
}
