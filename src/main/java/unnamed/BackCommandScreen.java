package unnamed;

/**
 * A screen of a title and a text, both given by the Notifier before it is made.
 */
public abstract class BackCommandScreen extends Screen {
    public String title;
    public String body;

    public BackCommandScreen() {
        title = navigator.infoTitle;
        body = navigator.infoBody;
    }
}
