// Stand-in for Gradle's ComponentIdentifier.
package org.gradle.api.artifacts.component;

public interface ComponentIdentifier {
    String getDisplayName();
}
