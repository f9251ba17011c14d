/*
 * Keeps the attribute bean's read-only flag in step with a boolean property: true makes the
 * attribute editable, and anything else makes it read-only.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.ui.entity.attr.EntityAttributeBean;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;

/**
 * Makes the attribute read-only unless the create field flag is set
 */
public class CreateFieldAction implements PropertyAction {
    private final JpaAttributeForm props;
    private final EntityAttributeBean attributeItem;

    public CreateFieldAction(JpaAttributeForm props, EntityAttributeBean attributeItem) {
        this.props = props;
        this.attributeItem = attributeItem;
    }

    @Override
    public void fire(String propertyId) {
        // Boolean.TRUE.equals treats null or any non-Boolean value as false, which makes the
        // attribute read-only.
        boolean createField = Boolean.TRUE.equals(props.getPropertyValue(propertyId));
        attributeItem.setReadOnly(!createField);
    }
}
