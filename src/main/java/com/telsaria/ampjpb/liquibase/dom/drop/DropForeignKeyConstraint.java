/*
 * The IDE's DOM framework implements the getter at runtime and binds it to the tag's base table
 * attribute.
 */
package com.telsaria.ampjpb.liquibase.dom.drop;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of a dropForeignKeyConstraint change (tag "dropForeignKeyConstraint"), in the plug-in's own
 * changelog model; JpabDropForeignKeyConstraintWrapper adapts the host's element to it.
 */
public interface DropForeignKeyConstraint extends DomElement {

    /**
     * The value is plain text, and getValue is null when the attribute is absent.
     */
    @Attribute("baseTableName")
    @NotNull GenericAttributeValue<String> getBaseTableName();
}
