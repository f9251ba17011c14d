// Stand-in for the IntelliJ Platform's Liquibase DropTable: DOM of a dropTable change (tag "dropTable").
package com.intellij.liquibase.common.dom.drop;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface DropTable extends DomElement {
    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();
}
