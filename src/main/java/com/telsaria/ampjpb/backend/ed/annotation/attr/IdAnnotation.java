/*
 * Applies Id to identifier attributes that are not embedded, and only inside persistent entities
 * or mapped superclasses. Embedded identifiers receive EmbeddedId instead.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;

import org.jetbrains.annotations.NotNull;

public class IdAnnotation extends AbstractDynamicAttributeAnnotation {
    public IdAnnotation() {
        super(JpaAttributeAnnotation.Id);
    }

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        return attribute.isId()
                && !attribute.isEmbedded()
                && (entity.isPersistentEntity() || entity.isMappedSuperclass());
    }
}
