// Stand-in for the IntelliJ Platform's XmlAttribute: name="value" of a tag.
package com.intellij.psi.xml;

import com.intellij.psi.PsiNamedElement;
import com.intellij.xml.XmlAttributeDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XmlAttribute extends XmlElement, PsiNamedElement {
    XmlAttribute[] EMPTY_ARRAY = new XmlAttribute[0];

    @Override
    @NotNull String getName();

    @NotNull String getLocalName();

    @NotNull String getNamespace();

    @NotNull String getNamespacePrefix();

    @Override
    XmlTag getParent();

    /** The value with entities resolved, or null for an attribute without one. */
    @Nullable String getValue();

    @Nullable String getDisplayValue();

    void setValue(@NotNull String value);

    @Nullable XmlAttributeValue getValueElement();

    @Nullable XmlAttributeDescriptor getDescriptor();
}
