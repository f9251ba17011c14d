/*
 * The IDE's DOM framework implements these getters at runtime, and each reads the attribute its
 * annotation names as a string.
 */
package com.telsaria.ampjpb.liquibase.dom.drop;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of a dropDefaultValue change (tag "dropDefaultValue"), in the plug-in's own changelog model;
 * JpabDropDefaultValueWrapper adapts the host's element to it.
 */
public interface DropDefaultValue extends DomElement {

    /**
     * getValue is null when the tag has no such attribute.
     */
    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    @Attribute("columnName")
    @NotNull GenericAttributeValue<String> getColumnName();
}
