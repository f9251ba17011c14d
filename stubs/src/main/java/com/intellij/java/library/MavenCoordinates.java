// Stand-in for the IntelliJ Platform's MavenCoordinates: group, artifact and version of a library, read off its name.
package com.intellij.java.library;

import com.intellij.openapi.roots.libraries.Library;
import org.jetbrains.annotations.Nullable;

public final class MavenCoordinates {
    private final String groupId;
    private final String artifactId;
    private final String version;

    public MavenCoordinates(String groupId, String artifactId, String version) {
        this.groupId = groupId;
        this.artifactId = artifactId;
        this.version = version;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public String getVersion() {
        return version;
    }

    /** Coordinates from a library name like "Maven: group:artifact:version" (or "Gradle: …"); null if it has none. */
    public static @Nullable MavenCoordinates of(Library library) {
        String name = library.getName();
        if (name == null) return null;
        int colon = name.indexOf(": ");
        String coords = colon >= 0 ? name.substring(colon + 2) : name;
        String[] parts = coords.trim().split(":");
        if (parts.length < 3) return null;
        return new MavenCoordinates(parts[0], parts[1], parts[parts.length - 1]);
    }

    static @Nullable MavenCoordinates of(Library library, String groupAndArtifact) {
        MavenCoordinates coordinates = of(library);
        if (coordinates == null) return null;
        return (coordinates.groupId + ":" + coordinates.artifactId).equals(groupAndArtifact) ? coordinates : null;
    }
}
