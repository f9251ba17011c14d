// Stand-in for the IntelliJ Platform's Liquibase DropUniqueConstraint: DOM of a dropUniqueConstraint change (tag "dropUniqueConstraint").
package com.intellij.liquibase.common.dom.drop;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface DropUniqueConstraint extends DomElement {
    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    /** The name of the constraint to drop. */
    @Attribute("constraintName")
    @NotNull GenericAttributeValue<String> getSequenceName();
}
