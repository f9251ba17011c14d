/*
 * The IDE's DOM framework implements the getter at runtime, and it reads the tag's procedure name
 * attribute.
 */
package com.telsaria.ampjpb.liquibase.dom.drop;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of a dropProcedure change (tag "dropProcedure"), in the plug-in's own changelog model;
 * JpabDropProcedureWrapper adapts the host's element to it.
 */
public interface DropProcedure extends DomElement {

    /**
     * The value is plain text, and getValue is null when the attribute is absent.
     */
    @Attribute("procedureName")
    @NotNull GenericAttributeValue<String> getProcedureName();
}
