// Stand-in for the IntelliJ Platform's FileTypeConsumer: takes the file types a factory declares.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileTypeConsumer {
    void consume(@NotNull FileType fileType);

    void consume(@NotNull FileType fileType, @Nullable String semicolonDelimitedExtensions);

    void consume(@NotNull FileType fileType, FileNameMatcher @NotNull ... matchers);
}
