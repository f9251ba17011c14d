// Stand-in for the IntelliJ Platform's Liquibase DropPrimaryKey: DOM of a dropPrimaryKey change (tag "dropPrimaryKey").
package com.intellij.liquibase.common.dom.drop;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface DropPrimaryKey extends DomElement {
    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();
}
