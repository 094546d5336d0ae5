/*
 * Stand-in for the lock's Bluetooth library: the lock and its keypad are a device that these
 * machines lack. It answers a keypad approval from the request itself.
 */
package com.prirevel.mwm_service;

public class MWMDevice {

    /** What a lock reports of its setup. */
    public static class LockSetup {
    }

    /**
     * The keypad's answer to an approval request: the lock's mac and the PIN it took, that is the
     * digits of the request up to the first unused position (0xee).
     */
    public static String[] requestKeypadApproval(String mac, int[] pin) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < pin.length && pin[i] != 0xee; i++) {
            digits.append(pin[i]);
        }
        return new String[] { mac, digits.toString() };
    }
}
