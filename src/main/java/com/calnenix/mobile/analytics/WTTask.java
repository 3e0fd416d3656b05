package com.calnenix.mobile.analytics;

import java.util.concurrent.Callable;

/**
 * This object executes a task 
 *
 */
abstract class WTTask<T> implements Callable<T>, Runnable {

    /**
     * Set by cancelTask during runTask; stops only the debug report, not the returned value.
     */
    private boolean isCancelled = false;

    @Override
    public void run() {
        execute();
    }

    @Override
    public T call() {
        return execute();
    }

    /**
     * This is your public API to invoke a task's callback and debug hook.
     * It gets called by either call() or run()
     */
    public T execute() {
        // Returns null when the task is skipped or fails.
        T toReturn = null;

        try {
            // Runs when tracking is enabled, or always for tasks that cannot be disabled.
            if ((Boolean) WTCoreConfigSetting.ENABLED.getParsedValue() || !canBeDisabled()) {
                toReturn = this.runTask();

                // Report the result to the debug hook unless the task was cancelled
                if (this.getTaskType() != null && !this.isCancelled) {
                    WTDebugHook.getInstance().debugEvent(this.getTaskType(), toReturn);
                }
            }
        } catch (Throwable e) {
            WTCoreLog.e("Unable to run debug task", e);
        }

        return toReturn;
    }

    /**
     * In your task, call cancelTask() if you wish to keep the result
     * from being reported to the debug hook
     */
    protected void cancelTask() {
        this.isCancelled = true;
    }

    /**
     * Override canBeDisabled() and return true if the task should be skipped
     * while WTCoreConfigSetting.ENABLED is false. False by default, so the
     * task always runs.
     */
    protected boolean canBeDisabled() {
        return false;
    }

    /**
     * Performs the work of the task; the result is returned by execute()
     * and passed to the debug hook.
     */
    abstract protected T runTask() throws Exception;

    /**
     * Returns the debug event type for this task; null means the result
     * is not reported to the debug hook
     */
    protected WTDebugHook.WTDebugEventType getTaskType() {
        return null;
    }
}
