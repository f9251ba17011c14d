// Stand-in for the IntelliJ Platform's XmlDocument: the prolog and root tag of an XML file.
package com.intellij.psi.xml;

import org.jetbrains.annotations.Nullable;

public interface XmlDocument extends XmlElement {
    @Nullable XmlTag getRootTag();
}
