package unnamed;

/**
 * One server request of the request screen. It ends in handleCommand with the request's code, or
 * handleError; cancel stops it and drops its end.
 */
public final class Task implements Runnable {
    private final MessageScreen screen;
    private boolean cancelled;

    public Task(MessageScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        // TODO: Server requests: the request screen, sign-in at start, search, results, item details
    }

    public final synchronized void cancel() {
        cancelled = true;
    }
}
