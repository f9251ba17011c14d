/*
 * Exposes the constraint name and both sides of the key: the base table and columns that hold the
 * reference, and the referenced table and columns. Column lists come back as one unsplit string,
 * for example "a_id,b_id", so callers must split them themselves.
 */
package com.telsaria.ampjpb.liquibase.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of an addForeignKeyConstraint change (tag "addForeignKeyConstraint"), in the plug-in's own
 * changelog model; JpabAddForeignKeyConstraintWrapper adapts the host's element to it.
 */
public interface AddForeignKeyConstraint extends DomElement {

    @Attribute("constraintName")
    @NotNull GenericAttributeValue<String> getConstraintName();

    @Attribute("baseTableName")
    @NotNull GenericAttributeValue<String> getBaseTableName();

    @Attribute("baseColumnNames")
    @NotNull GenericAttributeValue<String> getBaseColumnNames();

    @Attribute("referencedTableName")
    @NotNull GenericAttributeValue<String> getReferencedTableName();

    @Attribute("referencedColumnNames")
    @NotNull GenericAttributeValue<String> getReferencedColumnNames();
}
