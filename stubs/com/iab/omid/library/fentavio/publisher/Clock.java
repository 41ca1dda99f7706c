/*
 * Stand-in for the OM SDK's clock: monotonic time in milliseconds.
 */
package com.iab.omid.library.fentavio.publisher;

public final class Clock {

    private Clock() {
    }

    public static double now() {
        return System.nanoTime() / 1000000.0;
    }
}
