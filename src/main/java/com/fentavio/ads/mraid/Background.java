/*
 * Holds one shared single-threaded scheduled executor, reachable both as the public field and
 * through the getter.
 */
package com.fentavio.ads.mraid;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class Background {
    public static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    public static ScheduledThreadPoolExecutor getExecutor() { return executor; }
}
