// Stand-in for the IntelliJ Gradle plug-in's GradleConstants: the Gradle build-system id and the default script names.
package org.jetbrains.plugins.gradle.util;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;

/**
 * Only three of IntelliJ's Gradle constants; the Kotlin script names are absent.
 */
public final class GradleConstants {
    public static final ProjectSystemId SYSTEM_ID = new ProjectSystemId("GRADLE", "Gradle");
    public static final String DEFAULT_SCRIPT_NAME = "build.gradle";
    public static final String SETTINGS_FILE_NAME = "settings.gradle";

    private GradleConstants() {
    }
}
