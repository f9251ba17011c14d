// Stand-in for the IntelliJ Platform's FileChooserDialog: a file chooser to show and read the choice from.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileChooserDialog {
    VirtualFile @NotNull [] choose(@Nullable Project project, VirtualFile @NotNull ... toSelect);
}
