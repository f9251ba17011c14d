// Stand-in for the IntelliJ Platform's ProjectTypeService: remembers the type of a project.
package com.intellij.openapi.project;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProjectTypeService {
    private static final Key<ProjectType> TYPE = Key.create("ProjectTypeService.type");

    private ProjectTypeService() {
    }

    public static @Nullable ProjectType getProjectType(@Nullable Project project) {
        return project == null ? null : project.getUserData(TYPE);
    }

    public static void setProjectType(@NotNull Project project, @NotNull ProjectType projectType) {
        project.putUserData(TYPE, projectType);
    }
}
