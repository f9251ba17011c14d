/*
 * Gives typed access to the table and column that an addDefaultValue tag names; the holders exist
 * even for absent attributes, with a null value in that case.
 */
package com.telsaria.ampjpb.liquibase.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of an addDefaultValue change (tag "addDefaultValue"), in the plug-in's own changelog model;
 * JpabAddDefaultValueWrapper adapts the host's element to it.
 */
public interface AddDefaultValue extends DomElement {

    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    @Attribute("columnName")
    @NotNull GenericAttributeValue<String> getColumnName();
}
