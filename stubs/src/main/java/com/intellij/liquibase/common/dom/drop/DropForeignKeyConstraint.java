// Stand-in for the IntelliJ Platform's Liquibase DropForeignKeyConstraint: DOM of a dropForeignKeyConstraint change (tag "dropForeignKeyConstraint").
package com.intellij.liquibase.common.dom.drop;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface DropForeignKeyConstraint extends DomElement {
    @Attribute("baseTableName")
    @NotNull GenericAttributeValue<String> getBaseTableName();
}
