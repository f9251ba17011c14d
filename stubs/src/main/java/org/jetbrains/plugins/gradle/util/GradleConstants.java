// Stand-in for the IntelliJ Gradle plug-in's GradleConstants: the Gradle build-system id.
package org.jetbrains.plugins.gradle.util;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;

public final class GradleConstants {
    public static final ProjectSystemId SYSTEM_ID = new ProjectSystemId("GRADLE", "Gradle");

    private GradleConstants() {
    }
}
