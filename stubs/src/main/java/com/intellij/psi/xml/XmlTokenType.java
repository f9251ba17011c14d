// Stand-in for the IntelliJ Platform's XmlTokenType: the kinds of the leaves of an XML tree.
package com.intellij.psi.xml;

import com.intellij.lang.xml.XMLLanguage;
import com.intellij.psi.tree.IElementType;
import com.intellij.xml.impl.SpanTree;
import com.intellij.xml.impl.XmlTokenImpl;

public interface XmlTokenType {
    IElementType XML_START_TAG_START = token("XML_START_TAG_START");
    IElementType XML_END_TAG_START = token("XML_END_TAG_START");
    IElementType XML_TAG_END = token("XML_TAG_END");
    IElementType XML_EMPTY_ELEMENT_END = token("XML_EMPTY_ELEMENT_END");
    IElementType XML_NAME = token("XML_NAME");
    IElementType XML_EQ = token("XML_EQ");
    IElementType XML_ATTRIBUTE_VALUE_START_DELIMITER = token("XML_ATTRIBUTE_VALUE_START_DELIMITER");
    IElementType XML_ATTRIBUTE_VALUE_TOKEN = token("XML_ATTRIBUTE_VALUE_TOKEN");
    IElementType XML_ATTRIBUTE_VALUE_END_DELIMITER = token("XML_ATTRIBUTE_VALUE_END_DELIMITER");
    IElementType XML_DATA_CHARACTERS = token("XML_DATA_CHARACTERS");
    IElementType XML_WHITE_SPACE = new SpanTree.BlankType("XML_WHITE_SPACE", XMLLanguage.INSTANCE);

    private static IElementType token(String name) {
        return new SpanTree.LeafType(name, XMLLanguage.INSTANCE, XmlTokenImpl::new);
    }
}
