/*
 * The IDE's DOM framework implements these getters at runtime, and each reads the attribute named
 * in its annotation as text.
 */
package com.telsaria.ampjpb.liquibase.dom.drop;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of a dropColumn change (tag "dropColumn"), in the plug-in's own changelog model;
 * JpabDropColumnWrapper adapts the host's element to it.
 */
public interface DropColumn extends DomElement {

    /**
     * getValue is null for an absent attribute.
     */
    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    @Attribute("columnName")
    @NotNull GenericAttributeValue<String> getColumnName();
}
