/*
 * Adjusts the "owner" field of an attribute form, but only when the attribute's cardinality is
 * many-to-many or one-to-one; for other cardinalities it leaves the form untouched. It reads the
 * cardinality from the attribute bean, may force the owner value to true, and then enables or
 * disables the field based on the entity kind and the attribute type.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.model.BaseEntity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.ui.entity.attr.EntityAttributeBean;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel;

public class UpdateOwnerAction implements PropertyAction {

    private final JpaAttributePropertiesPanel panel;
    private final EntityAttributeBean attributeItem;
    private final JpaAttributeForm props;
    private final EntityModel entity;

    public UpdateOwnerAction(JpaAttributePropertiesPanel panel, EntityAttributeBean attributeItem,
                             JpaAttributeForm props, EntityModel entity) {
        this.panel = panel;
        this.attributeItem = attributeItem;
        this.props = props;
        this.entity = entity;
    }

    @Override
    public void fire(String propertyId) {
        EntityAttribute.Cardinality cardinality = attributeItem.getCardinality();
        if (cardinality == EntityAttribute.Cardinality.MANY_TO_MANY ||
                cardinality == EntityAttribute.Cardinality.ONE_TO_ONE) {

            // Before the panel reports initialization complete, the owner value already in the
            // form is left alone. After that, each firing for these cardinalities resets it to
            // true.
            if (panel.isInitCompleted()) {
                props.setPropertyValue("owner", true);
            }

            // The field is disabled when the entity is embeddable or a mapped superclass, or when
            // the attribute type is a BaseEntity. Otherwise it is enabled, so a later firing can
            // undo an earlier disable.
            if (entity.isEmbeddable() || entity.isMappedSuperclass() ||
                    attributeItem.getType() instanceof BaseEntity) {
                props.setEnabledField("owner", false);
            } else {
                props.setEnabledField("owner", true);
            }
        }
    }
}
