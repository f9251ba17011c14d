// Stand-in for Gradle's ResolvedConfiguration: the outcome of resolving a configuration.
package org.gradle.api.artifacts;

import java.util.Set;

public interface ResolvedConfiguration {
    boolean hasError();

    Set<ResolvedArtifact> getResolvedArtifacts();
}
