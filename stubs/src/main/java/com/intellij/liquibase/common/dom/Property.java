// Stand-in for the IntelliJ Platform's Liquibase Property: DOM of a property of a change log (tag "property").
package com.intellij.liquibase.common.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface Property extends DomElement {
    @Attribute("name")
    @NotNull GenericAttributeValue<String> getName();

    @Attribute("value")
    @NotNull GenericAttributeValue<String> getValue();

    @Attribute("dbms")
    @NotNull GenericAttributeValue<String> getDbms();
}
