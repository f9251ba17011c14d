/*
 * When the mapping type changes on a regular entity, adds cardinality choices to the cardinality
 * field. Embeddables and mapped superclasses return early, so their cardinality list is never
 * extended here.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.model.EntityAttribute.Cardinality;
import com.telsaria.ampjpb.model.EntityAttribute.MappingType;
import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory.CardinalityField;

/**
 * Fills the cardinality list unless the entity is embeddable or a mapped superclass
 */
public class MappingCardinalityListFillAction implements PropertyAction {
    private final EntityModel entity;
    private final JpaAttributeForm props;

    public MappingCardinalityListFillAction(EntityModel entity, JpaAttributeForm props) {
        this.entity = entity;
        this.props = props;
    }

    @Override
    public void fire(String propertyId) {
        if (entity.isEmbeddable() || entity.isMappedSuperclass()) {
            return;
        }

        MappingType mapping = (MappingType) props.getPropertyValue(propertyId);
        // The field must be a CardinalityField, or the cast throws ClassCastException.
        CardinalityField cardinalityField = (CardinalityField) props.getFieldNN("cardinality");
        // Four cardinalities are added in two calls, with MANY_TO_MANY and MANY_TO_ONE first and
        // then ONE_TO_MANY and ONE_TO_ONE.
        cardinalityField.addCardinality(Cardinality.MANY_TO_MANY, Cardinality.MANY_TO_ONE);
        cardinalityField.addCardinality(Cardinality.ONE_TO_MANY, Cardinality.ONE_TO_ONE);

    }
}
