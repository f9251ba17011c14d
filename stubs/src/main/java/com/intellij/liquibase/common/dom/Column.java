// Stand-in for the IntelliJ Platform's Liquibase Column: DOM of a column of a Liquibase change (tag "column").
package com.intellij.liquibase.common.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface Column extends DomElement {
    @Attribute("name")
    @NotNull GenericAttributeValue<String> getName();
}
