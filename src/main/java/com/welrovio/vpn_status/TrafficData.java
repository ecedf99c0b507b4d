/*
 * Static store for the last traffic byte counts and a listener list, plus the timer that runs a
 * TrafficSampler right away and then every 2000 ms. start replaces any running timer; stop cancels
 * it.
 */
package com.welrovio.vpn_status;

import java.util.Timer;
import java.util.Vector;

import unnamed.TrafficSampler;

public class TrafficData {
    public static long lastBytesIn = 0;
    public static long lastBytesOut = 0;
    public static Timer timer = null;
    public static final Vector listeners = new Vector<>();

    // Restarts the sampler, which runs every two seconds.
    public static synchronized void start() {
        synchronized (TrafficData.class) {
            if (timer != null) {
                // Calling stop here does not block, because the same class monitor is already held
                // and Java locks are reentrant.
                stop();
            }
            timer = new Timer();
            TrafficSampler trafficSampler = new TrafficSampler();
            timer.schedule(trafficSampler, 0L, 2000L);
        }
    }

    public static synchronized void stop() {
        synchronized (TrafficData.class) {
            Timer timer2 = timer;
            if (timer2 != null) {
                timer2.cancel();
                // A cancelled Timer cannot schedule again, so it is dropped and start builds a new
                // one.
                timer = null;
            }
        }
    }
}
