/*
 * Emits the many-to-one annotation through the to-one base class. It is inserted only when the
 * shared cardinality condition from AbstractCardinalityAnnotation holds and the attribute is
 * MANY_TO_ONE, which is also the cardinality reported by getCardinality.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;

import org.jetbrains.annotations.NotNull;

public class ManyToOneAnnotation extends AbstractToOneAnnotation {

    public ManyToOneAnnotation() {
        super(JpaAttributeAnnotation.ManyToOne);
    }

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        return AbstractCardinalityAnnotation.insertCondition(attribute)
                && attribute.getCardinality() == EntityAttribute.Cardinality.MANY_TO_ONE;
    }

    @Override
    protected EntityAttribute.Cardinality getCardinality() {
        return EntityAttribute.Cardinality.MANY_TO_ONE;
    }
}
