// Stand-in for the IntelliJ Platform's ExtensionFileNameMatcher: matches files by extension.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

import java.util.Locale;

public class ExtensionFileNameMatcher implements FileNameMatcher {
    private final String extension;

    public ExtensionFileNameMatcher(@NotNull String extension) {
        this.extension = extension.toLowerCase(Locale.ROOT);
    }

    public @NotNull String getExtension() {
        return extension;
    }

    @Override
    public boolean acceptsCharSequence(@NotNull CharSequence fileName) {
        return fileName.toString().toLowerCase(Locale.ROOT).endsWith("." + extension);
    }

    @Override
    public @NotNull String getPresentableString() {
        return "*." + extension;
    }
}
