/*
 * Exposes the sequence name, its start value and its increment; the numbers stay strings exactly
 * as written in the XML and are not parsed here.
 */
package com.telsaria.ampjpb.liquibase.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of a createSequence change (tag "createSequence"), in the plug-in's own changelog model;
 * JpabCreateSequenceWrapper adapts the host's element to it.
 */
public interface CreateSequence extends DomElement {

    @Attribute("sequenceName")
    @NotNull GenericAttributeValue<String> getSequenceName();

    @Attribute("startValue")
    @NotNull GenericAttributeValue<String> getStartValue();

    @Attribute("incrementBy")
    @NotNull GenericAttributeValue<String> getIncrementBy();
}
