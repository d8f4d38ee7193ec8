package com.mediatek.networkpolicymanager.sdk.fastswitch;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fast-switch settings of one policy group, as sent to and reported by the network policy service.
 * FastSwitchHelper accepts groups 1 to 31.
 */
public class FastSwitchInfo implements Parcelable {
    public int group;

    public FastSwitchInfo() {
    }

    protected FastSwitchInfo(Parcel in) {
        group = in.readInt();
    }

    public static final Creator<FastSwitchInfo> CREATOR = new Creator<FastSwitchInfo>() {
        @Override
        public FastSwitchInfo createFromParcel(Parcel in) {
            return new FastSwitchInfo(in);
        }

        @Override
        public FastSwitchInfo[] newArray(int size) {
            return new FastSwitchInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(group);
    }
}
