// Stand-in for the IntelliJ Platform's CompilerMessage: one message of a compilation.
package com.intellij.openapi.compiler;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CompilerMessage {
    CompilerMessage[] EMPTY_ARRAY = new CompilerMessage[0];

    @NotNull CompilerMessageCategory getCategory();

    @NotNull String getMessage();

    @Nullable VirtualFile getVirtualFile();
}
