/*
 * Decides whether an app, seen through the FilterableApp interface, passes a filter made of flag
 * bits, package sets, regex lists and AppRule objects. matches applies these in a fixed order
 * where the first decisive test wins: ignored packages, match-all, include tests, reject-rest,
 * exclude tests, then accept by default. The filter crosses process boundaries as a Parcelable,
 * and the Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.tormerio.device.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltevia.app.BaseApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class HSAppFilter implements Parcelable {

    /**
     * Packages that are rejected unless flag 0x40000000 is set.
     */
    public static final List<String> defaultIgnoredPackages = new ArrayList<>(Arrays.asList(
            BaseApplication.getContext().getPackageName(),
            "android", // Android Core
            "system", "com.android.smspush",
            "com.android.phone",
            "com.google.android.gms", "com.google.android.gsf"
    ));

    /**
     * Sets collapse duplicate package names; they are turned into lists when parcelled and back
     * into sets when read.
     */
    private final Set<String> includedPackages = new HashSet<>();
    private final Set<String> excludedPackages = new HashSet<>();
    private final List<String> includePatterns = new ArrayList<>();
    private final List<String> excludePatterns = new ArrayList<>();
    private final List<AppRule> includeRules = new ArrayList<>();
    private final List<AppRule> excludeRules = new ArrayList<>();

    /**
     * Bit field read only by matches; 0x40000000 lifts the default ignore list, 0x10000000 accepts
     * everything not ignored, and 0x20000000 rejects anything no include test has taken.
     */
    private int flags = 0;

    public HSAppFilter() {
    }

    public static final Parcelable.Creator<HSAppFilter> CREATOR = new Parcelable.Creator<HSAppFilter>() {
        @Override
        public HSAppFilter createFromParcel(Parcel source) {
            return new HSAppFilter(source);
        }

        @Override
        public HSAppFilter[] newArray(int size) {
            return new HSAppFilter[size];
        }
    };

    public HSAppFilter(Parcel in) {
        ArrayList<String> incList = new ArrayList<>();
        in.readStringList(incList);
        includedPackages.addAll(incList);

        ArrayList<String> excList = new ArrayList<>();
        in.readStringList(excList);
        excludedPackages.addAll(excList);

        // The lists are final, so the parcel fills them in place rather than replacing them.
        in.readStringList(includePatterns);
        in.readStringList(excludePatterns);

        // Rules are read back with AppRule's class loader, in the same order writeList wrote them.
        in.readList(includeRules, AppRule.class.getClassLoader());
        in.readList(excludeRules, AppRule.class.getClassLoader());

        flags = in.readInt();
    }

    /**
     * Example: flags 0x400|0x2 accepts a launchable user app at the include step, rejects a
     * non-launchable user app at bit 2, and accepts a non-launchable system app by the final
     * default. A null app never matches.
     */
    public boolean matches(FilterableApp app) {
        if (app == null) {
            return false;
        }

        // The ignore list is checked first, so no include bit, set or rule can let those packages
        // through unless 0x40000000 is set.
        if ((flags & 0x40000000) == 0 && defaultIgnoredPackages.contains(app.getPackageName())) {
            return false;
        }

        if ((flags & 0x10000000) != 0) {
            return true;
        }

        // Each attribute has an include bit (1, 4, 0x10, ...) and an exclude bit just above it (2, 8, 0x20, ...).
        if ((flags & 1) != 0 && !app.isSystem()) {
            return true;
        }

        if ((flags & 4) != 0 && app.isForeground()) {
            return true;
        }

        if ((flags & 0x10) != 0 && app.isHidden()) {
            return true;
        }

        if ((flags & 0x40) != 0 && app.isPersistent()) {
            return true;
        }

        if ((flags & 0x100) != 0 && app.isUpdated()) {
            return true;
        }

        if ((flags & 0x400) != 0 && app.isLaunchable()) {
            return true;
        }

        if ((flags & 0x1000) != 0 && app.isRemovable()) {
            return true;
        }

        // explicitly included packages, patterns and rules
        if (!includedPackages.isEmpty() && includedPackages.contains(app.getPackageName())) {
            return true;
        }

        // Patterns are compiled on every call and must match the whole package name; a malformed
        // pattern throws PatternSyntaxException from here.
        for (String rule : includePatterns) {
            if (Pattern.compile(rule).matcher(app.getPackageName()).matches()) {
                return true;
            }
        }

        for (AppRule appRule : includeRules) {
            if (appRule.matches(app)) {
                return true;
            }
        }

        // Includes have already had their chance, so this bit turns the filter into an allow-list.
        if ((flags & 0x20000000) != 0) {
            return false;
        }

        if ((flags & 2) != 0 && !app.isSystem()) {
            return false;
        }

        if ((flags & 8) != 0 && app.isForeground()) {
            return false;
        }

        if ((flags & 0x20) != 0 && app.isHidden()) {
            return false;
        }

        if ((flags & 0x80) != 0 && app.isPersistent()) {
            return false;
        }

        if ((flags & 0x200) != 0 && app.isUpdated()) {
            return false;
        }

        if ((flags & 0x800) != 0 && app.isLaunchable()) {
            return false;
        }

        if ((flags & 0x2000) != 0 && app.isRemovable()) {
            return false;
        }

        // explicitly excluded packages, patterns and rules
        if (!excludedPackages.isEmpty() && excludedPackages.contains(app.getPackageName())) {
            return false;
        }

        for (String rule : excludePatterns) {
            if (Pattern.compile(rule).matcher(app.getPackageName()).matches()) {
                return false;
            }
        }

        for (AppRule appRule : excludeRules) {
            if (appRule.matches(app)) {
                return false;
            }
        }

        // Anything not excluded is accepted, so an empty filter with no flags accepts every app
        // outside the ignore list.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // HashSet order is not kept, which does not matter since the sets are only queried with
        // contains.
        dest.writeStringList(new ArrayList<>(includedPackages));
        dest.writeStringList(new ArrayList<>(excludedPackages));
        dest.writeStringList(includePatterns);
        dest.writeStringList(excludePatterns);
        dest.writeList(includeRules);
        dest.writeList(excludeRules);
        dest.writeInt(this.flags);
    }

    public interface AppRule extends Serializable {

        boolean matches(FilterableApp app);
    }

    public interface FilterableApp {
        String getPackageName();

        boolean isSystem();
        boolean isForeground();
        boolean isHidden();
        boolean isPersistent();
        boolean isUpdated();
        boolean isLaunchable();
        boolean isRemovable();
    }
}
