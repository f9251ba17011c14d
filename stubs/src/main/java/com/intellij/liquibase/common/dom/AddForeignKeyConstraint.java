// Stand-in for the IntelliJ Platform's Liquibase AddForeignKeyConstraint: DOM of an addForeignKeyConstraint change (tag "addForeignKeyConstraint").
package com.intellij.liquibase.common.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface AddForeignKeyConstraint extends DomElement {
    @Attribute("constraintName")
    @NotNull GenericAttributeValue<String> getConstraintName();

    @Attribute("baseTableName")
    @NotNull GenericAttributeValue<String> getBaseTableName();

    @Attribute("baseColumnNames")
    @NotNull GenericAttributeValue<String> getBaseColumnNames();

    @Attribute("referencedTableName")
    @NotNull GenericAttributeValue<String> getReferencedTableName();

    @Attribute("referencedColumnNames")
    @NotNull GenericAttributeValue<String> getReferencedColumnNames();
}
