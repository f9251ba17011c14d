// Stand-in for the IntelliJ Platform's GenericValue: a value read from and written to XML text.
package com.intellij.util.xml;

public interface GenericValue<T> {
    String getStringValue();

    T getValue();
}
