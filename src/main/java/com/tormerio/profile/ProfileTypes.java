/*
 * Groups the enums for profile values; NO_VALUE in each marks a value not set.
 */
package com.tormerio.profile;

/** The kinds of value a user's profile holds. */
public class ProfileTypes {
    public enum Gender {
        NO_VALUE, MALE, FEMALE
    }

    /** Where the profile's city comes from: the device's location, or the network's address. */
    public enum LocationSource {
        NO_VALUE, DEVICE, IP
    }
}
