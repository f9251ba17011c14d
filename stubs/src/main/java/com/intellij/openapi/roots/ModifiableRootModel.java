// Stand-in for the IntelliJ Platform's ModifiableRootModel: a copy of a module's roots to change and commit.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface ModifiableRootModel extends ModuleRootModel {
    @NotNull ContentEntry addContentEntry(VirtualFile root);

    @NotNull ContentEntry addContentEntry(@NotNull String url);

    void removeContentEntry(@NotNull ContentEntry entry);

    void commit();

    void dispose();

    boolean isChanged();
}
