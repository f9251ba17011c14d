/*
 * The IDE's DOM framework supplies the implementation at runtime, and each getter reads its
 * annotated attribute as a string.
 */
package com.telsaria.ampjpb.liquibase.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of a renameView change (tag "renameView"), in the plug-in's own changelog model;
 * JpabRenameViewWrapper adapts the host's element to it.
 */
public interface RenameView extends DomElement {

    /**
     * A missing attribute gives a null getValue.
     */
    @Attribute("oldViewName")
    @NotNull GenericAttributeValue<String> getOldViewName();

    @Attribute("newViewName")
    @NotNull GenericAttributeValue<String> getNewViewName();
}
