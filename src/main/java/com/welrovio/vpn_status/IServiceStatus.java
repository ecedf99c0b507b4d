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
import unnamed.ServiceStatusImpl;
import unnamed.StatusCallbacksProxy;

/** Binder interface of the status service; Stub holds the calls. */
public interface IServiceStatus extends IInterface {
    String getStatusMessage();

    TrafficHistory getTrafficHistory();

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
        public final ParcelFileDescriptor register(IStatusCallbacks iStatusCallbacks) {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IServiceStatus {
        public static final int NO_FLAGS = 0;

        public Stub() {
            attachInterface(this, "com.welrovio.vpn_status.IServiceStatus");
        }

        @Override // android.os.Binder
        public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            IStatusCallbacks proxy;
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface("com.welrovio.vpn_status.IServiceStatus");
            }
            if (i == 1598968902) {
                parcel2.writeString("com.welrovio.vpn_status.IServiceStatus");
                return true;
            } else if (i == 1) {
                IBinder readStrongBinder = parcel.readStrongBinder();
                if (readStrongBinder == null) {
                    proxy = null;
                } else {
                    IInterface queryLocalInterface2 = readStrongBinder.queryLocalInterface("com.welrovio.vpn_status.IStatusCallbacks");
                    proxy = (queryLocalInterface2 == null || !(queryLocalInterface2 instanceof IStatusCallbacks)) ? new StatusCallbacksProxy(readStrongBinder) : (IStatusCallbacks) queryLocalInterface2;
                }
                ParcelFileDescriptor register = ((ServiceStatusImpl) this).register(proxy);
                parcel2.writeNoException();
                if (register != null) {
                    parcel2.writeInt(1);
                    register.writeToParcel(parcel2, 1);
                } else {
                    parcel2.writeInt(0);
                }
                return true;
            } else if (i == 2) {
                IBinder readStrongBinder2 = parcel.readStrongBinder();
                IStatusCallbacks statusCallbacks = null;
                if (readStrongBinder2 != null) {
                    IInterface queryLocalInterface = readStrongBinder2.queryLocalInterface("com.welrovio.vpn_status.IStatusCallbacks");
                    statusCallbacks = (queryLocalInterface == null || !(queryLocalInterface instanceof IStatusCallbacks)) ? new StatusCallbacksProxy(readStrongBinder2) : (IStatusCallbacks) queryLocalInterface;
                }
                OpenVPNStatusService.c.unregister(statusCallbacks);
                parcel2.writeNoException();
                return true;
            } else if (i == 3) {
                String statusMessage = VpnStatus.lastStatusMessage;
                parcel2.writeNoException();
                parcel2.writeString(statusMessage);
                return true;
            } else if (i == 4) {
                String readString = parcel.readString();
                int readInt = parcel.readInt();
                String readString2 = parcel.readString();
                ProfileEntry profileEntry = ProfileEntry.get(UUID.fromString(readString));
                if (readInt == 2) {
                    profileEntry.cachedKeyPassword = readString2;
                } else if (readInt == 3) {
                    profileEntry.cachedAuthPassword = readString2;
                }
                parcel2.writeNoException();
                return true;
            } else if (i != 5) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                Parcelable trafficHistory = VpnStatus.trafficHistory;
                parcel2.writeNoException();
                if (trafficHistory != null) {
                    parcel2.writeInt(1);
                    trafficHistory.writeToParcel(parcel2, 1);
                } else {
                    parcel2.writeInt(0);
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
