/*
 * Gives typed access to the table and column that an addNotNullConstraint tag constrains; a
 * missing attribute still yields a holder, with a null value.
 */
package com.telsaria.ampjpb.liquibase.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of an addNotNullConstraint change (tag "addNotNullConstraint"), in the plug-in's own
 * changelog model; JpabAddNotNullConstraintWrapper adapts the host's element to it.
 */
public interface AddNotNullConstraint extends DomElement {

    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    @Attribute("columnName")
    @NotNull GenericAttributeValue<String> getColumnName();
}
