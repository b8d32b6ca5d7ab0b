/*
 * Device entry built on Entry; its display name is the name, plus ", detail" whenever detail is
 * non-null.
 */
package unnamed;

public final class DeviceEntry extends Entry {
	public DeviceEntry(int id, String label, String url, String method,
			int screen, int replyId) {
		super(label, url, method, screen, replyId);
	}

	public final String getName() {
		return name;
	}

	public final String getDisplayName() {
		return detail == null ? name : name + ", " + detail;
	}
}
