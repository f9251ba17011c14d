// Stand-in for the IntelliJ Platform's UnknownFileType: the type of a file no type claims.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public final class UnknownFileType implements FileType {
    public static final FileType INSTANCE = new UnknownFileType();

    private UnknownFileType() {
    }

    @Override
    public @NotNull String getName() {
        return "UNKNOWN";
    }

    @Override
    public @NotNull String getDescription() {
        return "Unknown";
    }

    @Override
    public @NotNull String getDefaultExtension() {
        return "";
    }

    @Override
    public @Nullable Icon getIcon() {
        // No icon here, while the platform shows its unknown-file icon for this type.
        return null;
    }

    @Override
    public boolean isBinary() {
        return true;
    }
}
