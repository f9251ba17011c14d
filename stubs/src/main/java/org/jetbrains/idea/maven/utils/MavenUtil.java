// Stand-in for the IntelliJ Platform's MavenUtil: Maven modules and pom files of a project.
package org.jetbrains.idea.maven.utils;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.idea.maven.model.MavenConstants;
import org.jetbrains.idea.maven.project.MavenProjectsManager;

import java.util.Arrays;
import java.util.stream.Stream;

public final class MavenUtil {
    private MavenUtil() {
    }

    public static boolean isMavenModule(@NotNull Module module) {
        return MavenProjectsManager.getInstance(module.getProject()).findProject(module) != null;
    }

    public static boolean isPomFileName(@NotNull String fileName) {
        return fileName.equals(MavenConstants.POM_XML) || fileName.endsWith(".pom");
    }

    /** The pom files directly in a folder. */
    public static @NotNull Stream<VirtualFile> streamPomFiles(@NotNull Project project, @NotNull VirtualFile root) {
        VirtualFile[] children = root.isDirectory() ? root.getChildren() : new VirtualFile[0];
        return Arrays.stream(children == null ? new VirtualFile[0] : children)
                .filter(file -> !file.isDirectory() && isPomFileName(file.getName()));
    }
}
