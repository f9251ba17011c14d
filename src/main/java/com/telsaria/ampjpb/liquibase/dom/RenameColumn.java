/*
 * The IDE's DOM framework implements these getters at runtime; each binds to the attribute named
 * in its annotation and yields plain text that is not resolved to a schema object.
 */
package com.telsaria.ampjpb.liquibase.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of a renameColumn change (tag "renameColumn"), in the plug-in's own changelog model;
 * JpabRenameColumnWrapper adapts the host's element to it.
 */
public interface RenameColumn extends DomElement {

    /**
     * getValue is null where the attribute is absent.
     */
    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    @Attribute("oldColumnName")
    @NotNull GenericAttributeValue<String> getOldColumnName();

    @Attribute("newColumnName")
    @NotNull GenericAttributeValue<String> getNewColumnName();
}
