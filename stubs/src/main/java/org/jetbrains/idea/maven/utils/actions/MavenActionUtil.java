// Stand-in for the IntelliJ Platform's MavenActionUtil: the project, Maven manager and Maven project of an action's context.
package org.jetbrains.idea.maven.utils.actions;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;

public final class MavenActionUtil {
    private MavenActionUtil() {
    }

    public static @Nullable Project getProject(@NotNull DataContext context) {
        return CommonDataKeys.PROJECT.getData(context);
    }

    public static @Nullable MavenProjectsManager getProjectsManager(@NotNull DataContext context) {
        Project project = getProject(context);
        return project == null || project.isDisposed() ? null : MavenProjectsManager.getInstance(project);
    }

    /** The Maven project of the selected pom file, else of the selected module. */
    public static @Nullable MavenProject getMavenProject(@NotNull DataContext context) {
        MavenProjectsManager manager = getProjectsManager(context);
        if (manager == null) return null;
        VirtualFile file = CommonDataKeys.VIRTUAL_FILE.getData(context);
        if (file != null) {
            MavenProject found = manager.findProject(file);
            if (found != null) return found;
        }
        Module module = PlatformCoreDataKeys.MODULE.getData(context);
        return module == null ? null : manager.findProject(module);
    }
}
