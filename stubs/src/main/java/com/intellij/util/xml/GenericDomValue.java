// Stand-in for the IntelliJ Platform's GenericDomValue: a DOM view of a tag whose text is converted to T.
package com.intellij.util.xml;

public interface GenericDomValue<T> extends GenericValue<T>, DomElement {
    void setStringValue(String value);

    void setValue(T value);

    Converter<T> getConverter();

    String getRawText();
}
