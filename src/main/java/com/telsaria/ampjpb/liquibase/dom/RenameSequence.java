/*
 * The IDE's DOM framework implements both getters at runtime and binds each to its annotated
 * attribute of the tag as plain text.
 */
package com.telsaria.ampjpb.liquibase.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of a renameSequence change (tag "renameSequence"), in the plug-in's own changelog model;
 * JpabRenameSequenceWrapper adapts the host's element to it.
 */
public interface RenameSequence extends DomElement {

    /**
     * getValue is null when the tag omits the old name.
     */
    @Attribute("oldSequenceName")
    @NotNull GenericAttributeValue<String> getOldSequenceName();

    @Attribute("newSequenceName")
    @NotNull GenericAttributeValue<String> getNewSequenceName();
}
