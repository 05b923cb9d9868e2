/*
 * Holds the one ServiceHolder whose running list every transfer joins and leaves.
 */
package app.download;

public final class ManagerHolder {
    public static final ServiceHolder instance = new ServiceHolder();
}
