/*
 * Exposes the table and its key columns; columnNames is a single string such as "id,version"
 * rather than a list, and splitting it is up to the caller.
 */
package com.telsaria.ampjpb.liquibase.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of an addPrimaryKey change (tag "addPrimaryKey"), in the plug-in's own changelog model;
 * JpabAddPrimaryKeyWrapper adapts the host's element to it.
 */
public interface AddPrimaryKey extends DomElement {

    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    @Attribute("columnNames")
    @NotNull GenericAttributeValue<String> getColumnNames();
}
