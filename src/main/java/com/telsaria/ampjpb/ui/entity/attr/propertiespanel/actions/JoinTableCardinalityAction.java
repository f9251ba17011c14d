/*
 * Decides whether the attribute gets a join table and prepares the panel's join table fields. The
 * association type must be JoinTableMappedBy or JoinTableMtM and the owning entity must not be
 * embeddable. In that case the owner side gets a fresh JoinTable with its fields disabled, and the
 * non-owner side gets NULL_ANNOTATION. If either entity has a complex composite key, the owner
 * reverts to NULL_ANNOTATION and its fields stay disabled. Otherwise the fields are enabled and
 * names generated. Any other association type clears the join table on both the bean and the
 * panel.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.model.AssociationType;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute.Cardinality;
import com.telsaria.ampjpb.ui.entity.attr.EntityAttributeBean;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel;
import com.telsaria.ampjpb.util.annotation.JoinTable;

/**
 * Show or hide and generate name for join table
 */
public class JoinTableCardinalityAction implements PropertyAction {
    private final JpaAttributePropertiesPanel panel;
    private final JpaAttributeForm props;
    private final EntityAttributeBean attributeItem;

    public JoinTableCardinalityAction(JpaAttributePropertiesPanel panel, JpaAttributeForm props, EntityAttributeBean attributeItem) {
        this.panel = panel;
        this.props = props;
        this.attributeItem = attributeItem;
    }

    @Override
    public void fire(String propertyId) {
        Cardinality cardinality = (Cardinality) props.getValueModel("cardinality").getValue();
        AssociationType mappingType = (AssociationType) props.getPropertyValue("associationType");
        // The owner value is unboxed, so it must be non-null; a null value throws
        // NullPointerException.
        boolean owner = (Boolean) props.getValueModel("owner").getValue();
        Entity attributeOwnerEntity = panel.getEntity();
        // Setup @JoinTable mapping (for M-to-M relation)
        if ((mappingType == AssociationType.JoinTableMappedBy
                || mappingType == AssociationType.JoinTableMtM)
                && !attributeOwnerEntity.isEmbeddable()) {
            if (owner) {
                panel.setJoinTable(new JoinTable());
                // The fields are disabled before the complex key test, so the early return leaves
                // them disabled.
                panel.disableJoinTableFields();
                Datatype type = (Datatype) props.getPropertyValue("type");

                if (type instanceof Entity) {
                    // Check whether one of the entities has complex keys
                    if (((Entity) type).isEntityWithComplexCompKey()
                            || attributeOwnerEntity.isEntityWithComplexCompKey()) {
                        // The return skips enabling the fields and generating names.
                        panel.setJoinTable(JoinTable.NULL_ANNOTATION);
                        return;
                    }
                }

                panel.enableJoinTableFields();
                panel.generateJoinTableNames();
            } else {
                // On the non-owner side, only the panel's join table is reset; the field enable
                // state is not changed here.
                panel.setJoinTable(JoinTable.NULL_ANNOTATION);
            }
        } else {
            // Only this branch also resets the bean's own join table; the other branches update
            // the panel only.
            attributeItem.setJoinTable(JoinTable.NULL_ANNOTATION);
            panel.disableJoinTableFields();
            panel.setJoinTable(JoinTable.NULL_ANNOTATION);
        }
    }
}
