// Stand-in for the IntelliJ Platform's LibraryBridge: a library of the workspace model.
package com.intellij.workspaceModel.ide.impl.legacyBridge.library;

import com.intellij.openapi.roots.libraries.Library;
import com.intellij.platform.workspace.jps.entities.LibraryId;
import org.jetbrains.annotations.NotNull;

public interface LibraryBridge extends Library {
    @NotNull LibraryId getLibraryId();
}
