// Stand-in for the IntelliJ Platform's Liquibase CreateIndex: DOM of a createIndex change (tag "createIndex").
package com.intellij.liquibase.common.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.SubTagList;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface CreateIndex extends DomElement {
    @Attribute("indexName")
    @NotNull GenericAttributeValue<String> getIndexName();

    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    @Attribute("unique")
    @NotNull GenericAttributeValue<Boolean> getUnique();

    @SubTagList("column")
    @NotNull List<Column> getColumns();

    @SubTagList("column")
    @NotNull Column addColumn();
}
