/*
 * Runs submitted jobs on this thread: submit adds a non-null job under the monitor and wakes run,
 * which waits while the queue is empty.
 */
package unnamed;

/**
 * A background thread that runs the Runnables submitted to it, one at a time.
 */
public final class Worker extends Thread {
    private final ObjectQueue queue = new ObjectQueue();

    public final synchronized void submit(Object job) {
        if (job != null) {
            queue.add(job);
            notifyAll();
        }
    }

    public final void run() {
        while (true) {
            Object job;
            synchronized (this) {
                while (queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // The job is taken inside the lock and run after leaving it, so submit can add
                // jobs while one runs; a job that is not a Runnable ends the thread with
                // ClassCastException.
                job = queue.poll();
            }
            ((Runnable) job).run();
        }
    }
}
