/*
 * Hand-written Binder client for a device ID service reached over IPC, exposing one getOaid call.
 * asInterface returns the in-process implementation when the binder has one under the service
 * descriptor. Otherwise it wraps the binder in a proxy that marshals each call into Parcels.
 */
package com.belmeno.mgpa.deviceid.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface AsusDidAidl extends IInterface {
    String getOaid() ;

    abstract class AsusDidAidlStub extends Binder implements AsusDidAidl {

        public static AsusDidAidl asInterface(IBinder binder)
        {
            // A null binder gives null, so calling getOaid on the result throws, and
            // AsusDidGetter's catch reports that as OAID_GET_EXCEPTION.
            if ((binder == null)) {
                return null;
            }
            IInterface localIInterface = binder.queryLocalInterface("com.asus.msa.SupplementaryDID.IDidAidlInterface");
            if ((localIInterface != null) && ((localIInterface instanceof AsusDidAidl))) {
                return (AsusDidAidl)localIInterface;
            }
            return new AsusDidAidlProxy(binder);
        }

        public static class AsusDidAidlProxy implements AsusDidAidl {
            private IBinder remote;

            public AsusDidAidlProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends only the interface token, then reads any remote exception followed by one
             * string. Any Throwable is printed and yields null, and both Parcels are recycled in
             * every case.
             */
            private String transactString(int action) {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                String readString = null;
                try {
                    obtain.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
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
                // Transaction code 3 must match the remote service's method numbering.
                return transactString(3);
            }
        }
    }
}
