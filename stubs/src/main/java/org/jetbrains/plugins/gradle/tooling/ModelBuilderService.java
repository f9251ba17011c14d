// Stand-in for the IntelliJ Gradle plug-in's ModelBuilderService: builds a custom model inside Gradle.
package org.jetbrains.plugins.gradle.tooling;

import org.gradle.api.Project;

public interface ModelBuilderService {
    boolean canBuild(String modelName);

    Object buildAll(String modelName, Project project);

    ErrorMessageBuilder getErrorMessageBuilder(Project project, Exception e);
}
