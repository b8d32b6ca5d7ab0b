/*
 * Runs tasks fetched by its own index from a shared task source, in a loop, until finish is
 * called.
 */
package unnamed;

/**
 * Worker thread that keeps running tasks taken from a task source until stopped.
 */
public final class TaskThread extends Thread {
    private final TaskSource source;
    private final int index;
    /**
     * Volatile so that a finish call from another thread is seen; the loop checks it only between
     * tasks.
     */
    private volatile boolean stopped;
    public TaskThread(TaskSource task_source, int idx) {
        index = idx;
        source = task_source;
    }

    public final void run() {
        while(!stopped) {
            // Priority is reset before each task so that a change made by one task does not carry
            // into the next.
            setPriority(Thread.NORM_PRIORITY);
            Runnable task = source.getTask(index);
            if(task != null){
                try{
                    task.run();
                }catch(Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            Thread.yield();
        }
    }

    public final void finish() {
        stopped = true;
    }
}
