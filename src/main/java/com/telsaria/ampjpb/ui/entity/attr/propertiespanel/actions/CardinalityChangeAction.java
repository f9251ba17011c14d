/*
 * Adjusts dependent fields after the cardinality changes. For an entity-typed attribute with
 * MANY_TO_ONE or ONE_TO_ONE, it lets the panel update the column field's visibility. It also gates
 * the REMOVE and ALL cascade options according to whether the mapping is MANY_TO_MANY.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory.CascadeField;

public class CardinalityChangeAction implements PropertyAction {

    private JpaAttributePropertiesPanel panel;
    private JpaAttributeForm props;

    public CardinalityChangeAction(JpaAttributePropertiesPanel panel, JpaAttributeForm props) {
        this.panel = panel;
        this.props = props;
    }

    @Override
    public void fire(String propertyId) {
        Object attrType = props.getPropertyValue("type");
        com.telsaria.ampjpb.model.EntityAttribute.Cardinality cardinality = (com.telsaria.ampjpb.model.EntityAttribute.Cardinality)
                props.getPropertyValue(propertyId);
        // instanceof is false for a null type, so attributes without a type skip the column
        // update.
        if (attrType instanceof Entity
                && (cardinality == com.telsaria.ampjpb.model.EntityAttribute.Cardinality.MANY_TO_ONE
                || cardinality == com.telsaria.ampjpb.model.EntityAttribute.Cardinality.ONE_TO_ONE)) {
            panel.updateVisibleColumnField((Entity) attrType, props);
        }
        CascadeField cascadeField = (CascadeField) props.getField("cascade");
        // Forms without a cascade field skip the cascade rules entirely.
        if (cascadeField != null) {
            checkFields(com.telsaria.ampjpb.model.EntityAttribute.CascadeType.REMOVE, cardinality, cascadeField);
            checkFields(com.telsaria.ampjpb.model.EntityAttribute.CascadeType.ALL, cardinality, cascadeField);
        }
    }

    private void checkFields(com.telsaria.ampjpb.model.EntityAttribute.CascadeType cascadeType, com.telsaria.ampjpb.model.EntityAttribute.Cardinality cardinality, CascadeField cascadeField) {
                // For MANY_TO_MANY, the button is disabled, deselected and given the warning
                // tooltip. For any other cardinality, including null, it is re-enabled and its
                // tooltip cleared, but an earlier deselection is not restored.
                boolean mtm = cardinality == com.telsaria.ampjpb.model.EntityAttribute.Cardinality.MANY_TO_MANY;
                cascadeField.setButtonEnabled(cascadeType, !mtm);
                cascadeField.setToolTip(cascadeType, !mtm ? null : EntityResourceBundle.message("cascade.remove.warning"));
                if (mtm)
                    cascadeField.setButtonSelected(cascadeType, false);
    }
}
