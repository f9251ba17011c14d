/*
 * Exposes the view name and path attributes and the tag's text, which getValue reads and setValue
 * replaces.
 */
package com.telsaria.ampjpb.liquibase.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DOM of a createView change (tag "createView"), in the plug-in's own changelog model;
 * JpabCreateViewWrapper adapts the host's element to it.
 */
public interface CreateView extends DomElement {

    @Attribute("viewName")
    @NotNull GenericAttributeValue<String> getViewName();

    @Attribute("path")
    @NotNull GenericAttributeValue<String> getPath();

    /** The view's query, the tag's text. */
    @Nullable String getValue();

    /**
     * Writes the given text as the tag's content, replacing any query already there.
     */
    void setValue(@Nullable String value);
}
