/*
 * Applies EmbeddedId to attributes that are both embedded and identifiers. This complements
 * EmbeddedAnnotation and IdAnnotation, which both exclude this case. Unlike those, no transient
 * check is made here.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;

import org.jetbrains.annotations.NotNull;

public class EmbeddedIdAnnotation extends AbstractDynamicAttributeAnnotation {
    public EmbeddedIdAnnotation() {
        super(JpaAttributeAnnotation.EmbeddedId);
    }

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        return attribute.isEmbedded() && attribute.isId();
    }
}
