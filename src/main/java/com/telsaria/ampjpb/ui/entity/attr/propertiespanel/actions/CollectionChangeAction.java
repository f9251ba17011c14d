/*
 * Shows the orderBy field only for a List collection that is not an element collection; otherwise
 * it hides the field and clears its value. Transient attributes are left untouched.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel;

public class CollectionChangeAction implements PropertyAction {

    private JpaAttributePropertiesPanel panel;
    private JpaAttributeForm form;

    public CollectionChangeAction(JpaAttributePropertiesPanel panel, JpaAttributeForm form) {
        this.panel = panel;
        this.form = form;
    }

    @Override
    public void fire(String propertyId) {
        if (this.panel.getAttribute().isTransient()) {
            return;
        }
        Datatypes.CollectionDatatype type = (Datatypes.CollectionDatatype) form.getPropertyValue(propertyId);
        EntityAttribute.MappingType mappingType = (EntityAttribute.MappingType) form.getPropertyValue("mappingType");
        // A null collection type, any non-List type, or mapping ELEMENT_COLLECTION goes to the
        // else branch, so orderBy is reset whenever it cannot apply.
        if (Datatypes.CollectionDatatype.List.equals(type) && mappingType != EntityAttribute.MappingType.ELEMENT_COLLECTION) {
            form.setVisibleField("orderBy", true);
        } else {
            form.setVisibleField("orderBy", false);
            form.setPropertyValue("orderBy", null);
        }
    }
}
