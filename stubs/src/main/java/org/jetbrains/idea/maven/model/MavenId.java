// Stand-in for the IntelliJ Platform's MavenId: group, artifact and version of a Maven artifact.
package org.jetbrains.idea.maven.model;

import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public class MavenId {
    private final String groupId;
    private final String artifactId;
    private final String version;

    public MavenId(@Nullable String groupId, @Nullable String artifactId, @Nullable String version) {
        this.groupId = groupId;
        this.artifactId = artifactId;
        this.version = version;
    }

    public @Nullable String getGroupId() {
        return groupId;
    }

    public @Nullable String getArtifactId() {
        return artifactId;
    }

    public @Nullable String getVersion() {
        return version;
    }

    public String getDisplayString() {
        return groupId + ":" + artifactId + ":" + version;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MavenId other && Objects.equals(groupId, other.groupId)
                && Objects.equals(artifactId, other.artifactId) && Objects.equals(version, other.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupId, artifactId, version);
    }

    @Override
    public String toString() {
        return getDisplayString();
    }
}
