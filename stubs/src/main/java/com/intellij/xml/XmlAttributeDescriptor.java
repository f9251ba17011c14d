// Stand-in for the IntelliJ Platform's XmlAttributeDescriptor: what a schema says of an attribute.
package com.intellij.xml;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface XmlAttributeDescriptor {
    String getName();

    default String getName(PsiElement context) {
        return getName();
    }

    boolean isRequired();

    boolean isEnumerated();

    String @Nullable [] getEnumeratedValues();

    @Nullable String getDefaultValue();
}
