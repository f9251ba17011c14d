// Stand-in for the IntelliJ Platform's FileIconProvider: an icon for a file.
package com.intellij.ide;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface FileIconProvider {
    ExtensionPointName<FileIconProvider> EP_NAME = ExtensionPointName.create("com.intellij.fileIconProvider");

    @Nullable Icon getIcon(@NotNull VirtualFile file, int flags, @Nullable Project project);
}
