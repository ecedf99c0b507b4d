package com.welrovio.vpn_status;

import android.os.IBinder;

import com.welrovio.vpn_status.IOpenVPNServiceInternal;

public class IOpenVPNServiceInternal$Default implements IOpenVPNServiceInternal {
    @Override
    public final IBinder asBinder() {
        return null;
    }

    @Override
    public final boolean isVpnReady(boolean z3) {
        return false;
    }
}
