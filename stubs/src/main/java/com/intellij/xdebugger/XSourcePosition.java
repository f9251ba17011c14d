// Stand-in for the IntelliJ Platform's XSourcePosition: a file and a zero-based line.
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface XSourcePosition {
    int getLine();

    int getOffset();

    @NotNull VirtualFile getFile();
}
