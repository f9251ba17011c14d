// Stand-in for the IntelliJ Platform's InvalidVirtualFileAccessException: a file used after it was deleted.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

public class InvalidVirtualFileAccessException extends RuntimeException {
    public InvalidVirtualFileAccessException(@NotNull VirtualFile file) {
        super("Accessing invalid virtual file: " + file.getUrl());
    }

    public InvalidVirtualFileAccessException(@NotNull String message) {
        super(message);
    }
}
