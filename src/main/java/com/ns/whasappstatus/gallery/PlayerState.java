/*
 * Value holder for a player's resume point: window index, position and whether playback starts
 * when ready. Equality compares all three fields, and hashCode combines them so equal states hash
 * alike.
 */
package com.ns.whasappstatus.gallery;

public final class PlayerState {

    private int window;

    private boolean whenReady;

    private long position;

    public final int getWindow() {
        return this.window;
    }

    public final void setWindow(int window) {
        this.window = window;
    }

    public final long getPosition() {
        return this.position;
    }

    public final void setPosition(long position) {
        this.position = position;
    }

    public final boolean getWhenReady() {
        return this.whenReady;
    }

    public final void setWhenReady(boolean whenReady) {
        this.whenReady = whenReady;
    }

    public PlayerState(int window, long position, boolean whenReady) {
        this.window = window;
        this.position = position;
        this.whenReady = whenReady;
    }

    // Defaults: window 0, position 0, whenReady true
    public PlayerState() {
        this(0, 0L, true);
    }


    /**
     * Identity short-circuits to true; otherwise it needs a PlayerState with the same window,
     * position and whenReady.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PlayerState) {
                PlayerState state = (PlayerState) other;
                if (this.window == state.window) {
                    if (this.position == state.position) {
                        if (this.whenReady == state.whenReady) {
                            return true;
                        }
                    }
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        int windowHash = this.window * 31;
        long positionValue = this.position;
        // Folds the 64-bit position into 32 bits by XOR of its halves; for window 2, position 0
        // and whenReady true the final hash is (62 + 0) * 31 + 1 = 1923.
        int result = (windowHash + (int) (positionValue ^ positionValue >>> 32)) * 31;
        boolean ready = this.whenReady;
        int readyHash;
        if (ready) {
            // whenReady contributes 1 when true and 0 when false.
            readyHash = 1;
        } else {
            readyHash = ready ? 1 : 0;
        }

        return result + readyHash;
    }

    public String toString() {
        return "PlayerState(window=" + this.window + ", position=" + this.position + ", whenReady=" + this.whenReady + ")";
    }
}
