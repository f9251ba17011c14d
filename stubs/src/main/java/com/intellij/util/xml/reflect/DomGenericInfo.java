// Stand-in for the IntelliJ Platform's DomGenericInfo: the children a DOM interface declares.
package com.intellij.util.xml.reflect;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface DomGenericInfo {
    @NotNull List<? extends AbstractDomChildrenDescription> getChildrenDescriptions();

    default @org.jetbrains.annotations.Nullable DomAttributeChildDescription<?> getAttributeChildDescription(@NotNull String attributeName) {
        for (AbstractDomChildrenDescription description : getChildrenDescriptions()) {
            if (description instanceof DomAttributeChildDescription<?> attribute && attribute.getXmlElementName().equals(attributeName)) {
                return attribute;
            }
        }
        return null;
    }
}
