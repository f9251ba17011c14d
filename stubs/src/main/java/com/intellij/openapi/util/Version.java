// Stand-in for the IntelliJ Platform's Version: major.minor.bugfix, compared numerically.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Version implements Comparable<Version> {
    public final int major;
    public final int minor;
    public final int bugfix;

    public Version(int major, int minor, int bugfix) {
        this.major = major;
        this.minor = minor;
        this.bugfix = bugfix;
    }

    public static @Nullable Version parseVersion(@NotNull String versionString) {
        String[] parts = versionString.split("[._\\-]");
        int[] numbers = new int[3];
        int count = 0;
        for (String part : parts) {
            if (count == 3) break;
            String digits = part.replaceAll("^(\\d*).*$", "$1");
            if (digits.isEmpty()) break;
            try {
                numbers[count++] = Integer.parseInt(digits);
            } catch (NumberFormatException e) {
                break;
            }
            if (digits.length() != part.length()) break;
        }
        return count == 0 ? null : new Version(numbers[0], numbers[1], numbers[2]);
    }

    public boolean is(Integer major) {
        return is(major, null);
    }

    public boolean is(Integer major, Integer minor) {
        return is(major, minor, null);
    }

    public boolean is(Integer major, Integer minor, Integer bugfix) {
        return (major == null || this.major == major) && (minor == null || this.minor == minor)
                && (bugfix == null || this.bugfix == bugfix);
    }

    public boolean isOrGreaterThan(int major) {
        return isOrGreaterThan(major, 0, 0);
    }

    public boolean isOrGreaterThan(int major, int minor) {
        return isOrGreaterThan(major, minor, 0);
    }

    public boolean isOrGreaterThan(int major, int minor, int bugfix) {
        return compareTo(new Version(major, minor, bugfix)) >= 0;
    }

    public boolean lessThan(int major, int minor, int bugfix) {
        return compareTo(new Version(major, minor, bugfix)) < 0;
    }

    @Override
    public int compareTo(@NotNull Version o) {
        if (major != o.major) return Integer.compare(major, o.major);
        if (minor != o.minor) return Integer.compare(minor, o.minor);
        return Integer.compare(bugfix, o.bugfix);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version && compareTo((Version) o) == 0;
    }

    @Override
    public int hashCode() {
        return (major * 31 + minor) * 31 + bugfix;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + bugfix;
    }
}
