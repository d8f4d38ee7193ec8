package com.mediatek.networkpolicymanager.sdk.booster;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Booster settings of one policy group, as sent to the network policy service by
 * INetworkPolicyService.configBoosterInfo.
 */
public class BoosterInfo implements Parcelable {
    public int group;

    public BoosterInfo() {
    }

    protected BoosterInfo(Parcel in) {
        group = in.readInt();
    }

    public static final Creator<BoosterInfo> CREATOR = new Creator<BoosterInfo>() {
        @Override
        public BoosterInfo createFromParcel(Parcel in) {
            return new BoosterInfo(in);
        }

        @Override
        public BoosterInfo[] newArray(int size) {
            return new BoosterInfo[size];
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
