package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * A screen of choices: link entries, plain choices or a message, by mode. The Notifier fills them
 * before it is made; listener hears which screen a choice leads to.
 */
public abstract class FormBase extends Screen {
    public Entry[] items;
    public String[] choices;
    public String message;
    public Notifier listener;

    public FormBase() {
        listener = navigator;
        items = navigator.formItems;
        choices = navigator.formChoices;
        message = navigator.infoBody;
        mode = navigator.formMode;
    }

    public abstract Displayable getScreen();

    public Displayable getDisplayable() {
        return getScreen();
    }
}
