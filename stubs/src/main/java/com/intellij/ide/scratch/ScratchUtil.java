// Stand-in for the IntelliJ Platform's ScratchUtil: whether a file is a scratch file.
package com.intellij.ide.scratch;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

public final class ScratchUtil {
    private ScratchUtil() {
    }

    public static boolean isScratch(@Nullable VirtualFile file) {
        return ScratchFileService.getInstance().getRootType(file) != null;
    }
}
