/*
 * The IDE's DOM framework implements the getter at runtime and binds it to the sequence name
 * attribute.
 */
package com.telsaria.ampjpb.liquibase.dom.drop;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of a dropSequence change (tag "dropSequence"), in the plug-in's own changelog model;
 * JpabDropSequenceWrapper adapts the host's element to it.
 */
public interface DropSequence extends DomElement {

    /**
     * getValue is null when the attribute is absent.
     */
    @Attribute("sequenceName")
    @NotNull GenericAttributeValue<String> getSequenceName();
}
