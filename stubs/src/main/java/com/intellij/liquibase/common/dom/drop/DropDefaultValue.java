// Stand-in for the IntelliJ Platform's Liquibase DropDefaultValue: DOM of a dropDefaultValue change (tag "dropDefaultValue").
package com.intellij.liquibase.common.dom.drop;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface DropDefaultValue extends DomElement {
    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    @Attribute("columnName")
    @NotNull GenericAttributeValue<String> getColumnName();
}
