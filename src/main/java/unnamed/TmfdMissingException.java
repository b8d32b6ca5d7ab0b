/*
 * Checked exception whose toString returns a fixed error message.
 */
package unnamed;

public final class TmfdMissingException extends Exception {
	public final String toString() {
		return "Trailmark Error: No TMFD available!";
	}
}
