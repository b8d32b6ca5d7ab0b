/*
 * Base for screens that show one ImageEntry, taken from app.currentItem at construction.
 * Subclasses supply addRow and setLinkVisible. load adds title and text rows, then the entry's own
 * rows. The action methods hand the entry to app and switch screens through navigator. Removal
 * takes two steps: confirmRemove records navState and opens a dialog, then handleKey acts on the
 * answer.
 */
package unnamed;

public abstract class ItemDetailsScreen extends Screen {
    private ListBase session;
    public ImageEntry content;
    public String url = null;
    private int navState;
    public boolean inFavourites;

    public ItemDetailsScreen() {
        this.mode = 1;
        this.session = app.getSession();
        // Derived from the session at construction: true when the session is not temporary.
        this.inFavourites = !this.session.isTemporary;
        this.content = (ImageEntry)app.currentItem;
    }

    public abstract void addRow(String name, String value);

    public abstract void setLinkVisible(boolean visible);

    /**
     * Each row is [label, value, kind]. Rows of kind "dont_show" are skipped, and "image_url" rows
     * are skipped when the entry already has an image. The first "url" row becomes the link; later
     * ones are still shown but do not replace it. With rows of kinds url and url, the first value
     * is kept. When getRows returns null, setLinkVisible is not called.
     */
    public void populateRows() {
        String[][] entries = this.content.getRows();
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                if (!entries[i][2].equals("dont_show") && (this.content.getImage() == null || !entries[i][2].equals("image_url"))) {
                    String label = entries[i][0];
                    String value = entries[i][1];
                    this.addRow(label, value);
                    if (this.url == null && entries[i][2].equals("url")) {
                        this.url = value;
                    }
                }
            }
            this.setLinkVisible(this.url != null);
        }
    }

    public final boolean load() {
        this.addRow(messages.get((short)0), this.content.getTitle());
        this.addRow(messages.get((short)1), this.content.getText());
        this.populateRows();
        return true;
    }

    public final void showItem() {
        app.selectedItem = this.content;
        navigator.show(6, true);
    }

    public final void addItem() {
        app.addToList(this.content);
        navigator.show(3, false);
    }

    public final void removeItem() {
        app.removeFromList(this.content);
        navigator.show(3, false);
    }

    public final void showOnMap() {
        EventQueue eq = app.eventQueue;
        // The entry's position is posted with icon 3 before returnCode 4 is set and screen 2 is
        // shown.
        eq.post(new IntSize(this.content.getLat(), this.content.getLon()), messages.getIcon(3), true, 3);
        app.returnCode = 4;
        navigator.show(2, true);
    }

    public final void selectItem() {
        app.currentItem = this.content;
        app.nextScreen = 4;
        navigator.show(24, true);
    }

    /**
     * Acts only when the session is an EntryList. A dirty list sets navState 3 and shows messages
     * 69 and 306. Otherwise it sets navState 2 and shows the dialog with messages 26 and 27 and
     * option 6.
     */
    public final void confirmRemove() {
        if (this.session instanceof EntryList) {
            EntryList eview = (EntryList)this.session;
            if (eview.dirty) {
                this.navState = 3;
                navigator.show(messages.get((short)69), messages.get((short)306));
            } else {
                this.navState = 2;
                navigator.show(messages.get((short)26), messages.get((short)27), 6);
            }
        }
    }

    public final void showDetails() {
        navigator.showText(this.content.getSubtitle());
    }

    public final void openUrl() {
        if (this.url != null) {
            navigator.openUrl(this.url);
        }
    }

    /**
     * Key 0 acts only in state 2 and key 2 only in state 3. The state is reset to 0 first, so a
     * repeated key does nothing. Always returns true.
     */
    public final boolean handleKey(int key) {
        if (key == 0 && this.navState == 2) {
            this.navState = 0;
            if (this.session instanceof EntryList) {
                EntryList list = (EntryList)this.session;
                // The entry is removed from the list, then the screen leaves.
                list.removeEntry((Record)this.content);
                this.onLeave();
            }
        } else if (key == 2 && this.navState == 3) {
            this.navState = 0;
            this.onLeave();
        }
        this.canGoBack();
        return true;
    }
}
