package unnamed;

/**
 * A link entry: a label, the url and method it opens, and the screen and reply id that follow it.
 */
public class Entry {
    public String name;
    public String detail;
    public String url;
    public String method;
    public int screen;
    public int replyId;

    public Entry(String label, String url, String method, int screen, int replyId) {
        this.name = label;
        this.url = url;
        this.method = method;
        this.screen = screen;
        this.replyId = replyId;
    }
}
