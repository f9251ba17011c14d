// Stand-in for the IntelliJ Platform's GenericAttributeValue: a DOM view of one attribute, its text converted to T.
package com.intellij.util.xml;

import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;

public interface GenericAttributeValue<T> extends GenericValue<T>, DomElement {
    void setStringValue(String value);

    void setValue(T value);

    Converter<T> getConverter();

    String getRawText();

    XmlAttribute getXmlAttribute();

    XmlAttributeValue getXmlAttributeValue();
}
