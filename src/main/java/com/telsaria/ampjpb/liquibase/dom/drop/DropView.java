/*
 * The IDE's DOM framework implements the getter at runtime, and it reads the tag's view name.
 */
package com.telsaria.ampjpb.liquibase.dom.drop;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of a dropView change (tag "dropView"), in the plug-in's own changelog model;
 * JpabDropViewWrapper adapts the host's element to it.
 */
public interface DropView extends DomElement {

    /**
     * getValue is null when the attribute is absent.
     */
    @Attribute("viewName")
    @NotNull GenericAttributeValue<String> getViewName();
}
