package com.welrovio.vpn_status;

import android.content.Intent;
import android.os.IBinder;

import unnamed.ConnectionState;
import com.welrovio.vpn_status.IStatusCallbacks;

public class IStatusCallbacks$Default implements IStatusCallbacks {
    @Override
    public final IBinder asBinder() {
        return null;
    }

    @Override
    public final void onByteCount(long j4, long j5) {
    }

    @Override
    public final void onLogMessage(String str) {
    }

    @Override
    public final void onStateChanged(String str, String str2, int i, ConnectionState connectionState, Intent intent) {
    }

    @Override
    public final void onStatusUpdate(StatusUpdate statusUpdate) {
    }
}
