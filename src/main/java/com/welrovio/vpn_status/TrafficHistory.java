/*
 * Keeps traffic samples in three tiers. Every sample goes to recentSamples, the first sample of
 * each new minute also goes to minuteSamples, and the first of each new hour also goes to
 * hourlySamples. addSample computes the delta to the previous sample, then appends the sample and
 * promotes it through addToWindow under the object's lock. The Parcel constructor reads fields in
 * the same order writeToParcel writes them.
 */
package com.welrovio.vpn_status;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import unnamed.ParcelCreatorFactory;
import unnamed.TrafficDelta;
import unnamed.TrafficSample;

public class TrafficHistory implements Parcelable {
    public static final Parcelable.Creator<TrafficHistory> CREATOR = new ParcelCreatorFactory(2);
    public final LinkedList<TrafficSample> recentSamples = new LinkedList<>();
    public final LinkedList<TrafficSample> minuteSamples = new LinkedList<>();
    public final LinkedList<TrafficSample> hourlySamples = new LinkedList<>();
    public TrafficSample lastMinuteSample = null;
    public TrafficSample lastHourSample = null;

    public TrafficHistory() {
    }

    public TrafficHistory(Parcel parcel) {
        parcel.readList(this.recentSamples, getClass().getClassLoader());
        parcel.readList(this.minuteSamples, getClass().getClassLoader());
        parcel.readList(this.hourlySamples, getClass().getClassLoader());
        this.lastMinuteSample = (TrafficSample) parcel.readParcelable(getClass().getClassLoader());
        this.lastHourSample = (TrafficSample) parcel.readParcelable(getClass().getClassLoader());
    }

    // Promotes a sample to the minute (or hour) list when a new period starts
    // and drops samples that are five or more periods old from the finer list.
    public final void addToWindow(TrafficSample trafficSample, boolean minute) {
        long period;
        LinkedList finer;
        TrafficSample lastSample;
        HashSet expired = new HashSet();
        LinkedList target = this.minuteSamples;
        if (minute) {
            lastSample = this.lastMinuteSample;
            finer = this.recentSamples;
            period = 60000;
        } else {
            lastSample = this.lastHourSample;
            finer = this.minuteSamples;
            target = this.hourlySamples;
            period = 3600000;
        }
        long time = trafficSample.timestamp;
        // Timestamps are bucketed by integer division. With lastSample at 119999 ms (minute 1), a
        // sample at 120000 ms falls in minute 2, so it is promoted.
        if (time / period > lastSample.timestamp / period) {
            target.add(trafficSample);
            if (minute) {
                this.lastMinuteSample = trafficSample;
                // The hour boundary is checked only when a minute boundary is crossed, so every
                // hourly sample is also a minute sample.
                addToWindow(trafficSample, false);
            } else {
                this.lastHourSample = trafficSample;
            }
            Iterator it = finer.iterator();
            while (it.hasNext()) {
                TrafficSample sample = (TrafficSample) it.next();
                // At time 600000 with a 60000 period, a sample at 300000 gives 5 and is expired,
                // while one at 300001 gives 4 and is kept. Pruning runs only when a new period
                // starts.
                if ((time - sample.timestamp) / period >= 5) {
                    expired.add(sample);
                }
            }
            // Removal happens after the loop, because changing the list while iterating it would
            // throw ConcurrentModificationException.
            finer.removeAll(expired);
        }
    }

    public final int describeContents() {
        return 0;
    }

    public final TrafficDelta addSample(long bytesIn, long bytesOut) {
        TrafficSample trafficSample = new TrafficSample(bytesIn, bytesOut, System.currentTimeMillis());
        // Runs before the new sample is appended, so the delta is measured from the previous last
        // sample.
        TrafficDelta computeRange = computeRange(trafficSample);
        synchronized (this) {
            this.recentSamples.add(trafficSample);
            if (this.lastMinuteSample == null) {
                // Zero-time placeholders make the first real sample cross both the minute and the
                // hour boundary, so it lands in all three lists.
                this.lastMinuteSample = new TrafficSample(0L, 0L, 0L);
                this.lastHourSample = new TrafficSample(0L, 0L, 0L);
            }
            addToWindow(trafficSample, true);
        }
        return computeRange;
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate without holding it.
     */
    public final synchronized LinkedList getHourlySamples() {
        return new LinkedList(this.hourlySamples);
    }

    public final synchronized LinkedList getRecentSamples() {
        return new LinkedList(this.recentSamples);
    }

    public final TrafficDelta computeRange(TrafficSample trafficSample) {
        LinkedList linkedList = this.recentSamples;
        // On an empty list the reference is a zero-byte sample stamped now.
        TrafficSample last = linkedList.size() == 0 ? new TrafficSample(0L, 0L, System.currentTimeMillis()) : (TrafficSample) linkedList.getLast();
        // With a null argument the delta runs between the last two samples. With fewer than two
        // samples, the last sample is compared with itself.
        if (trafficSample == null) {
            if (linkedList.size() < 2) {
                trafficSample = last;
            } else {
                Iterator it = linkedList.descendingIterator();
                it.next();
                trafficSample = (TrafficSample) it.next();
            }
        }
        return new TrafficDelta(last, trafficSample);
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeList(this.recentSamples);
        parcel.writeList(this.minuteSamples);
        parcel.writeList(this.hourlySamples);
        parcel.writeParcelable(this.lastMinuteSample, 0);
        parcel.writeParcelable(this.lastHourSample, 0);
    }
}
