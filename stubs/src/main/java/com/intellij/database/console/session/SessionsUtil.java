// Stand-in for the IntelliJ Platform's SessionsUtil: names of sessions.
package com.intellij.database.console.session;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class SessionsUtil {
    private SessionsUtil() {
    }

    /** A console's session is named after its file. */
    public static @NotNull String getSessionTitle(@NotNull VirtualFile file) {
        return file.getName();
    }
}
