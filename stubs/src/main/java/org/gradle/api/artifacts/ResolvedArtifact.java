// Stand-in for Gradle's ResolvedArtifact: one resolved file with its identifier.
package org.gradle.api.artifacts;

import org.gradle.api.artifacts.component.ComponentArtifactIdentifier;

public interface ResolvedArtifact {
    ComponentArtifactIdentifier getId();
}
