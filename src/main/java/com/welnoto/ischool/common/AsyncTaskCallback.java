package com.welnoto.ischool.common;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A callback that keeps what it receives (result or error), so that several pending jobs can be
 * awaited together with waitAll.
 */
public class AsyncTaskCallback<T> implements IAsyncCallback<T> {
    /**
     * Written before finish marks the task done, so they are in place when waitAll's completion
     * reads them.
     */
    public T result;
    public ErrorInfo error;

    /**
     * mDone and mOnDone change only under this object's lock, which waitAll also takes. A task
     * finishing while waitAll registers is therefore counted exactly once.
     */
    private boolean mDone;
    private Runnable mOnDone;

    @Override
    public void onComplete(T result) {
        this.result = result;
        finish();
    }

    @Override
    public void onError(ErrorInfo e) {
        this.error = e;
        finish();
    }

    /**
     * The hook is taken and cleared under the lock but run outside it, so a second finish call
     * never counts down again.
     */
    private void finish() {
        Runnable onDone;
        synchronized (this) {
            mDone = true;
            onDone = mOnDone;
            mOnDone = null;
        }
        if (onDone != null) {
            onDone.run();
        }
    }

    /**
     * Calls complete once every task has finished, successfully or not, without blocking; on the
     * thread of the last task to finish, or at once when all are already done.
     */
    public static void waitAll(final IAsyncComplete<AsyncTaskCallback<?>[]> complete,
                               final AsyncTaskCallback<?>... tasks) {
        // One extra count for this call itself, so completion cannot fire while tasks are
        // still being registered.
        final AtomicInteger pending = new AtomicInteger(tasks.length + 1);
        Runnable countDown = new Runnable() {
            @Override
            public void run() {
                // Reaches zero exactly once: one count per task plus the final call after the
                // loop. With no tasks, that final call completes at once.
                if (pending.decrementAndGet() == 0) {
                    complete.onComplete(tasks);
                }
            }
        };
        for (AsyncTaskCallback<?> task : tasks) {
            boolean done;
            synchronized (task) {
                done = task.mDone;
                if (!done) {
                    // One waiter per task: a later waitAll on the same task replaces this hook.
                    task.mOnDone = countDown;
                }
            }
            if (done) {
                countDown.run();
            }
        }
        countDown.run();
    }
}
