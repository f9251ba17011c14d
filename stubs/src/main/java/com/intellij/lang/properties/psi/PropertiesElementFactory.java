// Stand-in for the Properties plug-in's PropertiesElementFactory: makes properties elements by parsing small texts.
package com.intellij.lang.properties.psi;

import com.intellij.lang.properties.PropertiesLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFileFactory;
import org.jetbrains.annotations.NotNull;

public final class PropertiesElementFactory {
    private PropertiesElementFactory() {
    }

    public static @NotNull PropertiesFile createPropertiesFile(@NotNull Project project, @NotNull String text) {
        return (PropertiesFile) PsiFileFactory.getInstance(project).createFileFromText("dummy.properties", PropertiesLanguage.INSTANCE, text);
    }
}
