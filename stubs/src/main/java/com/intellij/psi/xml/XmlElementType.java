// Stand-in for the IntelliJ Platform's XmlElementType: the kinds of the inner nodes of an XML tree.
package com.intellij.psi.xml;

import com.intellij.lang.xml.XMLLanguage;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

public interface XmlElementType {
    IFileElementType XML_FILE = new IFileElementType("XML_FILE", XMLLanguage.INSTANCE);
    IElementType XML_DOCUMENT = new IElementType("XML_DOCUMENT", XMLLanguage.INSTANCE);
    IElementType XML_PROLOG = new IElementType("XML_PROLOG", XMLLanguage.INSTANCE);
    IElementType XML_TAG = new IElementType("XML_TAG", XMLLanguage.INSTANCE);
    IElementType XML_ATTRIBUTE = new IElementType("XML_ATTRIBUTE", XMLLanguage.INSTANCE);
    IElementType XML_ATTRIBUTE_VALUE = new IElementType("XML_ATTRIBUTE_VALUE", XMLLanguage.INSTANCE);
    IElementType XML_TEXT = new IElementType("XML_TEXT", XMLLanguage.INSTANCE);
    IElementType XML_CDATA = new IElementType("XML_CDATA", XMLLanguage.INSTANCE);
    IElementType XML_COMMENT = new IElementType("XML_COMMENT", XMLLanguage.INSTANCE);
    IElementType XML_PROCESSING_INSTRUCTION = new IElementType("XML_PROCESSING_INSTRUCTION", XMLLanguage.INSTANCE);
}
