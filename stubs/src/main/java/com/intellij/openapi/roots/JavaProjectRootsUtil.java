// Stand-in for the IntelliJ Platform's JavaProjectRootsUtil: the source roots new Java classes may go to.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class JavaProjectRootsUtil {
    private JavaProjectRootsUtil() {
    }

    public static boolean isForGeneratedSources(@NotNull SourceFolder sourceFolder) {
        VirtualFile file = sourceFolder.getFile();
        String path = file == null ? sourceFolder.getUrl() : file.getPath();
        // This stub judges by the path alone, unlike the IntelliJ Platform, which reads the
        // generated-sources flag in the source root's own properties.
        return path.contains("/generated-sources/") || path.contains("/generated/");
    }

    /** Source roots (not resources, not generated) of every module. */
    public static @NotNull List<VirtualFile> getSuitableDestinationSourceRoots(@NotNull Project project) {
        List<VirtualFile> result = new ArrayList<>();
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            for (ContentEntry entry : ModuleRootManager.getInstance(module).getContentEntries()) {
                for (SourceFolder folder : entry.getSourceFolders()) {
                    VirtualFile file = folder.getFile();
                    if (file != null && !isForGeneratedSources(folder) && !file.getName().equals("resources")) result.add(file);
                }
            }
        }
        return result;
    }
}
