/*
 * The IDE's DOM framework implements the getter at runtime, and it reads the tag's table name.
 */
package com.telsaria.ampjpb.liquibase.dom.drop;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of a dropTable change (tag "dropTable"), in the plug-in's own changelog model;
 * JpabDropTableWrapper adapts the host's element to it.
 */
public interface DropTable extends DomElement {

    /**
     * getValue is null when the attribute is absent.
     */
    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();
}
