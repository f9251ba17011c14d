/*
 * Keeps the bean's join column list in line with the chosen type, mapping and cardinality. An
 * ELEMENT_COLLECTION mapping first has the panel regenerate the collection table names. Join
 * columns are generated by the panel only for an ASSOCIATION mapping with MANY_TO_ONE or
 * ONE_TO_ONE cardinality whose target Entity has a composite key type. Every other combination
 * empties the list.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute.Cardinality;
import com.telsaria.ampjpb.model.EntityAttribute.MappingType;
import com.telsaria.ampjpb.ui.entity.attr.EntityAttributeBean;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel;

public class JoinColumnsAction implements PropertyAction {
    private final JpaAttributePropertiesPanel panel;
    private final JpaAttributeForm props;
    private final EntityAttributeBean attributeItem;

    public JoinColumnsAction(JpaAttributePropertiesPanel panel, JpaAttributeForm props, EntityAttributeBean attributeItem) {
        this.panel = panel;
        this.props = props;
        this.attributeItem = attributeItem;
    }

    @Override
    public void fire(String propertyId) {
        Datatype attrType = (Datatype) props.getPropertyValue("type");
        MappingType mapping = (MappingType) props.getPropertyValue("mappingType");
        // This step does not depend on the join column branches below, so it also runs when the
        // list ends up cleared.
        if (mapping == MappingType.ELEMENT_COLLECTION) {
            panel.generateCollectionTableNames();
        }
        // A null composite key type means there is no composite key, so the else branch clears the
        // list.
        if (attrType instanceof Entity
                && ((Entity) attrType).getCompKeyType() != null) {

            // Only ManyToOne and "regular" OneToOne will have JoinColumns
            if (mapping != MappingType.ASSOCIATION) {
                // The existing list is cleared in place instead of being replaced with a new one.
                attributeItem.getJoinColumns().clear();
            } else {
                Cardinality cardinality = (Cardinality) props.getPropertyValue("cardinality");
                // A null cardinality also clears the list; for example, ASSOCIATION with
                // ONE_TO_MANY to a composite-key entity ends here with no join columns.
                if (cardinality != Cardinality.MANY_TO_ONE && cardinality != Cardinality.ONE_TO_ONE) {
                    attributeItem.getJoinColumns().clear();
                    return;
                }
                // Generate join columns based on complex key columns
                attributeItem.setJoinColumns(
                        panel.generateJoinColumns(
                                attributeItem.getItem(),
                                ((Entity) attrType)
                        )
                );
            }
        } else {
            // Other data types don't support join columns
            attributeItem.getJoinColumns().clear();
        }
    }
}
