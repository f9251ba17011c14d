/*
 * The IDE's DOM framework implements these getters at runtime, and each is bound to the attribute
 * named in its annotation.
 */
package com.telsaria.ampjpb.liquibase.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of a property of a change log (tag "property"), in the plug-in's own changelog model;
 * JpabPropertyWrapper adapts the host's element to it.
 */
public interface Property extends DomElement {

    /**
     * All three attributes are raw strings, and getValue is null when the tag lacks the attribute.
     */
    @Attribute("name")
    @NotNull GenericAttributeValue<String> getName();

    @Attribute("value")
    @NotNull GenericAttributeValue<String> getValue();

    @Attribute("dbms")
    @NotNull GenericAttributeValue<String> getDbms();
}
