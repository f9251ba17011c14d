// Stand-in for the IntelliJ Platform's XmlElementDescriptor: what a schema says of a tag (its attributes).
package com.intellij.xml;

import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.Nullable;

public interface XmlElementDescriptor {
    XmlAttributeDescriptor @Nullable [] getAttributesDescriptors(@Nullable XmlTag context);

    @Nullable XmlAttributeDescriptor getAttributeDescriptor(String attributeName, @Nullable XmlTag context);
}
