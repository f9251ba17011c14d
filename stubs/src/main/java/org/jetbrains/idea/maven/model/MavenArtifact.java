// Stand-in for the IntelliJ Platform's MavenArtifact: a dependency of a Maven project.
package org.jetbrains.idea.maven.model;

import org.jetbrains.annotations.Nullable;

public class MavenArtifact {
    private final MavenId mavenId;
    private final String scope;

    public MavenArtifact(@Nullable String groupId, @Nullable String artifactId, @Nullable String version, @Nullable String scope) {
        this.mavenId = new MavenId(groupId, artifactId, version);
        this.scope = scope;
    }

    public MavenId getMavenId() {
        return mavenId;
    }

    public String getGroupId() {
        return mavenId.getGroupId();
    }

    public String getArtifactId() {
        return mavenId.getArtifactId();
    }

    public String getVersion() {
        return mavenId.getVersion();
    }

    public @Nullable String getScope() {
        return scope;
    }

    @Override
    public String toString() {
        return mavenId.getDisplayString();
    }
}
