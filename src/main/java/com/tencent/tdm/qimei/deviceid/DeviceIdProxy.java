/*
 * Client-side Binder proxy that fetches device ids from the remote service by raw transactions.
 * Each getter writes the interface token and the package name into a pooled Parcel and sends a
 * blocking transact with its own code. It then reads back an exception marker and a string. A
 * RemoteException is printed and gives null, and both parcels are recycled whatever happens.
 */
package com.tencent.tdm.qimei.deviceid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

// Binder proxy for the Coolpad device id service.
public final class DeviceIdProxy implements IDeviceIdManager {

    public final IBinder remote;//表示远程的Binder对象，用于进行进程间通信

    public DeviceIdProxy(IBinder iBinder) {
        super();
        remote = iBinder;
    }

    @Override
    public IBinder asBinder() {//实现了父接口中的asBinder方法，这里返回null
        // Returns null, not remote.
        return null;
    }

    public String getOaid(String packageName) {//用于获取指定包名的应用的oaid
        String result = null;
        // 创建两个Parcel对象，用于存储数据和回复
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // 向data中写入接口描述符和packageName。
            data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");//接口描述符，表明了这个Binder对象提供的服务
            data.writeString(packageName);//将packageName写入到data中，这是要请求的参数。
            // 通过remote.transact方法来发送请求和接收回复，其中4是请求的代码，表示oaid的请求类型
            remote.transact(4, data, reply, 0);
            // Rethrows a service-side exception as its Java type; runtime exceptions are not
            // caught here and reach the catch in DeviceIdProvider.notifyOaid.
            reply.readException();
            result = reply.readString();//从reply中读取异常信息和返回值，并赋值给result
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        } finally {
            // Both parcels go back to the pool in finally, whether or not the transaction
            // succeeded.
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    public String getVaid(String packageName) {
        String result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
            data.writeString(packageName);
            // Same layout as getOaid, but with transaction code 2 for the VAID.
            remote.transact(2, data, reply, 0);
            reply.readException();
            result = reply.readString();
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }
}
