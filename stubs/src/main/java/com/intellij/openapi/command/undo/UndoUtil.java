// Stand-in for the IntelliJ Platform's UndoUtil: marks files whose changes are not to be undone.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class UndoUtil {
    public static final Key<Boolean> DONT_RECORD_UNDO = Key.create("DONT_RECORD_UNDO");

    private UndoUtil() {
    }

    public static void disableUndoFor(@NotNull VirtualFile file) {
        file.putUserData(DONT_RECORD_UNDO, Boolean.TRUE);
    }
}
