package com.welrovio.openssh.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder interface of the OpenSSH service; Stub holds the calls. */
public interface IOpenSSHServiceInternal extends IInterface {
    public static abstract class Stub extends Binder implements IOpenSSHServiceInternal {
        public Stub() {
            attachInterface(this, "com.welrovio.openssh.aidl.IOpenSSHServiceInternal");
        }

        @Override // android.os.Binder
        public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface("com.welrovio.openssh.aidl.IOpenSSHServiceInternal");
            }
            if (i == 1598968902) {
                parcel2.writeString("com.welrovio.openssh.aidl.IOpenSSHServiceInternal");
                return true;
            } else if (i == 1) {
                ((OpenSSHServiceBinder) this).service.handleCommand();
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
