/*
 * Binder protocol of the status service. Stub reads callback binders, profile UUIDs and passwords
 * from the parcel and maps five call codes onto shared state. The codes register and unregister a
 * status callback, read VpnStatus.lastStatusMessage, cache a password on a ProfileEntry, and read
 * VpnStatus.trafficHistory. A callback binder from this process is used directly, and one from
 * another process is wrapped in StatusCallbacksProxy. A result that may be null is written as an
 * int flag of 1 or 0, followed by the object when the flag is 1.
 */
package com.welrovio.vpn_status;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import de.blinkt.openvpn.core.OpenVPNStatusService;

import java.util.UUID;

import com.welrovio.vpn_status.IStatusCallbacks;
import unnamed.ProfileEntry;
import unnamed.StatusCallbacksProxy;

/** Binder interface of the status service; Stub holds the calls. */
public interface IServiceStatus extends IInterface {
    /**
     * Stub's call 3 does not use this; it reads VpnStatus.lastStatusMessage directly.
     */
    String getStatusMessage();

    /**
     * Stub's call 5 does not use this; it reads VpnStatus.trafficHistory directly.
     */
    TrafficHistory getTrafficHistory();

    /**
     * The only one of these three that Stub dispatches to; the descriptor it returns is sent back
     * to the caller.
     */
    ParcelFileDescriptor register(IStatusCallbacks callbacks);

    public static class Default implements IServiceStatus {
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
        public final ParcelFileDescriptor register(IStatusCallbacks callbacks) {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IServiceStatus {
        public static final int NO_FLAGS = 0;

        public Stub() {
            attachInterface(this, "com.welrovio.vpn_status.IServiceStatus");
        }

        @Override // android.os.Binder
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            IStatusCallbacks proxy;
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.welrovio.vpn_status.IServiceStatus");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.welrovio.vpn_status.IServiceStatus");
                return true;
            } else if (code == 1) {
                // A null binder reaches register as a null callback.
                IBinder binder = data.readStrongBinder();
                if (binder == null) {
                    proxy = null;
                } else {
                    IInterface local = binder.queryLocalInterface("com.welrovio.vpn_status.IStatusCallbacks");
                    // queryLocalInterface returns non-null only for a Binder in this process, so
                    // local callbacks are called directly and remote ones go through
                    // StatusCallbacksProxy.
                    proxy = (local == null || !(local instanceof IStatusCallbacks)) ? new StatusCallbacksProxy(binder) : (IStatusCallbacks) local;
                }
                ParcelFileDescriptor register = register(proxy);
                reply.writeNoException();
                // The flag lets the caller tell a descriptor from null; with
                // PARCELABLE_WRITE_RETURN_VALUE, ParcelFileDescriptor closes its own copy once
                // written.
                if (register != null) {
                    reply.writeInt(1);
                    register.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } else if (code == 2) {
                IBinder binder = data.readStrongBinder();
                IStatusCallbacks statusCallbacks = null;
                if (binder != null) {
                    IInterface local = binder.queryLocalInterface("com.welrovio.vpn_status.IStatusCallbacks");
                    statusCallbacks = (local == null || !(local instanceof IStatusCallbacks)) ? new StatusCallbacksProxy(binder) : (IStatusCallbacks) local;
                }
                // Unregistering goes straight to OpenVPNStatusService.c instead of through a
                // method of this interface, and the callback is rebuilt the same way as in call 1.
                OpenVPNStatusService.c.unregister(statusCallbacks);
                reply.writeNoException();
                return true;
            } else if (code == 3) {
                // The text most recently stored by VpnStatus.updateState; it is empty before any
                // state arrives.
                String statusMessage = VpnStatus.lastStatusMessage;
                reply.writeNoException();
                reply.writeString(statusMessage);
                return true;
            } else if (code == 4) {
                String uuid = data.readString();
                int type = data.readInt();
                String password = data.readString();
                // A malformed uuid makes UUID.fromString throw IllegalArgumentException out of
                // onTransact.
                ProfileEntry profileEntry = ProfileEntry.get(UUID.fromString(uuid));
                // Type 2 caches the key password and type 3 the auth password; any other type is
                // read and ignored, and the call still succeeds.
                if (type == 2) {
                    profileEntry.cachedKeyPassword = password;
                } else if (type == 3) {
                    profileEntry.cachedAuthPassword = password;
                }
                reply.writeNoException();
                return true;
            } else if (code != 5) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // VpnStatus creates trafficHistory together with the object, so this branch writes
                // the flag 1 and the history.
                Parcelable trafficHistory = VpnStatus.trafficHistory;
                reply.writeNoException();
                if (trafficHistory != null) {
                    reply.writeInt(1);
                    trafficHistory.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
        }

        @Override // android.os.IInterface
        public final IBinder asBinder() {
            return this;
        }
    }

    public static class _Parcel {
    }
}
