// Stand-in for the IntelliJ Platform's Liquibase DropAllForeignKeyConstraints: DOM of a dropAllForeignKeyConstraints change (tag "dropAllForeignKeyConstraints").
package com.intellij.liquibase.common.dom.drop;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface DropAllForeignKeyConstraints extends DomElement {
    @Attribute("baseTableName")
    @NotNull GenericAttributeValue<String> getBaseTableName();
}
