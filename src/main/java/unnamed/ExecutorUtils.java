/*
 * Helpers for background work built on java.util.concurrent and Android loopers. One builds a pool
 * whose threads set their own Android scheduling priority. One runs a task elsewhere and hands its
 * result back on the caller's looper thread. One blocks for a result with a deadline. CallbackTask
 * and PriorityThreadFactory are the pieces these helpers plug into executors.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class ExecutorUtils {

    public static ThreadPoolExecutor newPriorityThreadPool(String name, int priority, int timeout) {
        PriorityThreadFactory factory = new PriorityThreadFactory(name, priority);
        // With a core size of 0 and an unbounded queue, the executor starts a single worker only
        // when none exists, so queued tasks run one at a time on at most one thread.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, timeout, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<>(), factory);
        // Lets that thread exit after timeout idle milliseconds; the JDK rejects this when the
        // keep-alive is not positive, so timeout must be greater than 0.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static void executeAndDeliver(Executor executor, Callable task, Consumer callback) {
        // Captures the calling thread's looper, or the main looper for a thread without one, so
        // the callback later runs on that thread rather than on the executor's.
        final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        executor.execute(new CallbackTask(handler, task, callback));
    }

    public static Object callWithTimeout(ExecutorService executor, Callable task, int timeOutMs) throws InterruptedException {
        Object ret = null;
        Future f = executor.submit(task);
        try {
            ret = f.get(timeOutMs, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // A task that threw is rethrown unchecked, wrapping the ExecutionException.
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw e;
        } catch (TimeoutException e) {
            // Interrupts the still-running task, then reports the deadline as an
            // InterruptedException whose message "timeout" is the only way to tell it from a real
            // interrupt.
            f.cancel(true);
            throw new InterruptedException("timeout");
        }
        return ret;
    }

    public static class CallbackTask implements Runnable {
        public Callable callable;
        public Consumer callback;
        public Handler handler;

        public CallbackTask(Handler handler, Callable task, Consumer callback) {
            this.callable = task;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void run() {
            Object ret = null;
            try {
                ret = callable.call();
            } catch (Exception e) {
                // a failed task delivers null
            }
            final Object value = ret;
            final Consumer cb = callback;
            // Posting, rather than calling directly, moves the callback onto the handler's looper
            // thread; a failed task still gets a callback, with null.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cb.accept(value);
                }
            });
        }
    }

    public static class PriorityThreadFactory implements ThreadFactory {
        public String threadName;
        public int priority;

        public PriorityThreadFactory(String threadName, int priority) {
            this.threadName = threadName;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            return new PriorityThread(r, threadName, priority);
        }

        public static class PriorityThread extends Thread {
            /**
             * Priority passed to {@link android.os.Process#setThreadPriority(int)}.
             */
            public final int priority;

            public PriorityThread(Runnable r, String name, int priority) {
                super(r, name);
                this.priority = priority;
            }

            @Override
            public void run() {
                // Process.setThreadPriority(int) affects the calling thread, so it must run here
                // on the new thread itself, not in the constructor.
                android.os.Process.setThreadPriority(priority);
                super.run();
            }
        }
    }

}
