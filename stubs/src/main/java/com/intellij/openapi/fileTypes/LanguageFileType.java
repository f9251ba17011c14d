// Stand-in for the IntelliJ Platform's LanguageFileType: the file type of a language.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public abstract class LanguageFileType implements FileType {
    private final Language language;
    private final boolean secondary;

    protected LanguageFileType(@NotNull Language language) {
        this(language, false);
    }

    protected LanguageFileType(@NotNull Language language, boolean secondary) {
        this.language = language;
        this.secondary = secondary;
    }

    public final @NotNull Language getLanguage() {
        return language;
    }

    public boolean isSecondary() {
        return secondary;
    }

    @Override
    public final boolean isBinary() {
        return false;
    }

    @Override
    public String toString() {
        return getName();
    }
}
