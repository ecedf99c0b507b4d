package com.welrovio.vpn_status;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import unnamed.ConnectionState;
import unnamed.StatusCallbackHandler;

/** One-way callbacks from the status service; Stub holds the codes. */
public interface IStatusCallbacks extends IInterface {
    void onByteCount(long inBytes, long outBytes);

    void onLogMessage(String message);

    void onStateChanged(String state, String message, int resId, ConnectionState level, Intent intent);

    void onStatusUpdate(StatusUpdate update);

    public static class Default implements IStatusCallbacks {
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

    public static abstract class Stub extends Binder implements IStatusCallbacks {
        public Stub() {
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
}
