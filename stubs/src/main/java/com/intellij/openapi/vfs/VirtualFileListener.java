// Stand-in for the IntelliJ Platform's VirtualFileListener.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

public interface VirtualFileListener extends EventListener {
    default void propertyChanged(@NotNull VirtualFilePropertyEvent event) {
    }

    default void contentsChanged(@NotNull VirtualFileEvent event) {
    }

    default void fileCreated(@NotNull VirtualFileEvent event) {
    }

    default void fileDeleted(@NotNull VirtualFileEvent event) {
    }

    default void fileMoved(@NotNull VirtualFileMoveEvent event) {
    }

    default void fileCopied(@NotNull VirtualFileCopyEvent event) {
        fileCreated(event);
    }

    default void beforeFileDeletion(@NotNull VirtualFileEvent event) {
    }
}
