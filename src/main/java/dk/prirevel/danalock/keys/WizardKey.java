package dk.prirevel.danalock.keys;

/**
 * The lock that the wizard is setting up.
 */
public class WizardKey {
    private static String mac;

    public static String getMac() {
        return mac;
    }

    public static void setMac(String wizardMac) {
        mac = wizardMac;
    }
}
