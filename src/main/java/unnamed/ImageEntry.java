/*
 * Extends Descriptor with getters for text, row tables, coordinates and an image that setImage can
 * replace.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public interface ImageEntry extends Descriptor
{
	boolean isEnabled();

	String[][] getRows();

	String getLabel();

	Image getImage();

	void setImage(Image img);

    String getSubtitle();

    String getTitle();

    String getText();

    int getLat();

    int getLon();
}
