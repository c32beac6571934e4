package com.elbelor.sdk;

/**
 * A runnable whose exceptions are reported instead of thrown.
 */
public abstract class SafeRunnable implements Runnable {

    @Override
    public final void run() {
        try {
            runInternal();
        } catch (Exception e) {
            VPExceptionHandler.report(e);
        }
    }

    protected abstract void runInternal();
}
