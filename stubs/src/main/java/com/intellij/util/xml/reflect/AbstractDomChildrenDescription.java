// Stand-in for the IntelliJ Platform's AbstractDomChildrenDescription: one kind of child a DOM interface declares.
package com.intellij.util.xml.reflect;

import com.intellij.util.xml.DomElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface AbstractDomChildrenDescription {
    /** The XML name of the child (tag or attribute). */
    @NotNull String getXmlElementName();

    @NotNull List<? extends DomElement> getValues(@NotNull DomElement parent);
}
