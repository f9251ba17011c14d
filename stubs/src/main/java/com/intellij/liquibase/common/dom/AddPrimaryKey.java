// Stand-in for the IntelliJ Platform's Liquibase AddPrimaryKey: DOM of an addPrimaryKey change (tag "addPrimaryKey").
package com.intellij.liquibase.common.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface AddPrimaryKey extends DomElement {
    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    @Attribute("columnNames")
    @NotNull GenericAttributeValue<String> getColumnNames();
}
