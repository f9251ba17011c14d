// Stand-in for the IntelliJ Platform's LanguageLevelProjectExtension: the project's Java language level, by default
// that of the JDK running the host (or the highest the stand-in knows).
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.pom.java.LanguageLevel;
import org.jetbrains.annotations.NotNull;

public class LanguageLevelProjectExtension {
    private volatile LanguageLevel languageLevel;

    public static @NotNull LanguageLevelProjectExtension getInstance(@NotNull Project project) {
        return project.getService(LanguageLevelProjectExtension.class);
    }

    public @NotNull LanguageLevel getLanguageLevel() {
        if (languageLevel == null) {
            int feature = Runtime.version().feature();
            LanguageLevel result = LanguageLevel.JDK_1_8;
            for (LanguageLevel level : LanguageLevel.values()) {
                if (level.feature() <= feature) result = level;
            }
            languageLevel = result;
        }
        return languageLevel;
    }

    public void setLanguageLevel(@NotNull LanguageLevel languageLevel) {
        this.languageLevel = languageLevel;
    }
}
