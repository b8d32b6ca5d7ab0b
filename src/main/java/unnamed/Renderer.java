/*
 * Builds an immutable list-entry image on a white background. The image is as tall as the
 * requested height or the picture, whichever is larger, and never less than 1 pixel. The picture
 * sits at the top left. Text is drawn in black, one font-height per line, starting 2 pixels right
 * of the picture.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a list entry: the image at the left, bold lines beside it, then the regular lines.
 */
public final class Renderer {
    public final Image render(String[] bold, String[] regular, Image image, Font regularFont, Font boldFont,
            int width, int height) {
        int imageHeight = image != null ? image.getHeight() : 0;
        // Example: height 20 with a 32-pixel picture gives 32. Height 0 with no picture gives 1,
        // because createImage needs a positive size.
        Image out = Image.createImage(width, Math.max(1, Math.max(height, imageHeight)));
        Graphics g = out.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, out.getWidth(), out.getHeight());
        int x = 0;
        if (image != null) {
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            x = image.getWidth() + 2;
        }
        g.setColor(0);
        int y = 0;
        if (bold != null) {
            g.setFont(boldFont);
            for (int i = 0; i < bold.length; i++) {
                g.drawString(bold[i], x, y, Graphics.TOP | Graphics.LEFT);
                y += boldFont.getHeight();
            }
            // Regular lines go back to the left edge, so only the bold lines sit beside the
            // picture. With no bold array, the regular lines stay beside it.
            x = 0;
        }
        g.setFont(regularFont);
        for (int i = 0; i < regular.length; i++) {
            g.drawString(regular[i], x, y, Graphics.TOP | Graphics.LEFT);
            y += regularFont.getHeight();
        }
        return Image.createImage(out);
    }
}
