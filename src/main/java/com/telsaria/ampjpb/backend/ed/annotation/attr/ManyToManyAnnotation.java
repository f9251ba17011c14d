/*
 * Inserts the many-to-many JPA annotation when the shared cardinality insert condition passes and
 * the attribute's cardinality is MANY_TO_MANY, the same value getCardinality reports to the base
 * class.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;

import org.jetbrains.annotations.NotNull;

public class ManyToManyAnnotation extends AbstractCardinalityAnnotation {

    public ManyToManyAnnotation() {
        super(JpaAttributeAnnotation.ManyToMany);
    }

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        return insertCondition(attribute) && attribute.getCardinality() == EntityAttribute.Cardinality.MANY_TO_MANY;
    }

    @Override
    protected EntityAttribute.Cardinality getCardinality() {
        return EntityAttribute.Cardinality.MANY_TO_MANY;
    }
}
