// Stand-in for the Properties plug-in's Property: a "key = value" line of a .properties file.
package com.intellij.lang.properties.psi;

import com.intellij.lang.properties.IProperty;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;

public interface Property extends IProperty, PsiNamedElement {
    @Override
    @NotNull PropertiesFile getPropertiesFile();
}
