/*
 * Holds one flag; a finished route request sets it true.
 */
package unnamed;

public final class RouteState {
    public boolean active;
}
