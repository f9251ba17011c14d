// Stand-in for the IntelliJ Platform's SelectInContext: what "Select In" starts from.
package com.intellij.ide;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SelectInContext {
    @NotNull Project getProject();

    @NotNull VirtualFile getVirtualFile();

    @Nullable Object getSelectorInFile();
}
