// Stand-in for Gradle's tooling-model ExternalDependency: a dependency on an external module.
package org.gradle.tooling.model;

import org.jetbrains.annotations.Nullable;

public interface ExternalDependency {
    @Nullable GradleModuleVersion getGradleModuleVersion();
}
