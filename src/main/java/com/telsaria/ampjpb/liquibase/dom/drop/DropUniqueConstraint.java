/*
 * The IDE's DOM framework implements both getters at runtime, and each is bound by its annotation
 * to an attribute of the tag.
 */
package com.telsaria.ampjpb.liquibase.dom.drop;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of a dropUniqueConstraint change (tag "dropUniqueConstraint"), in the plug-in's own
 * changelog model; JpabDropUniqueConstraintWrapper adapts the host's element to it.
 */
public interface DropUniqueConstraint extends DomElement {

    /**
     * The value is plain text, and getValue is null when the tag lacks the attribute.
     */
    @Attribute("tableName")
    @NotNull GenericAttributeValue<String> getTableName();

    /** The name of the constraint to drop. */
    @Attribute("constraintName")
    @NotNull GenericAttributeValue<String> getSequenceName();
}
