// Stand-in for the IntelliJ Platform's TestSourcesFilter: whether a file is among the project's test sources.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public abstract class TestSourcesFilter {
    public static boolean isTestSources(@NotNull VirtualFile file, @NotNull Project project) {
        // Asks only the file index; the platform also asks registered filter extensions.
        return ProjectFileIndex.getInstance(project).isInTestSourceContent(file);
    }
}
