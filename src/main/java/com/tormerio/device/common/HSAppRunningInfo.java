/*
 * Extends HSAppInfo with process data: component names, a process id defaulting to -1, a pid array
 * and a sample array. Its parcel form is the base fields followed by processId, pids and samples,
 * in that order.
 */
package com.tormerio.device.common;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

public class HSAppRunningInfo extends HSAppInfo implements Parcelable {
    final public List<ComponentName> componentNames = new ArrayList<>();
    protected int processId = -1;
    protected int[] pids;
    protected double[] samples;

    public HSAppRunningInfo() {
    }

    @Keep
    public HSAppRunningInfo(String packageName) {
        super(packageName);
    }

    public HSAppRunningInfo(Parcel in) {
        super(in);
        processId = in.readInt();
        // A null array written by writeIntArray or writeDoubleArray comes back as null from
        // createIntArray or createDoubleArray.
        pids = in.createIntArray();
        samples = in.createDoubleArray();
    }

    /**
     * Its own CREATOR is needed so a parcelled instance is rebuilt as this class and not as
     * HSAppInfo.
     */
    public static final Parcelable.Creator<HSAppRunningInfo> CREATOR = new Parcelable.Creator<HSAppRunningInfo>() {
        @Override
        public HSAppRunningInfo createFromParcel(Parcel source) {
            return new HSAppRunningInfo(source);
        }

        @Override
        public HSAppRunningInfo[] newArray(int size) {
            return new HSAppRunningInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(processId);
        dest.writeIntArray(pids);
        dest.writeDoubleArray(samples);
    }
}
