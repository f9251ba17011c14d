// Stand-in for the IntelliJ Platform's JavaVersion: a Java version number (feature release and the rest).
package com.intellij.util.lang;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JavaVersion implements Comparable<JavaVersion> {
    private static final Pattern NUMBERS = Pattern.compile("(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?(?:[._+](\\d+))?");

    public final int feature;
    public final int minor;
    /**
     * The build number and early-access flag, which the platform's JavaVersion also keeps and
     * compares, are not held here, so versions that differ only in them compare and test as equal.
     */
    public final int update;

    private JavaVersion(int feature, int minor, int update) {
        this.feature = feature;
        this.minor = minor;
        this.update = update;
    }

    public static @NotNull JavaVersion compose(int feature) {
        return new JavaVersion(feature, 0, 0);
    }

    /** Reads "17", "17.0.2", "1.8.0_292" and the like; "1.x" is feature x. */
    public static @NotNull JavaVersion parse(@NotNull String text) {
        JavaVersion version = tryParse(text);
        if (version == null) throw new IllegalArgumentException(text);
        return version;
    }

    public static @Nullable JavaVersion tryParse(@Nullable String text) {
        if (text == null) return null;
        Matcher m = NUMBERS.matcher(text);
        if (!m.find()) return null;
        int first = Integer.parseInt(m.group(1));
        int second = m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
        int third = m.group(3) != null ? Integer.parseInt(m.group(3)) : 0;
        int fourth = m.group(4) != null ? Integer.parseInt(m.group(4)) : 0;
        if (first == 1 && m.group(2) != null) return new JavaVersion(second, 0, fourth);
        return new JavaVersion(first, second, third);
    }

    @Override
    public int compareTo(@NotNull JavaVersion o) {
        if (feature != o.feature) return Integer.compare(feature, o.feature);
        if (minor != o.minor) return Integer.compare(minor, o.minor);
        return Integer.compare(update, o.update);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JavaVersion && compareTo((JavaVersion) o) == 0;
    }

    @Override
    public int hashCode() {
        return (feature * 31 + minor) * 31 + update;
    }

    @Override
    public String toString() {
        if (feature < 9) return "1." + feature + (update > 0 ? ".0_" + update : "");
        return feature + (minor > 0 || update > 0 ? "." + minor + "." + update : "");
    }
}
