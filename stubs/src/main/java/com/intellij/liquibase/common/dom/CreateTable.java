// Stand-in for the IntelliJ Platform's Liquibase CreateTable: DOM of a createTable change (tag "createTable").
package com.intellij.liquibase.common.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.SubTagList;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface CreateTable extends DomElement {
    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    @SubTagList("column")
    @NotNull List<Column> getColumns();
}
