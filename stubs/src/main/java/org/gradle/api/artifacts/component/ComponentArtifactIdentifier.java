// Stand-in for Gradle's ComponentArtifactIdentifier: names the component an artifact belongs to.
package org.gradle.api.artifacts.component;

public interface ComponentArtifactIdentifier {
    ComponentIdentifier getComponentIdentifier();
}
