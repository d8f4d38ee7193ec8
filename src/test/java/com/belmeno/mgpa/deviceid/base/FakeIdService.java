package com.belmeno.mgpa.deviceid.base;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * A maker's id service as the device runs it: it checks the caller's interface token and answers
 * each transaction code the way the test says.
 */
class FakeIdService extends Binder {
    interface Answer {
        void write(Parcel data, Parcel reply) throws RemoteException;
    }

    private final String descriptor;
    private final Map<Integer, Answer> answers = new HashMap<>();

    FakeIdService(String descriptor) {
        this.descriptor = descriptor;
    }

    FakeIdService answer(int code, Answer answer) {
        answers.put(code, answer);
        return this;
    }

    FakeIdService answerString(int code, String value) {
        return answer(code, (data, reply) -> {
            reply.writeNoException();
            reply.writeString(value);
        });
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        Answer answer = answers.get(code);
        if (answer == null) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(descriptor);
        answer.write(data, reply);
        return true;
    }
}
