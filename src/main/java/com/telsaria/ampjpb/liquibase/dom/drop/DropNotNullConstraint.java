/*
 * The IDE's DOM framework implements both getters at runtime and reads the table and column
 * attributes of the tag as strings.
 */
package com.telsaria.ampjpb.liquibase.dom.drop;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of a dropNotNullConstraint change (tag "dropNotNullConstraint"), in the plug-in's own
 * changelog model; JpabDropNotNullConstraintWrapper adapts the host's element to it.
 */
public interface DropNotNullConstraint extends DomElement {

    /**
     * getValue is null when the attribute is missing.
     */
    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    @Attribute("columnName")
    @NotNull GenericAttributeValue<String> getColumnName();
}
