/*
 * Reads the table name and the column sub-tags in document order; unlike AddColumn it offers no
 * method to add a column, so new columns cannot be created through it.
 */
package com.telsaria.ampjpb.liquibase.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.SubTagList;
import java.util.List;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of a createTable change (tag "createTable"), in the plug-in's own changelog model;
 * JpabCreateTableWrapper adapts the host's element to it.
 */
public interface CreateTable extends DomElement {

    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    @SubTagList("column")
    @NotNull List<Column> getColumns();
}
