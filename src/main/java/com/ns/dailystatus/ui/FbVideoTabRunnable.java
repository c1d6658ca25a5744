package com.ns.dailystatus.ui;

final class FbVideoTabRunnable implements Runnable {
    public static final FbVideoTabRunnable INSTANCE = new FbVideoTabRunnable();

    @Override
    public final void run() {
        // no-op
    }
}
