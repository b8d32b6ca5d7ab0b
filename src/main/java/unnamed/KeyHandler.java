/*
 * Handles a key code with a repeat value, returning whether it was handled.
 */
package unnamed;

public interface KeyHandler {
    boolean handleKeyEvent(int key, int repeat);
}
