// Stand-in for the IntelliJ Platform's SemVer: a semantic version, compared by major, minor, patch and pre-release.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SemVer implements Comparable<SemVer> {
    private static final Pattern PATTERN = Pattern.compile("v?(\\d+)\\.(\\d+)\\.(\\d+)(?:-([0-9A-Za-z.\\-]+))?(?:\\+[0-9A-Za-z.\\-]+)?");
    private final String rawVersion;
    private final int major;
    private final int minor;
    private final int patch;
    private final String preRelease;

    public SemVer(@NotNull String rawVersion, int major, int minor, int patch) {
        this(rawVersion, major, minor, patch, null);
    }

    public SemVer(@NotNull String rawVersion, int major, int minor, int patch, @Nullable String preRelease) {
        this.rawVersion = rawVersion;
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.preRelease = preRelease;
    }

    public static @Nullable SemVer parseFromText(@Nullable String text) {
        if (text == null) return null;
        Matcher m = PATTERN.matcher(text.trim());
        if (!m.matches()) return null;
        try {
            return new SemVer(text, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), m.group(4));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public @NotNull String getRawVersion() {
        return rawVersion;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPatch() {
        return patch;
    }

    public @Nullable String getPreRelease() {
        return preRelease;
    }

    public boolean isGreaterOrEqualThan(@NotNull SemVer other) {
        return compareTo(other) >= 0;
    }

    public boolean isGreaterThan(@NotNull SemVer other) {
        return compareTo(other) > 0;
    }

    public boolean isGreaterOrEqualThan(int major, int minor, int patch) {
        return isGreaterOrEqualThan(new SemVer("", major, minor, patch));
    }

    @Override
    public int compareTo(@NotNull SemVer o) {
        if (major != o.major) return Integer.compare(major, o.major);
        if (minor != o.minor) return Integer.compare(minor, o.minor);
        if (patch != o.patch) return Integer.compare(patch, o.patch);
        if (preRelease == null || o.preRelease == null) return preRelease == null ? (o.preRelease == null ? 0 : 1) : -1;
        return VersionComparatorUtil.compare(preRelease, o.preRelease);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SemVer && compareTo((SemVer) o) == 0;
    }

    @Override
    public int hashCode() {
        return (major * 31 + minor) * 31 + patch;
    }

    @Override
    public String toString() {
        return rawVersion;
    }
}
