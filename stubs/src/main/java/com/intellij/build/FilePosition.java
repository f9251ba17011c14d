// Stand-in for the IntelliJ Platform's FilePosition: a file with a start line and column.
package com.intellij.build;

import org.jetbrains.annotations.Nullable;

import java.io.File;

public final class FilePosition {
    private final File file;
    private final int startLine;
    private final int startColumn;

    public FilePosition(@Nullable File file, int startLine, int startColumn) {
        this.file = file;
        this.startLine = startLine;
        this.startColumn = startColumn;
    }

    public @Nullable File getFile() {
        return file;
    }

    public int getStartLine() {
        return startLine;
    }

    public int getStartColumn() {
        return startColumn;
    }
}
