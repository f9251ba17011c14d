// Stand-in for the IntelliJ Platform's Liquibase AddLookupTable: DOM of an addLookupTable change (tag "addLookupTable").
package com.intellij.liquibase.common.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface AddLookupTable extends DomElement {
    @Attribute("existingTableName")
    @NotNull GenericAttributeValue<String> getExistingTableName();

    @Attribute("existingColumnName")
    @NotNull GenericAttributeValue<String> getExistingColumnName();

    @Attribute("newTableName")
    @NotNull GenericAttributeValue<String> getNewTableName();

    @Attribute("newColumnName")
    @NotNull GenericAttributeValue<String> getNewColumnName();
}
