/*
 * A single shared Runnable, INSTANCE, whose run does nothing.
 */
package com.ns.dailystatus.ui;

final class NoOpRunnable implements Runnable {
    public static final NoOpRunnable INSTANCE = new NoOpRunnable();

    @Override
    public final void run() {
        // no-op
    }
}
