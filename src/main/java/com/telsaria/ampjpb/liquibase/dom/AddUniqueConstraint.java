/*
 * Exposes the table, the constraint name and the constrained columns; columnNames stays one
 * comma-separated string as written in the tag, for example "email,tenant_id".
 */
package com.telsaria.ampjpb.liquibase.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of an addUniqueConstraint change (tag "addUniqueConstraint"), in the plug-in's own changelog
 * model; JpabAddUniqueConstraintWrapper adapts the host's element to it.
 */
public interface AddUniqueConstraint extends DomElement {

    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    @Attribute("columnNames")
    @NotNull GenericAttributeValue<String> getColumnNames();

    @Attribute("constraintName")
    @NotNull GenericAttributeValue<String> getConstraintName();
}
