package com.welrovio.vpn_status;

import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.welrovio.vpn_status.IServiceStatus;
import com.welrovio.vpn_status.IStatusCallbacks;

public class IServiceStatus$Default implements IServiceStatus {
    @Override
    public final IBinder asBinder() {
        return null;
    }

    @Override
    public final String getStatusMessage() {
        return null;
    }

    @Override
    public final TrafficHistory getTrafficHistory() {
        return null;
    }

    @Override
    public final ParcelFileDescriptor register(IStatusCallbacks iStatusCallbacks) {
        return null;
    }
}
