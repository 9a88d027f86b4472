/*
 * Holds permission name strings as constants inside a nested permission class.
 */
package ninja.wpapp.wordpress;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ninja.wpapp.actusoins.permission.C2D_MESSAGE";
        public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    }
}
