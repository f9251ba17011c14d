// Stand-in for the IntelliJ Platform's DomAttributeChildDescription: an attribute a DOM interface declares.
package com.intellij.util.xml.reflect;

import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface DomAttributeChildDescription<T> extends AbstractDomChildrenDescription {
    @NotNull GenericAttributeValue<T> getDomAttributeValue(@NotNull DomElement parent);
}
