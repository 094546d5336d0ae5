package dk.prirevel.danalock.mwm;

/**
 * An error reported by the lock when a connection ends.
 */
public class MWMErrorMessage {
}
