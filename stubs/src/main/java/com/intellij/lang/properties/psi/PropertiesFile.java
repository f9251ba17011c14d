// Stand-in for the Properties plug-in's PropertiesFile: a .properties file and its properties in order.
package com.intellij.lang.properties.psi;

import com.intellij.lang.properties.IProperty;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface PropertiesFile extends PsiFile {
    @NotNull List<IProperty> getProperties();

    @Nullable IProperty findPropertyByKey(@NotNull String key);

    /** Adds a copy of the property after the anchor (at the top when the anchor is null); returns the added element. */
    @NotNull PsiElement addPropertyAfter(@NotNull IProperty property, @Nullable IProperty anchor);

    @NotNull IProperty addPropertyAfter(@NotNull String key, @NotNull String value, @Nullable IProperty anchor);
}
