/*
 * Callback protocol from the status service to a client. Stub decodes four codes and feeds them
 * into VpnStatus: 1 adds a log item, 3 updates the byte totals and 4 logs a text as info. Code 2
 * is handed to onStateChanged. No code writes anything to reply. Values that may be null arrive as
 * an int flag, 0 meaning null, followed by the object when the flag is nonzero.
 */
package com.welrovio.vpn_status;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import unnamed.ConnectionState;

/** One-way callbacks from the status service; Stub holds the codes. */
public interface IStatusCallbacks extends IInterface {
    /**
     * Of these four, Stub calls only onStateChanged; codes 1, 3 and 4 go straight to VpnStatus.
     */
    void onByteCount(long inBytes, long outBytes);

    void onLogMessage(String message);

    void onStateChanged(String state, String message, int resId, ConnectionState level, Intent intent);

    void onStatusUpdate(StatusUpdate update);

    /**
     * Ignores every callback and returns no binder.
     */
    public static class Default implements IStatusCallbacks {
        @Override
        public final IBinder asBinder() {
            return null;
        }

        @Override
        public final void onByteCount(long inBytes, long outBytes) {
        }

        @Override
        public final void onLogMessage(String message) {
        }

        @Override
        public final void onStateChanged(String state, String message, int resId, ConnectionState level, Intent intent) {
        }

        @Override
        public final void onStatusUpdate(StatusUpdate update) {
        }
    }

    public static abstract class Stub extends Binder implements IStatusCallbacks {
        public Stub() {
            attachInterface(this, "com.welrovio.vpn_status.IStatusCallbacks");
        }

        @Override // android.os.Binder
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.welrovio.vpn_status.IStatusCallbacks");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.welrovio.vpn_status.IStatusCallbacks");
                return true;
            } else if (code == 1) {
                // A null update reaches VpnStatus.updateStatus, which ignores it.
                StatusUpdate statusUpdate = data.readInt() != 0 ? StatusUpdate.CREATOR.createFromParcel(data) : null;
                VpnStatus.updateStatus(statusUpdate);
                return true;
            } else if (code == 2) {
                String state = data.readString();
                String message = data.readString();
                int resId = data.readInt();
                // Fields must be read in the order they were written: state, message and resId,
                // then level and intent each behind a flag; reading out of order misaligns every
                // field after it.
                ConnectionState connectionState = data.readInt() != 0 ? ConnectionState.CREATOR.createFromParcel(data) : null;
                Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                // Handled by the subclass, not by VpnStatus.updateState.
                onStateChanged(state, message, resId, connectionState, intent);
                return true;
            } else if (code == 3) {
                long inBytes = data.readLong();
                long outBytes = data.readLong();
                // These are running totals; VpnStatus.updateByteCount derives the change from
                // trafficHistory.
                VpnStatus.updateByteCount(inBytes, outBytes);
                return true;
            } else if (code != 4) {
                return super.onTransact(code, data, reply, flags);
            } else {
                String message = data.readString();
                // A null message is logged as an empty info item.
                VpnStatus.logInfo(message);
                return true;
            }
        }

        @Override // android.os.IInterface
        public final IBinder asBinder() {
            return this;
        }
    }
}
