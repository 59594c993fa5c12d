/*
 * Holds the description of one app: package, label, install time, priority, class name, state
 * flags and a sort order. It implements FilterableApp so HSAppFilter can test it directly, and it
 * is Parcelable so AppInfoProvider can return it across processes. Subclasses add fields by
 * calling this class's Parcel constructor and writeToParcel first and handling their own fields
 * after it. Equality and hash code depend on the package name alone.
 */
package com.tormerio.device.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

public class HSAppInfo implements Parcelable, HSAppFilter.FilterableApp {
    /**
     * String fields start empty rather than null, though the Parcel constructor sets null where
     * null was written.
     */
    protected String packageName = "";
    protected String label = "";
    protected long installTime = 0;
    protected int priority = 0;
    protected String className = "";
    protected boolean system = false;
    protected boolean foreground = false;
    protected boolean hidden = false;
    protected boolean launchable = false;
    protected boolean persistent = false;
    protected boolean updated = false;
    protected boolean removable;
    protected int sortOrder = -1;

    public HSAppInfo() {
    }

    @Keep
    public HSAppInfo(String packageName) {
        // Only the text before the first colon is kept, so "a.b:c" becomes "a.b"; a null argument
        // throws NullPointerException.
        this.packageName = packageName.split(":")[0];
    }

    public void setClassName(String name) {
        this.className = name;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public boolean isForeground() {
        return foreground;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public boolean isLaunchable() {
        return launchable;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public boolean isSystem() {
        return system;
    }

    @Override
    public boolean isPersistent() {
        return persistent;
    }

    @Override
    public boolean isUpdated() {
        return updated;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public static final Parcelable.Creator<HSAppInfo> CREATOR = new Parcelable.Creator<HSAppInfo>() {
        @Override
        public HSAppInfo createFromParcel(Parcel source) {
            return new HSAppInfo(source);
        }

        @Override
        public HSAppInfo[] newArray(int size) {
            return new HSAppInfo[size];
        }
    };

    /**
     * Fields are read in exactly the order writeToParcel writes them; booleans travel as ints and
     * only 1 reads as true.
     */
    public HSAppInfo(Parcel in) {
        packageName = in.readString();
        label = in.readString();
        installTime = in.readLong();
        priority = in.readInt();
        className = in.readString();
        system = in.readInt() == 1;
        foreground = in.readInt() == 1;
        hidden = in.readInt() == 1;
        launchable = in.readInt() == 1;
        persistent = in.readInt() == 1;
        updated = in.readInt() == 1;
        removable = in.readInt() == 1;
        sortOrder = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Subclasses append their fields after this call, so inserting a field here shifts everything
     * they read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(label);
        dest.writeLong(installTime);
        dest.writeInt(priority);
        dest.writeString(className);
        dest.writeInt(system ? 1 : 0);
        dest.writeInt(foreground ? 1 : 0);
        dest.writeInt(hidden ? 1 : 0);
        dest.writeInt(launchable ? 1 : 0);
        dest.writeInt(persistent ? 1 : 0);
        dest.writeInt(updated ? 1 : 0);
        dest.writeInt(removable ? 1 : 0);
        dest.writeInt(sortOrder);
    }

    @Override
    public boolean isRemovable() {
        return removable;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: two infos with the same package name hash alike, whatever their
        // other fields or subclass.
        return packageName.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o == null) {
            return false;
        } else if (o instanceof HSAppInfo) {
            // Any HSAppInfo subclass compares equal to a base instance with the same package name;
            // TextUtils.equals also treats two nulls as equal.
            return TextUtils.equals(packageName, ((HSAppInfo) o).getPackageName());
        } else {
            return false;
        }
    }
}
