package com.welrovio.vpn_status;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import unnamed.ConnectionState;
import com.welrovio.vpn_status.IStatusCallbacks;
import unnamed.StatusCallbackHandler;

public abstract class IStatusCallbacks$Stub extends Binder implements IStatusCallbacks {
    public IStatusCallbacks$Stub() {
        attachInterface(this, "com.welrovio.vpn_status.IStatusCallbacks");
    }

    @Override // android.os.Binder
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        if (i >= 1 && i <= 16777215) {
            parcel.enforceInterface("com.welrovio.vpn_status.IStatusCallbacks");
        }
        if (i == 1598968902) {
            parcel2.writeString("com.welrovio.vpn_status.IStatusCallbacks");
            return true;
        } else if (i == 1) {
            StatusUpdate statusUpdate = parcel.readInt() != 0 ? (StatusUpdate) StatusUpdate.CREATOR.createFromParcel(parcel) : null;
            VpnStatus.updateStatus(statusUpdate);
            return true;
        } else if (i == 2) {
            String readString = parcel.readString();
            String readString2 = parcel.readString();
            int readInt = parcel.readInt();
            ConnectionState connectionState = parcel.readInt() != 0 ? (ConnectionState) ConnectionState.CREATOR.createFromParcel(parcel) : null;
            Intent intent = parcel.readInt() != 0 ? (Intent) Intent.CREATOR.createFromParcel(parcel) : null;
            ((StatusCallbackHandler) this).onStateChanged(readString, readString2, readInt, connectionState, intent);
            return true;
        } else if (i == 3) {
            long readLong = parcel.readLong();
            long readLong2 = parcel.readLong();
            VpnStatus.updateByteCount(readLong, readLong2);
            return true;
        } else if (i != 4) {
            return super.onTransact(i, parcel, parcel2, i2);
        } else {
            String readString = parcel.readString();
            VpnStatus.logInfo(readString);
            return true;
        }
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }
}
