/* Stand-in for the host platform's thread pools: the task runs at once, in the caller's thread and
   request context, so that a script's output stays in order. */
package kd.bos.threads;

public class ThreadPools {

    /**
     * The platform runs the task on a pooled thread.
     */
    public static void executeOnceIncludeRequestContext(String name, Runnable task) {
        task.run();
    }
}
