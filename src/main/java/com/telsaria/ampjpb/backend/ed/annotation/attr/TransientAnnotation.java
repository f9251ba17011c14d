/*
 * Adds the JPA Transient annotation to transient attributes in two cases: when createField is not
 * set and the entity is persistent, a mapped superclass or embeddable, or whenever createField is
 * set.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;

import org.jetbrains.annotations.NotNull;

public class TransientAnnotation extends AbstractDynamicAttributeAnnotation {

    public TransientAnnotation() {
        super(JpaAttributeAnnotation.Transient);
    }

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        return attribute.isTransient()
                && (entity.isPersistentEntity() || entity.isMappedSuperclass() || entity.isEmbeddable())
                && !attribute.isCreateField()
                || attribute.isTransient() && attribute.isCreateField();
    }
}
