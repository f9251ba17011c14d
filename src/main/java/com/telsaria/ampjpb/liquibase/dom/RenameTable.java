/*
 * The IDE's DOM framework implements both getters at runtime, and they read the named attributes
 * of the tag as strings.
 */
package com.telsaria.ampjpb.liquibase.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of a renameTable change (tag "renameTable"), in the plug-in's own changelog model;
 * JpabRenameTableWrapper adapts the host's element to it.
 */
public interface RenameTable extends DomElement {

    /**
     * getValue is null when the attribute is missing.
     */
    @Attribute("oldTableName")
    @NotNull GenericAttributeValue<String> getOldTableName();

    @Attribute("newTableName")
    @NotNull GenericAttributeValue<String> getNewTableName();
}
