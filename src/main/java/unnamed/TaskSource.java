/*
 * Runs tasks on background threads: schedule puts a task in a queue and wakes every waiter, and
 * getTask blocks its caller until that queue has a task or stop is called. The queues and the
 * stopped flag are guarded by this object's monitor. The array holds a single queue, so the
 * constructor starts one TaskThread, numbered 0.
 */
package unnamed;

/**
 * Queues of tasks, each served by its own TaskThread; queue 0 carries the server requests.
 */
public final class TaskSource {
    public final IndexManager store;
    public final ErrorCodes network;
    private final ObjectQueue[] queues = new ObjectQueue[] { new ObjectQueue() };
    private final TaskThread[] threads = new TaskThread[queues.length];
    private boolean stopped;

    public TaskSource(IndexManager store, ErrorCodes network) {
        this.store = store;
        this.network = network;
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new TaskThread(this, i);
            threads[i].start();
        }
    }

    public final void schedule(Task task, byte queue) {
        synchronized (this) {
            queues[queue].add(task);
            notifyAll();
        }
    }

    /**
     * Waits for the next task of the queue; null once stopped.
     */
    public final synchronized Runnable getTask(int queue) {
        // This is a loop because notifyAll wakes every waiter and the queue may still be empty; an
        // interrupt ends the wait with null.
        while (!stopped && queues[queue].isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                return null;
            }
        }
        return (Runnable) queues[queue].poll();
    }

    public final void stop() {
        synchronized (this) {
            stopped = true;
            notifyAll();
        }
        for (int i = 0; i < threads.length; i++) {
            threads[i].finish();
        }
    }
}
