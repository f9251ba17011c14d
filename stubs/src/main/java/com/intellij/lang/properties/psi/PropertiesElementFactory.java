// Stand-in for the Properties plug-in's PropertiesElementFactory: makes properties elements by parsing small texts.
package com.intellij.lang.properties.psi;

import com.intellij.lang.properties.IProperty;
import com.intellij.lang.properties.PropertiesLanguage;
import com.intellij.lang.properties.psi.impl.PropertiesTreeBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFileFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PropertiesElementFactory {
    private PropertiesElementFactory() {
    }

    public static @NotNull PropertiesFile createPropertiesFile(@NotNull Project project, @NotNull String text) {
        return (PropertiesFile) PsiFileFactory.getInstance(project).createFileFromText("dummy.properties", PropertiesLanguage.INSTANCE, text);
    }

    /** One detached property, key and value escaped as a properties file needs them; the delimiter is '=' here. */
    public static @NotNull IProperty createProperty(@NotNull Project project, @NotNull String name, @NotNull String value, @Nullable Character delimiter) {
        return createPropertiesFile(project, PropertiesTreeBuilder.write(name, value)).getProperties().get(0);
    }
}
