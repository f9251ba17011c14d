// Stand-in for the IntelliJ Platform's XmlElement: an element of an XML file's tree.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlElement extends PsiElement {
    XmlElement[] EMPTY_ARRAY = new XmlElement[0];
}
