/*
 * Binder protocol of OpenSSHService: Stub answers the interface-name query and call 1, which stops
 * the service; any other code goes to Binder.
 */
package com.welrovio.openssh.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder interface of the OpenSSH service; Stub holds the calls. */
public interface IOpenSSHServiceInternal extends IInterface {
    /**
     * Stub casts itself to OpenSSHServiceBinder, so it can only be used through that subclass.
     */
    public static abstract class Stub extends Binder implements IOpenSSHServiceInternal {
        public Stub() {
            attachInterface(this, "com.welrovio.openssh.aidl.IOpenSSHServiceInternal");
        }

        @Override // android.os.Binder
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Calls in the user range must start with the matching interface token, or
                // enforceInterface throws SecurityException.
                data.enforceInterface("com.welrovio.openssh.aidl.IOpenSSHServiceInternal");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.welrovio.openssh.aidl.IOpenSSHServiceInternal");
                return true;
            } else if (code == 1) {
                ((OpenSSHServiceBinder) this).service.handleCommand();
                reply.writeNoException();
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }

        @Override // android.os.IInterface
        public final IBinder asBinder() {
            return this;
        }
    }
}
