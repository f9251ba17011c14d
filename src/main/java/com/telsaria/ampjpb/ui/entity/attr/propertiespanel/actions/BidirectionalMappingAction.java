/*
 * Reacts to a cardinality change by updating the previous attribute model. For to-many and
 * one-to-one mappings, it also rebuilds the mappedBy choices through the panel.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel;

public class BidirectionalMappingAction implements PropertyAction {
    private final JpaAttributePropertiesPanel panel;
    private final JpaAttributeForm form;
    private final EntityAttributeModel attributePrev;
    private final JpaAttributeForm props;

    public BidirectionalMappingAction(JpaAttributePropertiesPanel panel, JpaAttributeForm form, EntityAttributeModel attributePrev, JpaAttributeForm props) {
        this.panel = panel;
        this.form = form;
        this.attributePrev = attributePrev;
        this.props = props;
    }

    @Override
    public void fire(String propertyId) {
        com.telsaria.ampjpb.model.EntityAttribute.Cardinality cardinality =
                (com.telsaria.ampjpb.model.EntityAttribute.Cardinality) form.getValueModel(propertyId).getValue();
        // referencesItself runs before setCardinality below, so it sees the model with its old
        // cardinality; it is skipped for ONE_TO_ONE and for non-entity types.
        if (attributePrev.getType() != null &&
                attributePrev.getType() instanceof Entity &&
                cardinality != com.telsaria.ampjpb.model.EntityAttribute.Cardinality.ONE_TO_ONE) {
            panel.referencesItself(attributePrev);
        }
        attributePrev.setCardinality(cardinality);
        // MANY_TO_ONE, null or any other value stops here, leaving mappedBy and its options
        // unchanged.
        if (!(com.telsaria.ampjpb.model.EntityAttribute.Cardinality.ONE_TO_MANY.equals(cardinality)
                || com.telsaria.ampjpb.model.EntityAttribute.Cardinality.MANY_TO_MANY.equals(cardinality)
                || com.telsaria.ampjpb.model.EntityAttribute.Cardinality.ONE_TO_ONE.equals(cardinality))) {
            return;
        }
        Datatype attrType = (Datatype) props.getPropertyValue("type");
        // mappedBy is cleared only once the panel has finished initializing. The value loaded into
        // the form therefore survives the first firing, while later cardinality changes reset it.
        if (panel.isInitCompleted())
            props.setPropertyValue("mappedBy", null);
        panel.initMappedBy(attrType, form);
    }

}
