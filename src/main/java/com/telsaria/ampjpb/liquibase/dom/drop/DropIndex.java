/*
 * The IDE's DOM framework implements these getters at runtime, and each reads its annotated
 * attribute of the tag as text.
 */
package com.telsaria.ampjpb.liquibase.dom.drop;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of a dropIndex change (tag "dropIndex"), in the plug-in's own changelog model;
 * JpabDropIndexWrapper adapts the host's element to it.
 */
public interface DropIndex extends DomElement {

    /**
     * getValue is null when the attribute is missing.
     */
    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    @Attribute("indexName")
    @NotNull GenericAttributeValue<String> getIndexName();
}
