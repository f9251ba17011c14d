// Stand-in for Gradle's tooling-model GradleModuleVersion: group, name and version.
package org.gradle.tooling.model;

public interface GradleModuleVersion {
    String getGroup();

    String getName();

    String getVersion();
}
