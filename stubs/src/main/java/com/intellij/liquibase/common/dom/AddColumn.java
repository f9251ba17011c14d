// Stand-in for the IntelliJ Platform's Liquibase AddColumn: DOM of an addColumn change (tag "addColumn").
package com.intellij.liquibase.common.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.SubTagList;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface AddColumn extends DomElement {
    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    @SubTagList("column")
    @NotNull List<Column> getColumns();

    @SubTagList("column")
    @NotNull Column addColumn();
}
