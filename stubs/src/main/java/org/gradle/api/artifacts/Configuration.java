// Stand-in for Gradle's Configuration: a named set of dependencies that may be resolved.
package org.gradle.api.artifacts;

public interface Configuration {
    boolean isCanBeResolved();

    ResolvedConfiguration getResolvedConfiguration();
}
