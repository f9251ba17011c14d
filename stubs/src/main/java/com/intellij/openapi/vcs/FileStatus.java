// Stand-in for the IntelliJ Platform's FileStatus: the version control status of a file.
package com.intellij.openapi.vcs;

import org.jetbrains.annotations.NotNull;

import java.awt.Color;

public final class FileStatus {
    public static final FileStatus NOT_CHANGED = new FileStatus("NOT_CHANGED", "Up to date", null);
    public static final FileStatus MODIFIED = new FileStatus("MODIFIED", "Modified", new Color(0x6897BB));
    public static final FileStatus ADDED = new FileStatus("ADDED", "Added", new Color(0x629755));
    public static final FileStatus DELETED = new FileStatus("DELETED", "Deleted", new Color(0x6C6C6C));
    public static final FileStatus UNKNOWN = new FileStatus("UNKNOWN", "Unversioned", new Color(0xD1675A));

    private final String id;
    private final String text;
    private final Color color;

    private FileStatus(@NotNull String id, @NotNull String text, Color color) {
        this.id = id;
        this.text = text;
        this.color = color;
    }

    public @NotNull String getId() {
        return id;
    }

    public @NotNull String getText() {
        return text;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public String toString() {
        return id;
    }
}
