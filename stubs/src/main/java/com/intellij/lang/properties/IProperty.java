// Stand-in for the Properties plug-in's IProperty: one key and value of a properties file.
package com.intellij.lang.properties;

import com.intellij.lang.properties.psi.PropertiesFile;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IProperty {
    @Nullable String getName();

    PsiElement setName(@NotNull String name);

    @Nullable String getKey();

    @Nullable String getValue();

    void setValue(@NotNull String value);

    PropertiesFile getPropertiesFile();

    @NotNull PsiElement getPsiElement();
}
