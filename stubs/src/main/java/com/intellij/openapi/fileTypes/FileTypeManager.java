// Stand-in for the IntelliJ Platform's FileTypeManager.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;

public abstract class FileTypeManager extends FileTypeRegistry {
    public static @NotNull FileTypeManager getInstance() {
        return ApplicationManager.getApplication().getService(FileTypeManager.class);
    }

    /** The host's way in: a file type declared by a plug-in, with its file name matchers. */
    public abstract void registerFileType(@NotNull FileType type, FileNameMatcher @NotNull ... matchers);

    /** Files the matcher accepts are of this type from now on. */
    public abstract void associate(@NotNull FileType type, @NotNull FileNameMatcher matcher);
}
