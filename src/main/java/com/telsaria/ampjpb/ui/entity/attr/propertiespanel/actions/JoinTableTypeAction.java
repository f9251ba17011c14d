/*
 * Sets up the join table when the attribute type changes. The join table applies to an Entity type
 * with JoinTableMappedBy, or to any type with JoinTableMtM. A non-owner attribute or an embeddable
 * entity gets disabled fields and NULL_ANNOTATION. The owner gets the same if either side has a
 * complex composite key; otherwise its fields are enabled, a fresh JoinTable is set and names are
 * generated. Other association types leave the join table untouched. For ELEMENT_COLLECTION
 * mappings, the attributeOverrides visibility and the collection table names are then refreshed.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.model.AssociationType;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute.MappingType;
import com.telsaria.ampjpb.ui.entity.attr.EntityAttributeBean;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel;
import com.telsaria.ampjpb.util.annotation.JoinTable;

/**
 * Listener for attr type. Sets up the join table for the chosen type
 */
public class JoinTableTypeAction implements PropertyAction {
    private final JpaAttributePropertiesPanel panel;
    private final JpaAttributeForm props;
    private final EntityAttributeBean attributeItem;

    public JoinTableTypeAction(JpaAttributePropertiesPanel panel, JpaAttributeForm props, EntityAttributeBean attributeItem) {
        this.panel = panel;
        this.props = props;
        this.attributeItem = attributeItem;
    }

    @Override
    public void fire(String propertyId) {
        Datatype type = (Datatype) props.getPropertyValue(propertyId);
        AssociationType mappingType = (AssociationType) props.getPropertyValue("associationType");
        // && binds tighter than ||, so JoinTableMtM qualifies even when the type is null or not an
        // Entity.
        if ((type instanceof Entity && mappingType == AssociationType.JoinTableMappedBy)
                || mappingType == AssociationType.JoinTableMtM) {
            // Here ownership comes from the bean and not from the form's "owner" value.
            if (!attributeItem.isOwner() || panel.entity.isEmbeddable()) {
                panel.disableJoinTableFields();
                panel.setJoinTable(JoinTable.NULL_ANNOTATION);
            } else {
                // The fields are disabled first and enabled again only on the path without complex
                // keys.
                panel.disableJoinTableFields();
                if (type instanceof Entity
                        && (panel.getEntity().isEntityWithComplexCompKey()
                        || ((Entity) type).isEntityWithComplexCompKey())) {
                    panel.setJoinTable(JoinTable.NULL_ANNOTATION);
                } else {
                    panel.enableJoinTableFields();
                    panel.setJoinTable(new JoinTable());

                    panel.generateJoinTableNames();
                }
            }
        }
        // This block runs whatever the join table branch did.
        if (props.getPropertyValue("mappingType") == MappingType.ELEMENT_COLLECTION) {
            // Attribute overrides are not needed for a missing or basic datatype, hide them
            props.setVisibleField("attributeOverrides", type != null && !(type instanceof BasicDatatype));

            panel.generateCollectionTableNames();
        }
    }
}
