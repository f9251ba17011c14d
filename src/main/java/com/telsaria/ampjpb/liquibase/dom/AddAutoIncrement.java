/*
 * Gives typed access to the tag's tableName and columnName attributes; each getter returns a value
 * holder even when the attribute is missing, and its value is then null.
 */
package com.telsaria.ampjpb.liquibase.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of an addAutoIncrement change (tag "addAutoIncrement"), in the plug-in's own changelog
 * model; JpabAddAutoIncrementWrapper adapts the host's element to it.
 */
public interface AddAutoIncrement extends DomElement {

    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    @Attribute("columnName")
    @NotNull GenericAttributeValue<String> getColumnName();
}
