/*
 * The IDE's DOM framework implements this interface at runtime and reads the tag's file attribute
 * through the getter.
 */
package com.telsaria.ampjpb.liquibase.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of the include of another change log (tag "include"), in the plug-in's own changelog model;
 * JpabIncludeFileWrapper adapts the host's element to it.
 */
public interface IncludeFile extends DomElement {

    /**
     * getStringValue gives the raw file text, and getValue gives the change log.
     */
    @Attribute("file")
    @NotNull GenericAttributeValue<DatabaseChangeLog> getIncludedChangeLog();
}
