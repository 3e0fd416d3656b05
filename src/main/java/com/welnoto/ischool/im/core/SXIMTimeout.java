/*
 * Produces a growing back-off value, six times the square of a shared counter. Each call advances
 * the counter, which stops at 14; cleanCounter resets it to zero.
 */
package com.welnoto.ischool.im.core;

public class SXIMTimeout {

    private static Object mKeepCntLock = new Object();
    private static int mCounter = 0;

    static synchronized public void cleanCounter() {
        synchronized (mKeepCntLock) {
            mCounter = 0;
        }
    }

    static synchronized public long getTimeoutValue() {
        synchronized (mKeepCntLock) {
            // Successive calls return 0, 6, 24, 54 and so on, then 1176 (14*14*6) on every call
            // once the counter has reached 14.
            long timeout = mCounter  * 6 * mCounter ;
            mCounter++;
            mCounter = mCounter > 14 ? 14: mCounter;
            return timeout;
        }
    }
}
