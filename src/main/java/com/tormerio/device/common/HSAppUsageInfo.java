/*
 * Extends HSAppRunningInfo with usage, traffic and resource statistics plus category, level,
 * timestamp and state values. Its parcel form appends these after the parent's, so it fits
 * wherever an HSAppInfo or HSAppRunningInfo is parcelled.
 */
package com.tormerio.device.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

public class HSAppUsageInfo extends HSAppRunningInfo implements Parcelable {
    private long usageDuration = 0;
    private long lastUsedTime = 0;
    private long firstUsedTime = 0;

    private long mobileBytes = 0;
    private long wifiBytes = 0;
    private long backgroundTime = 0;
    private long uploadBytes = 0;

    private float usageRate = 0;
    private float usageScore = 0;
    private int usageCount = 0;
    private boolean recent = false;

    private float cpuRate = 0;
    private float memoryRate = 0;
    private float batteryRate = 0;
    private float networkRate = 0;

    private int category = -1;
    private int level = -1;
    private long timestamp = -1;

    private int state = 0;

    public HSAppUsageInfo() {
    }

    @Keep
    public HSAppUsageInfo(String packageName) {
        super(packageName);
    }

    /**
     * The read order differs from the field declarations, with backgroundTime and uploadBytes
     * before the byte counters; it must stay identical to writeToParcel, or every later value is
     * read from the wrong slot.
     */
    public HSAppUsageInfo(Parcel in) {
        super(in);
        usageDuration = in.readLong();
        lastUsedTime = in.readLong();
        firstUsedTime = in.readLong();

        backgroundTime = in.readLong();
        uploadBytes = in.readLong();
        mobileBytes = in.readLong();
        wifiBytes = in.readLong();

        usageRate = in.readFloat();
        usageScore = in.readFloat();
        cpuRate = in.readFloat();
        memoryRate = in.readFloat();
        batteryRate = in.readFloat();
        networkRate = in.readFloat();

        usageCount = in.readInt();
        // recent travels as an int and is true only when 1 was written.
        recent = in.readInt() == 1;

        category = in.readInt();
        level = in.readInt();
    }

    public static final Parcelable.Creator<HSAppUsageInfo> CREATOR = new Parcelable.Creator<HSAppUsageInfo>() {
        @Override
        public HSAppUsageInfo createFromParcel(Parcel source) {
            return new HSAppUsageInfo(source);
        }

        @Override
        public HSAppUsageInfo[] newArray(int size) {
            return new HSAppUsageInfo[size];
        }
    };

    /**
     * super writes all HSAppInfo and HSAppRunningInfo fields first, matching the super(in) call
     * that starts the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(usageDuration);
        dest.writeLong(lastUsedTime);
        dest.writeLong(firstUsedTime);

        dest.writeLong(backgroundTime);
        dest.writeLong(uploadBytes);
        // mobileBytes and wifiBytes follow uploadBytes here, in the same place the constructor
        // reads them.
        dest.writeLong(mobileBytes);
        dest.writeLong(wifiBytes);

        dest.writeFloat(usageRate);
        dest.writeFloat(usageScore);
        dest.writeFloat(cpuRate);
        dest.writeFloat(memoryRate);
        dest.writeFloat(batteryRate);
        dest.writeFloat(networkRate);

        dest.writeInt(usageCount);
        dest.writeInt(recent ? 1 : 0);

        dest.writeInt(category);
        dest.writeInt(level);
    }
}
