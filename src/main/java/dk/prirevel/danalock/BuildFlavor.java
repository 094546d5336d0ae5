/*
 * Identifies the product flavor of the build by testing a fixed build string for the danalock
 * marker, mapping anything else to UNKNOWN.
 */
package dk.prirevel.danalock;

public class BuildFlavor {
    private static final String FLAVOR_DANALOCK = "danalock";
    private static final String FLAVOR_JELDWEN = "jeldwen";
    private static final String FLAVOR_GERDALOCK = "gerdalock";



    public static Flavor getCurrentFlavor() {
        // "danalock_19" contains "danalock", so this method always returns DANALOCK.
        String buildFlavor = "danalock_19";
        if (buildFlavor.contains(FLAVOR_DANALOCK)) {
            return BuildFlavor.Flavor.DANALOCK;
        } else {
            return BuildFlavor.Flavor.UNKNOWN;
        }
    }


    public static enum Flavor {
        UNKNOWN, DANALOCK, JELDWEN, GERDALOCK
    }
}
