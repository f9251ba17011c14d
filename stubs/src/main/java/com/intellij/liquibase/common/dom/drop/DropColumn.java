// Stand-in for the IntelliJ Platform's Liquibase DropColumn: DOM of a dropColumn change (tag "dropColumn").
package com.intellij.liquibase.common.dom.drop;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface DropColumn extends DomElement {
    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    @Attribute("columnName")
    @NotNull GenericAttributeValue<String> getColumnName();
}
