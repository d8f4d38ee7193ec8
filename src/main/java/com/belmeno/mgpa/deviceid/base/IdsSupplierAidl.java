/*
 * Hand-written Binder client for the OAID supplier service that MsaDeviceIdGetter binds.
 * asInterface prefers an in-process implementation registered under the descriptor. Otherwise it
 * returns a proxy that marshals each call into Parcels and reads back a single string.
 */
package com.belmeno.mgpa.deviceid.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface IdsSupplierAidl extends IInterface {

    String getOaid() ;

    abstract class IdsSupplierStub extends Binder implements IdsSupplierAidl {

        public static IdsSupplierAidl asInterface(IBinder binder)
        {
            // A null binder yields null, and MsaDeviceIdGetter's call on it throws and is reported
            // as OAID_GET_EXCEPTION.
            if ((binder == null)) {
                return null;
            }
            IInterface localIInterface = binder.queryLocalInterface("com.android.creator.IdsSupplier");
            if ((localIInterface != null) && ((localIInterface instanceof IdsSupplierAidl))) {
                return (IdsSupplierAidl)localIInterface;
            }
            return new IdsSupplierProxy(binder);
        }

        public static final class IdsSupplierProxy implements IdsSupplierAidl {
            private IBinder remote;

            public IdsSupplierProxy(IBinder with) {
                remote = with;
            }

            /**
             * Writes the token, then methodName only when it is non-null, so getOaid's call sends
             * the token alone. A remote exception or any other Throwable is printed and returns
             * null, and both Parcels are recycled in every case.
             */
            private String transactString(int action, String methodName) {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                String readString = null;
                try {
                    obtain.writeInterfaceToken("com.android.creator.IdsSupplier");
                    if (methodName != null) {
                        obtain.writeString(methodName);
                    }
                    remote.transact(action, obtain, obtain2, 0);
                    obtain2.readException();
                    readString = obtain2.readString();
                } catch (Throwable th) {
                    th.printStackTrace();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return readString;
            }

            @Override
            public String getOaid() {
                // Code 3 with no argument must match the supplier's method numbering.
                return transactString(3, null);
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
