// Stand-in for the IntelliJ Platform's ReadonlyStatusHandler: whether files may be changed.
package com.intellij.openapi.vfs;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public abstract class ReadonlyStatusHandler {
    /** True where every given file is writable; the stand-in asks no version control to check files out. */
    public static boolean ensureFilesWritable(@NotNull Project project, VirtualFile @NotNull ... files) {
        for (VirtualFile file : files) {
            if (file != null && !file.isWritable()) return false;
        }
        return true;
    }
}
