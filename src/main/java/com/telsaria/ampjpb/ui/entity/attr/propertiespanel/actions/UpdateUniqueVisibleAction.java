/*
 * Decides on each firing whether the "unique" field is shown, reading the mapping type,
 * cardinality and owner flag from the form and ignoring the property id. The field stays visible
 * for DATATYPE and ENUM attributes and for qualifying associations; in every other case it is
 * cleared to false and hidden.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;

public class UpdateUniqueVisibleAction implements PropertyAction {

    private JpaAttributeForm props;

    public UpdateUniqueVisibleAction(JpaAttributeForm props) {
        this.props = props;
    }

    @Override
    public void fire(String propertyId) {
        EntityAttribute.MappingType mappingType = (EntityAttribute.MappingType) props.getPropertyValue("mappingType");
        EntityAttribute.Cardinality cardinalityValue = (EntityAttribute.Cardinality) props.getPropertyValue("cardinality");
        // A null or non-Boolean owner value counts as not owner.
        boolean isOwner = Boolean.TRUE.equals(props.getPropertyValue("owner"));

        if (mappingType == EntityAttribute.MappingType.DATATYPE || mappingType == EntityAttribute.MappingType.ENUM ||
                hasColumnAssociation(mappingType, cardinalityValue, isOwner)) {
            props.setVisibleField("unique", true);
        } else {
            // The value is reset before hiding, so a hidden field never keeps a true unique flag.
            props.setPropertyValue("unique", false);
            props.setVisibleField("unique", false);
        }
    }

    /**
     * True only for an ASSOCIATION whose cardinality is non-null, not MANY_TO_MANY, and either
     * MANY_TO_ONE or owned. For example, an owned ONE_TO_ONE passes, while an unowned ONE_TO_MANY
     * fails.
     */
    private boolean hasColumnAssociation(EntityAttribute.MappingType mappingType, EntityAttribute.Cardinality cardinalityValue, boolean isOwner) {
        return mappingType == EntityAttribute.MappingType.ASSOCIATION && cardinalityValue != null &&
                cardinalityValue != EntityAttribute.Cardinality.MANY_TO_MANY &&
                (cardinalityValue == EntityAttribute.Cardinality.MANY_TO_ONE || isOwner);
    }
}
