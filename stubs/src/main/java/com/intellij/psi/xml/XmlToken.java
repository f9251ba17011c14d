// Stand-in for the IntelliJ Platform's XmlToken: a leaf of an XML tree ("<", a name, "=", ...).
package com.intellij.psi.xml;

import com.intellij.psi.tree.IElementType;

public interface XmlToken extends XmlElement {
    IElementType getTokenType();
}
