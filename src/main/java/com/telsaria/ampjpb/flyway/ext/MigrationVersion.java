/*
 * Parses a version string into a list of BigInteger parts and orders versions part by part. EMPTY
 * is one shared instance, recognised by identity. equals and hashCode follow compareTo, so
 * trailing zero parts don't matter: "1", "1.0" and "1_0_0" are equal and hash alike.
 */
package com.telsaria.ampjpb.flyway.ext;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Version of a Flyway migration: numbers separated by dots or underscores ("1.2", "1_2"),
 * compared number by number, a missing number counting as 0. EMPTY, the version of nothing, sorts
 * before every other version.
 */
public final class MigrationVersion implements Comparable<MigrationVersion> {

    public static final MigrationVersion EMPTY = new MigrationVersion(Collections.emptyList(), "<< Empty Schema >>");

    private final List<BigInteger> parts;
    private final String text;

    private MigrationVersion(List<BigInteger> parts, String text) {
        this.parts = parts;
        this.text = text;
    }

    /**
     * Reads a version; an empty text gives EMPTY.
     *
     * @throws IllegalArgumentException when a part is not a number
     */
    public static MigrationVersion fromVersion(String version) {
        if (version == null || version.isEmpty()) {
            return EMPTY;
        }
        // The normalized text is what getVersion and toString return, so "1_2" comes back as
        // "1.2".
        String normalized = version.replace('_', '.');
        List<BigInteger> parts = new ArrayList<>();
        // The -1 limit keeps empty parts, so "1..2" or "1." fails as non-numeric instead of having
        // the gap skipped.
        for (String part : normalized.split("\\.", -1)) {
            try {
                parts.add(new BigInteger(part));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid version containing non-numeric characters: " + version, e);
            }
        }
        return new MigrationVersion(Collections.unmodifiableList(parts), normalized);
    }

    public String getVersion() {
        return text;
    }

    @Override
    public int compareTo(MigrationVersion other) {
        if (this == EMPTY || other == EMPTY) {
            return this == other ? 0 : (this == EMPTY ? -1 : 1);
        }
        int size = Math.max(parts.size(), other.parts.size());
        for (int i = 0; i < size; i++) {
            BigInteger mine = i < parts.size() ? parts.get(i) : BigInteger.ZERO;
            BigInteger theirs = i < other.parts.size() ? other.parts.get(i) : BigInteger.ZERO;
            // Comparison is numeric, not textual: "1.2" sorts before "1.10" because 2 < 10.
            int result = mine.compareTo(theirs);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MigrationVersion && compareTo((MigrationVersion) o) == 0;
    }

    @Override
    public int hashCode() {
        int end = parts.size();
        // Trailing zeros are dropped before hashing to match compareTo, which pads the shorter
        // version with zeros. Without this, equal versions such as "1" and "1.0" would hash
        // differently.
        while (end > 0 && parts.get(end - 1).signum() == 0) {
            end--;
        }
        return this == EMPTY ? 0 : 31 + parts.subList(0, end).hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
