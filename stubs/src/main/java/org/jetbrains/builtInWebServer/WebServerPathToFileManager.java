// Stand-in for the IntelliJ Platform's WebServerPathToFileManager: a path of the built-in web server to a file of the
// project, relative to the project folder or to a content root.
package org.jetbrains.builtInWebServer;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebServerPathToFileManager {
    private final Project project;

    public WebServerPathToFileManager(@NotNull Project project) {
        this.project = project;
    }

    public static @NotNull WebServerPathToFileManager getInstance(@NotNull Project project) {
        return project.getService(WebServerPathToFileManager.class);
    }

    public @Nullable VirtualFile findVirtualFile(@NotNull String path) {
        String relative = path.startsWith("/") ? path.substring(1) : path;
        String base = project.getBasePath();
        VirtualFile baseDir = base == null ? null : LocalFileSystem.getInstance().findFileByPath(base);
        VirtualFile file = baseDir == null ? null : baseDir.findFileByRelativePath(relative);
        if (file != null) return file;
        for (VirtualFile root : ProjectRootManager.getInstance(project).getContentRoots()) {
            file = root.findFileByRelativePath(relative);
            if (file != null) return file;
        }
        return null;
    }
}
