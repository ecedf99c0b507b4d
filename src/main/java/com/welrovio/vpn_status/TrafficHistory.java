package com.welrovio.vpn_status;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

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
    public final void addToWindow(TrafficSample trafficSample, boolean z3) {
        long j4;
        LinkedList linkedList;
        TrafficSample lastSample;
        HashSet hashSet = new HashSet();
        new Vector();
        LinkedList target = this.minuteSamples;
        if (z3) {
            lastSample = this.lastMinuteSample;
            linkedList = this.recentSamples;
            j4 = 60000;
        } else {
            lastSample = this.lastHourSample;
            linkedList = this.minuteSamples;
            target = this.hourlySamples;
            j4 = 3600000;
        }
        long j5 = trafficSample.timestamp;
        if (j5 / j4 > lastSample.timestamp / j4) {
            target.add(trafficSample);
            if (z3) {
                this.lastMinuteSample = trafficSample;
                addToWindow(trafficSample, false);
            } else {
                this.lastHourSample = trafficSample;
            }
            Iterator it = linkedList.iterator();
            while (it.hasNext()) {
                TrafficSample sample = (TrafficSample) it.next();
                if ((j5 - sample.timestamp) / j4 >= 5) {
                    hashSet.add(sample);
                }
            }
            linkedList.removeAll(hashSet);
        }
    }

    public final int describeContents() {
        return 0;
    }

    public final TrafficDelta addSample(long j4, long j5) {
        TrafficSample trafficSample = new TrafficSample(j4, j5, System.currentTimeMillis());
        TrafficDelta computeRange = computeRange(trafficSample);
        synchronized (this) {
            this.recentSamples.add(trafficSample);
            if (this.lastMinuteSample == null) {
                this.lastMinuteSample = new TrafficSample(0L, 0L, 0L);
                this.lastHourSample = new TrafficSample(0L, 0L, 0L);
            }
            addToWindow(trafficSample, true);
        }
        return computeRange;
    }

    public final synchronized LinkedList getHourlySamples() {
        return new LinkedList(this.hourlySamples);
    }

    public final synchronized LinkedList getRecentSamples() {
        return new LinkedList(this.recentSamples);
    }

    public final TrafficDelta computeRange(TrafficSample trafficSample) {
        LinkedList linkedList = this.recentSamples;
        TrafficSample trafficSample2 = linkedList.size() == 0 ? new TrafficSample(0L, 0L, System.currentTimeMillis()) : (TrafficSample) linkedList.getLast();
        if (trafficSample == null) {
            if (linkedList.size() < 2) {
                trafficSample = trafficSample2;
            } else {
                Iterator it = linkedList.descendingIterator();
                it.next();
                trafficSample = (TrafficSample) it.next();
            }
        }
        return new TrafficDelta(trafficSample2, trafficSample);
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(this.recentSamples);
        parcel.writeList(this.minuteSamples);
        parcel.writeList(this.hourlySamples);
        parcel.writeParcelable(this.lastMinuteSample, 0);
        parcel.writeParcelable(this.lastHourSample, 0);
    }
}
