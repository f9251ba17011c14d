// Stand-in for the IntelliJ Platform's Liquibase DropIndex: DOM of a dropIndex change (tag "dropIndex").
package com.intellij.liquibase.common.dom.drop;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface DropIndex extends DomElement {
    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    @Attribute("indexName")
    @NotNull GenericAttributeValue<String> getIndexName();
}
