// Stand-in for the IntelliJ Platform's Liquibase AddUniqueConstraint: DOM of an addUniqueConstraint change (tag "addUniqueConstraint").
package com.intellij.liquibase.common.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface AddUniqueConstraint extends DomElement {
    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    @Attribute("columnNames")
    @NotNull GenericAttributeValue<String> getColumnNames();

    @Attribute("constraintName")
    @NotNull GenericAttributeValue<String> getConstraintName();
}
