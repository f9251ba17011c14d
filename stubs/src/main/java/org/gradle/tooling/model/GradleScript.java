// Stand-in for Gradle's tooling-model GradleScript: a build script file.
package org.gradle.tooling.model;

import org.jetbrains.annotations.Nullable;

import java.io.File;

public interface GradleScript {
    @Nullable File getSourceFile();
}
