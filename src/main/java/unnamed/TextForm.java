/*
 * Builds a Form of hyperlink items, either plain strings or images rendered from text beside an
 * optional picture. Each appended item uses this screen as its item command listener, and
 * commandAction turns an item activation into a selected index before passing the command to the
 * base screen along with the form.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

/**
 * TextForm wraps a LCDUI Form listing selectable text items and rendered
 * image items.
 */
public final class TextForm extends BaseScreen implements ItemCommandListener {
    private Form form;
    private int selectedIndex;
    private Renderer renderer = (Renderer) TextForm.imageRenderer;

    public TextForm() {
        String s = Strings.getString((short) 461);
        form = new Form(s);
        form.addCommand(backCommand);
        form.setCommandListener(this);
    }

    public final Displayable getDisplayable() {
        return form;
    }

    /** Nothing to release before the application ends. */
    public final void cleanUp() {
    }

    public final void setTitle(String s) {
        form.setTitle(s);
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Image items carry no text here, so they yield an empty string.
     */
    public final String getSelectedText() {
        Item item = form.get(selectedIndex);
        if(item instanceof StringItem)
          return ((StringItem) item).getText();
        return "";
    }

    public final void clear() {
        form.deleteAll();
    }

    public final void appendText(String s) {
        StringItem stringitem = new StringItem(null, s, Item.HYPERLINK);
        stringitem.setDefaultCommand(selectCommand);
        stringitem.setItemCommandListener(this);
        stringitem.setLayout(0x4000);
        form.append(stringitem);
    }

    public final void appendItem(String s, Image image) {
        ImageItem imageitem = createImageItem(s, image);
        imageitem.setLayout(0x4000);
        imageitem.setDefaultCommand(selectCommand);
        imageitem.setItemCommandListener(this);
        form.append(imageitem);
    }

    /**
     * Items are matched by identity; an item no longer in the form leaves the selection unchanged
     * and passes no command on.
     */
    public final void commandAction(Command command, Item item) {
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) != item) {
                continue;
            }
            selectedIndex = i;
            super.commandAction(command, form);
            return;
        }
    }

    /**
     * Renders into a fixed 225-pixel width, and s must be non-null. The first line leaves room for
     * the image plus a 2-pixel gap: a 40-pixel image gives 225 - 40 - 2 = 183, and with no image
     * the width stays -2, so the line gets the full 225. When there is a comma, the part through
     * ", " is wrapped in bold from that first-line width, and the regular text then wraps at the
     * full width below it.
     */
    public final ImageItem createImageItem(String s, Image image) {
        Font regular = Font.getFont(Font.FACE_SYSTEM);
        Font bold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                Font.SIZE_MEDIUM);
        int width = -2;
        if (image != null) {
            width = image.getWidth();
        }
        int i = 225 - width - 2;
        String[] bolds = null;
        int j = 0;
        int k = s.indexOf(',');
        String[] regulars = null;
        // Text up to and including ", " goes on its own bold line(s) beside the image
        if (k != -1) {
            // The two characters after the comma's position are kept with the bold part, so the
            // regular text starts past the comma and the following space (or is empty at the end).
            int boldEnd = Math.min(k + 2, s.length());
            String bold_s = s.substring(0, boldEnd);
            s = s.substring(boldEnd);
            bolds = TextWrap.wrap(bold_s, bold, i, 225);
            i = 225;
            j = 1;
        }
        regulars = TextWrap.wrap(s, regular, i, 225);
        // Height is each block's line count times its font's height, summed, so the rendered image
        // fits both blocks.
        int height = regulars.length * regular.getHeight();
        if (j != 0) {
            height += bolds.length * bold.getHeight();
        }
        image = renderer.render(bolds, regulars, image, regular, bold,
                225, height);
        return new ImageItem(null, image, Item.LAYOUT_CENTER, null, Item.HYPERLINK);
    }
}
