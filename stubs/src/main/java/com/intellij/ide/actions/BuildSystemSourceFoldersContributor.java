// Stand-in for the host's Maven and Gradle support in a new folder's prompt: the standard source folders of a folder's build project.
package com.intellij.ide.actions;

import com.intellij.openapi.externalSystem.ExternalSystemModulePropertyManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiDirectory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import org.jetbrains.jps.model.java.JavaResourceRootType;
import org.jetbrains.jps.model.java.JavaSourceRootType;
import org.jetbrains.plugins.gradle.util.GradleConstants;

import java.util.Collection;
import java.util.List;

public final class BuildSystemSourceFoldersContributor implements CreateDirectoryCompletionContributor {
    @Override
    public @NotNull String getDescription() {
        return "Source folders";
    }

    /** The folders' full paths in the Maven or Gradle project of the folder's module; none outside such a project. */
    @Override
    public @NotNull Collection<Variant> getVariants(@NotNull PsiDirectory directory) {
        Module module = ModuleUtilCore.findModuleForFile(directory.getVirtualFile(), directory.getProject());
        String base = module == null ? null : buildProjectPath(module);
        if (base == null) return List.of();
        // These are always the four conventional Maven folders, whatever the build files declare.
        // The IntelliJ Maven and Gradle support instead take the source folders from the imported
        // project's configuration.
        return List.of(new Variant(base + "/src/main/java", JavaSourceRootType.SOURCE),
                new Variant(base + "/src/main/resources", JavaResourceRootType.RESOURCE),
                new Variant(base + "/src/test/java", JavaSourceRootType.TEST_SOURCE),
                new Variant(base + "/src/test/resources", JavaResourceRootType.TEST_RESOURCE));
    }

    private static @Nullable String buildProjectPath(@NotNull Module module) {
        MavenProject maven = MavenProjectsManager.getInstance(module.getProject()).findProject(module);
        if (maven != null) return maven.getDirectory();
        ExternalSystemModulePropertyManager properties = ExternalSystemModulePropertyManager.getInstance(module);
        return GradleConstants.SYSTEM_ID.getId().equals(properties.getExternalSystemId()) ? properties.getLinkedProjectPath() : null;
    }
}
