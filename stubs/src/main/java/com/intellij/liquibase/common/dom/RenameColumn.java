// Stand-in for the IntelliJ Platform's Liquibase RenameColumn: DOM of a renameColumn change (tag "renameColumn").
package com.intellij.liquibase.common.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface RenameColumn extends DomElement {
    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    @Attribute("oldColumnName")
    @NotNull GenericAttributeValue<String> getOldColumnName();

    @Attribute("newColumnName")
    @NotNull GenericAttributeValue<String> getNewColumnName();
}
