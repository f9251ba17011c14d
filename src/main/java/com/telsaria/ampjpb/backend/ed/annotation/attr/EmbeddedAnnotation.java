/*
 * Applies Embedded to embedded attributes that are neither identifiers nor transient. Embedded
 * identifiers are left to EmbeddedIdAnnotation.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;

import org.jetbrains.annotations.NotNull;

public class EmbeddedAnnotation extends AbstractDynamicAttributeAnnotation {
    public EmbeddedAnnotation() {
        super(JpaAttributeAnnotation.Embedded);
    }

    /**
     * This check is static so that it can be evaluated without an instance; isInsert simply
     * delegates to it.
     */
    public static boolean insertCondition(EntityAttribute attribute) {
        return attribute.isEmbedded() && !attribute.isId() && !attribute.isTransient();
    }

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        return insertCondition(attribute);
    }
}
