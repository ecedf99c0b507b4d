package com.welrovio.vpn_status;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;

import de.blinkt.openvpn.core.OpenVPNService;

import java.nio.charset.StandardCharsets;

import unnamed.OpenVPNServiceBridge;
import unnamed.StatusListener2;

/** Binder interface of the OpenVPN service; Stub holds the calls. */
public interface IOpenVPNServiceInternal extends IInterface {
    boolean isVpnReady(boolean z);

    public static class Default implements IOpenVPNServiceInternal {
        @Override
        public final IBinder asBinder() {
            return null;
        }

        @Override
        public final boolean isVpnReady(boolean z3) {
            return false;
        }
    }

    public static abstract class Stub extends Binder implements IOpenVPNServiceInternal {
        public static final int DEFAULT_FLAG = 0;

        public Stub() {
            attachInterface(this, "com.welrovio.vpn_status.IOpenVPNServiceInternal");
        }

        @Override // android.os.Binder
        public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface("com.welrovio.vpn_status.IOpenVPNServiceInternal");
            }
            if (i == 1598968902) {
                parcel2.writeString("com.welrovio.vpn_status.IOpenVPNServiceInternal");
                return true;
            } else if (i == 1) {
                int readInt = parcel.readInt();
                OpenVPNServiceBridge openVPNServiceBridge = (OpenVPNServiceBridge) this;
                boolean protect = openVPNServiceBridge.service.protect(readInt);
                parcel2.writeNoException();
                parcel2.writeInt(protect ? 1 : 0);
                return true;
            } else if (i == 2) {
                boolean z3 = parcel.readInt() != 0;
                StatusListener2 statusListener = (StatusListener2) ((OpenVPNServiceBridge) this).service.m;
                if (statusListener != null) {
                    statusListener.setUserPaused(z3);
                }
                parcel2.writeNoException();
                return true;
            } else if (i == 3) {
                boolean z4 = parcel.readInt() != 0;
                OpenVPNServiceBridge openVPNServiceBridge2 = (OpenVPNServiceBridge) this;
                boolean z5 = openVPNServiceBridge2.isVpnReady(z4);
                parcel2.writeNoException();
                parcel2.writeInt(z5 ? 1 : 0);
                return true;
            } else if (i == 4) {
                String readString = parcel.readString();
                OpenVPNService openVPNService = ((OpenVPNServiceBridge) this).service;
                if (openVPNService.q != null) {
                    String encodeToString = Base64.encodeToString(readString.getBytes(StandardCharsets.UTF_8), 0);
                    openVPNService.q.d(encodeToString);
                }
                parcel2.writeNoException();
                return true;
            } else {
                return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        @Override // android.os.IInterface
        public final IBinder asBinder() {
            return this;
        }
    }
}
