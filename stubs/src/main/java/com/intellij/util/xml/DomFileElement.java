// Stand-in for the IntelliJ Platform's DomFileElement: the DOM view of a whole XML file, with its root element.
package com.intellij.util.xml;

import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;

public interface DomFileElement<T extends DomElement> extends DomElement {
    XmlFile getFile();

    XmlFile getOriginalFile();

    XmlTag getRootTag();

    T getRootElement();

    Class<T> getRootElementClass();

    DomFileDescription<T> getFileDescription();

    long getModificationCount();
}
