/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package meldarel.smartmeter;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "meldarel.smartmeter.permission.C2D_MESSAGE";
    }
}
