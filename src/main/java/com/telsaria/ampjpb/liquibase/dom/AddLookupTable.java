/*
 * Exposes the existing table and column whose values feed the lookup, and the new table and column
 * created for it; each comes as an attribute holder whose value is null when the tag omits it.
 */
package com.telsaria.ampjpb.liquibase.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of an addLookupTable change (tag "addLookupTable"), in the plug-in's own changelog model;
 * JpabAddLookupTableWrapper adapts the host's element to it.
 */
public interface AddLookupTable extends DomElement {

    @Attribute("existingTableName")
    @NotNull GenericAttributeValue<String> getExistingTableName();

    @Attribute("existingColumnName")
    @NotNull GenericAttributeValue<String> getExistingColumnName();

    @Attribute("newTableName")
    @NotNull GenericAttributeValue<String> getNewTableName();

    @Attribute("newColumnName")
    @NotNull GenericAttributeValue<String> getNewColumnName();
}
