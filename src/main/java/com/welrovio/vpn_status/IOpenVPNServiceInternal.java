/*
 * Binder protocol between clients and the OpenVPN service. Stub decodes four call codes. Code 1
 * protects a socket fd, code 2 sets the user-paused flag on the service's DeviceStateReceiver,
 * code 3 asks isVpnReady, and code 4 passes a response text to the service in Base64. Codes 1, 2
 * and 4 reach the service through OpenVPNServiceBridge, so Stub can only be used through that
 * subclass. Default returns null and false and does nothing else.
 */
package com.welrovio.vpn_status;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;

import de.blinkt.openvpn.core.OpenVPNService;

import java.nio.charset.StandardCharsets;

import unnamed.DeviceStateReceiver;
import unnamed.OpenVPNServiceBridge;

/** Binder interface of the OpenVPN service; Stub holds the calls. */
public interface IOpenVPNServiceInternal extends IInterface {
    /**
     * Implemented by the Stub subclass; call 3 returns its answer to the caller as the int 1 or 0.
     */
    boolean isVpnReady(boolean z);

    public static class Default implements IOpenVPNServiceInternal {
        @Override
        public final IBinder asBinder() {
            return null;
        }

        @Override
        public final boolean isVpnReady(boolean z) {
            return false;
        }
    }

    public static abstract class Stub extends Binder implements IOpenVPNServiceInternal {
        public static final int DEFAULT_FLAG = 0;

        public Stub() {
            attachInterface(this, "com.welrovio.vpn_status.IOpenVPNServiceInternal");
        }

        @Override // android.os.Binder
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.welrovio.vpn_status.IOpenVPNServiceInternal");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.welrovio.vpn_status.IOpenVPNServiceInternal");
                return true;
            } else if (code == 1) {
                // The fd arrives as a plain int and is passed unchanged to the service's protect;
                // the result goes back as 1 or 0.
                int fd = data.readInt();
                boolean protect = ((OpenVPNServiceBridge) this).service.protect(fd);
                reply.writeNoException();
                reply.writeInt(protect ? 1 : 0);
                return true;
            } else if (code == 2) {
                // Any nonzero int means paused.
                boolean paused = data.readInt() != 0;
                // When the receiver is null the flag is dropped, but the call still replies
                // normally.
                DeviceStateReceiver statusListener = (DeviceStateReceiver) ((OpenVPNServiceBridge) this).service.m;
                if (statusListener != null) {
                    statusListener.setUserPaused(paused);
                }
                reply.writeNoException();
                return true;
            } else if (code == 3) {
                boolean z4 = data.readInt() != 0;
                // Answered by this binder's own isVpnReady, not by the bridged service.
                boolean ready = isVpnReady(z4);
                reply.writeNoException();
                reply.writeInt(ready ? 1 : 0);
                return true;
            } else if (code == 4) {
                String response = data.readString();
                OpenVPNService openVPNService = ((OpenVPNServiceBridge) this).service;
                // When q is null the response is dropped and the call still returns normally.
                if (openVPNService.q != null) {
                    // Base64.DEFAULT wraps lines at 76 characters and ends with a newline; for
                    // example, the text "abc" becomes "YWJj" followed by a newline.
                    String encodeToString = Base64.encodeToString(response.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                    openVPNService.q.d(encodeToString);
                }
                reply.writeNoException();
                return true;
            } else {
                // Unknown codes fall through to Binder, which handles the standard system
                // transactions.
                return super.onTransact(code, data, reply, flags);
            }
        }

        @Override // android.os.IInterface
        public final IBinder asBinder() {
            return this;
        }
    }
}
