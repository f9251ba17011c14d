/*
 * Value object holding the parsed parts of a migration resource name (prefix, version, separator,
 * description, suffix) together with the raw name it came from. Equality and hashing use only the
 * five parsed parts, so two raw names that parse alike compare equal. toString returns the raw
 * name instead. The version is exposed as a MigrationVersion only when it is non-empty.
 */
package com.telsaria.ampjpb.flyway.ext;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class ResourceName {

    private final String prefix;
    private final String version;
    private final String separator;
    private final String description;
    private final String suffix;
    private String rawResourceName;

    public ResourceName(String prefix, String version, String separator, String description, String suffix, String rawResourceName) {
        this.prefix = prefix;
        this.version = version;
        this.separator = separator;
        this.description = description;
        this.suffix = suffix;
        this.rawResourceName = rawResourceName;
    }

    public String getRawResourceName() {
        return rawResourceName;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * An empty version string means the resource is unversioned, and getVersion then returns null.
     */
    private boolean isVersioned() {
        return !"".equals(version);
    }

    @Nullable
    public MigrationVersion getVersion() {
        if (isVersioned()) {
            return MigrationVersion.fromVersion(version);
        } else {
            return null;
        }
    }

    public String getDescription() {
        return description;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * Rebuilds the name from its parts and drops the separator when the description is empty; for
     * example prefix V, version 1, separator __ and description init give V1__init. Parsed
     * descriptions have their underscores turned into spaces, so the result can differ from the
     * raw name.
     */
    public String getFilenameWithoutSuffix() {
        if ("".equals(description))
            return prefix + version;
        else
            return prefix + version + separator + description;
    }

    public String getSeparator() {
        return separator;
    }

    @Override
    public String toString() {
        return rawResourceName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ResourceName that = (ResourceName) o;
        return Objects.equals(prefix, that.prefix) && Objects.equals(version, that.version) && Objects.equals(separator, that.separator) && Objects.equals(description, that.description) && Objects.equals(suffix, that.suffix);
    }

    @Override
    public int hashCode() {
        return Objects.hash(prefix, version, separator, description, suffix);
    }
}
