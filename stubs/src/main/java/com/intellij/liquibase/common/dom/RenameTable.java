// Stand-in for the IntelliJ Platform's Liquibase RenameTable: DOM of a renameTable change (tag "renameTable").
package com.intellij.liquibase.common.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface RenameTable extends DomElement {
    @Attribute("oldTableName")
    @NotNull GenericAttributeValue<String> getOldTableName();

    @Attribute("newTableName")
    @NotNull GenericAttributeValue<String> getNewTableName();
}
