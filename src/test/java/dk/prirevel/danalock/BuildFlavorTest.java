/*
 * Checks that the build reports the DANALOCK flavor as the current one.
 */
package dk.prirevel.danalock;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BuildFlavorTest {

    @Test
    public void fixedBuildNameIsDanalock() {
        assertEquals(BuildFlavor.Flavor.DANALOCK, BuildFlavor.getCurrentFlavor());
    }
}
